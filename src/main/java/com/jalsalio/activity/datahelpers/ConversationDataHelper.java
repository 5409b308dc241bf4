/*
 * Marks a conversation read or unread, and starred or unstarred, updating the local row
 * optimistically and writing the old value back if the server rejects the request. Each public
 * action first starts the API request through the activity. It then immediately runs a background
 * task that writes the expected value into the conversation content URI for the current id. If the
 * server responds with a code above 400, the receiver starts a second task that restores the
 * previous value. Both tasks report to the listener inherited from PodioDataHelper once their
 * write has finished.
 */
package com.jalsalio.activity.datahelpers;

import android.content.ContentValues;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Handler;

import com.jalsalio.activity.PodioActivity;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.rest.Podio;
import com.jalsalio.service.receiver.LiveDataReceiver;

import org.codehaus.jackson.JsonNode;

public class ConversationDataHelper extends PodioDataHelper {

	/**
	 * Row id targeted by every request and local update; after the two-argument constructor it
	 * stays 0 until setConversationId is called.
	 */
	private int mConversationId;

	public ConversationDataHelper(PodioActivity activity,
			OnDataChangedListener dataHelpListener) {
		super(activity, dataHelpListener);
		mAPI = PodioApplication.getAPI();
	}

	public ConversationDataHelper(PodioActivity activity,
			OnDataChangedListener dataHelpListener, int conversationId) {
		super(activity, dataHelpListener);
		mConversationId = conversationId;
	}

	public void markAsReadUnread(final boolean markAsRead) {

		LiveDataReceiver readUnreadReceiver = new LiveDataReceiver(
				new Handler(), mActivity) {

			@Override
			public void onChildPostExecute(JsonNode response) {

			}

			@Override
			public void onServerResponse(int responseCode, String response) {
				// Only codes above 400 trigger the revert. It writes markAsRead into the unread
				// column, which restores the value held before the optimistic write, and passes
				// true as the failure flag.
				if (responseCode > 400) {
					// An error occured.
					new UpdateUnreadThread(true).execute(markAsRead);
				}
			}

			@Override
			public boolean onFailure(boolean handledFailure, JsonNode response) {
				return false;
			}
		};

		// Perform the PUT request to mark as read/unread
		if (markAsRead) {
			// The request is only queued here; right after the branch, the local unread column is
			// set to the opposite of markAsRead without waiting for the reply. For example,
			// marking as read writes false.
			mActivity.startAPIService(mAPI.markConversationAsRead(
					mConversationId, readUnreadReceiver));
		} else {
			mActivity.startAPIService(mAPI.markConversationAsUnread(
					mConversationId, readUnreadReceiver));
		}

		// Update and callback with expected result
		new UpdateUnreadThread(false).execute(!markAsRead);
	}

	/**
	 * Set the conversation id for this conversationDataHelper
	 * 
	 * @param conversationId
	 *            the id of the conversation
	 */
	public void setConversationId(int conversationId) {
		mConversationId = conversationId;
	}

	public void starUnstarThis(final boolean unstar) {
		LiveDataReceiver dataReceiver = new LiveDataReceiver(new Handler(),
				mActivity) {

			@Override
			public void onChildPostExecute(JsonNode response) {

			}

			@Override
			public void onServerResponse(int responseCode, String response) {
				if (responseCode > 400) {
					// The revert writes unstar into starred, which is the state before the
					// optimistic write. For example, when unstar is true, starred goes back to
					// true.
					new UpdateStarredThread(true).execute(unstar);
				}
			}

			@Override
			public boolean onFailure(boolean handledFailure, JsonNode response) {
				return false;
			}
		};

		// Lets try to un star or star this conversation
		if (unstar) {
			// After queuing the request, the local starred column is set to !unstar straight away,
			// so the UI can reflect the change before the server answers.
			mActivity.startAPIService(mAPI.unstarConversation(mConversationId,
					dataReceiver));
		} else {
			mActivity.startAPIService(mAPI.starConversation(mConversationId,
					dataReceiver));
		}

		// lets update the local database
		new UpdateStarredThread(false).execute(!unstar);
	}

	private class UpdateStarredThread extends AsyncTask<Boolean, Void, Void> {

		/**
		 * Handed unchanged to onDataChanged: false for the optimistic write, true for the revert
		 * after an error response.
		 */
		private boolean mDataChangedFailed;

		public UpdateStarredThread(boolean dataChangedFailed) {
			mDataChangedFailed = dataChangedFailed;
		}

		@Override
		protected Void doInBackground(Boolean... params) {
			// A SQLException is swallowed here, so onPostExecute still notifies the listener even
			// when the row was not updated.
			try {
				ContentValues values = new ContentValues();
				// Reads only params[0] as the starred value to store; the row is matched by _id
				// against mConversationId as read when the task runs.
				values.put("starred", params[0]);

				// Lets perform the update
				mActivity.getContentResolver().update(
						Podio.CONTENT_URI_CONVERSATION,
						values,
						"_id=?",
						new String[] { String.valueOf(mConversationId) });

			} catch (SQLException e) {
				// The content could not be updated
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the main thread after doInBackground returns; with a null
			// listener the update happens silently.
			if (mDataChangedListener != null) {
				mDataChangedListener.onDataChanged(mDataChangedFailed);
			}
		}
	}

	/**
	 * Mirror of UpdateStarredThread for the unread column, with the same swallowed SQLException
	 * and the same constructor flag passed to the listener.
	 */
	private class UpdateUnreadThread extends AsyncTask<Boolean, Void, Void> {

		private boolean mDataChangedFailed;

		public UpdateUnreadThread(boolean dataChangedFailed) {
			mDataChangedFailed = dataChangedFailed;
		}

		@Override
		protected Void doInBackground(Boolean... params) {
			try {
				ContentValues values = new ContentValues();
				values.put("unread", params[0]);

				// Lets perform the update
				mActivity.getContentResolver().update(
						Podio.CONTENT_URI_CONVERSATION,
						values,
						"_id=?",
						new String[] { String.valueOf(mConversationId) });

			} catch (SQLException e) {
				// The content could not be updated
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mDataChangedListener != null) {
				mDataChangedListener.onDataChanged(mDataChangedFailed);
			}
		}
	}
}
