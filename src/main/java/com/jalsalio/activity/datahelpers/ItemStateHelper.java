/*
 * Marks one conversation read or unread, or starred or unstarred, both on the server and in the
 * local Conversations table. Each toggle sends its request through the activity and logs a metrics
 * event. It then writes the new value at once, on a background task, to the row whose _id is
 * itemId. If the server answers with a status above 400, a second task writes the old value back.
 * setItemId must be called first, since itemId starts at 0.
 */
package com.jalsalio.activity.datahelpers;

import android.content.ContentValues;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Handler;

import com.jalsalio.activity.MainDrawerActivity;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.service.receiver.MessageHandlerReceiver;

import org.codehaus.jackson.JsonNode;

import analytics2.ConversationEvents;
import app.provider.PodioContract;

public class ItemStateHelper extends DataHelper {
	private int itemId;
	
	public ItemStateHelper(MainDrawerActivity activity, Callback callback) {
		super(activity, callback);
		service = PodioApplication.getService();
	}
	
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	
	/**
	 * read is the state to move to: true sends the mark-read request and stores unread = false at
	 * once. For example, toggleRead(true) writes unread=false, and on a 500 response writes
	 * unread=true again.
	 */
	public void toggleRead(final boolean read) {
		MessageHandlerReceiver handler = new MessageHandlerReceiver(new Handler(), activity) {

			@Override
			public void onSuccess(JsonNode items) {
				// Do nothing
			}

			@Override
			public boolean handleError(boolean refreshing, JsonNode body) {
				return false;
			}
			
			@Override
			public void onResult(int statusCode, String url) {
				if (statusCode > 400) {
					// Revert database
					new UnreadUpdateTask(true).execute(read);
				}
			}
		};
		if (read) {
			activity.handleIntent(service.markConversationRead(itemId, handler));
			// Log metrics event
			ConversationEvents.logMarkRead();
		} else {
			activity.handleIntent(service.markConversationUnread(itemId, handler));
			// Log metrics event
			ConversationEvents.logMarkUnread();
		}
		
		new UnreadUpdateTask(false).execute(!read);
	}
	
	/**
	 * starred is the current state, the reverse of toggleRead: true sends the unstar request and
	 * stores starred = false. On a status above 400, starred = true is written back.
	 */
	public void toggleStarred(final boolean starred) {
		MessageHandlerReceiver handler = new MessageHandlerReceiver(new Handler(), activity) {

			@Override
			public void onSuccess(JsonNode items) {
				// Do nothing
			}

			@Override
			public boolean handleError(boolean refreshing, JsonNode body) {
				return false;
			}
			
			@Override
			public void onResult(int statusCode, String url) {
				if (statusCode > 400) {
					// Revert database
					new StarUpdateTask(true).execute(starred);
				}
			}
		};
		if (starred) {
			activity.handleIntent(service.unStarConversation(itemId, handler));
			// Log metrics event
			ConversationEvents.logUnstar();
		} else {
			activity.handleIntent(service.starConversation(itemId, handler));
			// Log metrics event
			ConversationEvents.logStar();
		}
		
		new StarUpdateTask(false).execute(!starred);
	}
	
	/**
	 * Writes the unread column for itemId from the argument given to execute. It then reports its
	 * flag to the callback on the main thread: false for the first write and true for a revert.
	 */
	private class UnreadUpdateTask extends AsyncTask<Boolean, Void, Void> {

		private boolean read;

		public UnreadUpdateTask(boolean read) {
			this.read = read;
		}

		@Override
		protected Void doInBackground(Boolean... unread) {
			try {
				ContentValues cv = new ContentValues();
				cv.put("unread", unread[0]);
				activity.getContentResolver().update(PodioContract.Conversations.CONTENT_URI, cv,
						"_id=?", new String[] { String.valueOf(itemId) });
			} catch (SQLException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (callback != null) {
				callback.onResult(read);
			}
		}

	}
	
	/**
	 * Works like UnreadUpdateTask but on the starred column, and its flag likewise tells a revert
	 * (true) from the first write (false).
	 */
	private class StarUpdateTask extends AsyncTask<Boolean, Void, Void> {

		private boolean starred;

		public StarUpdateTask(boolean starred) {
			this.starred = starred;
		}

		@Override
		protected Void doInBackground(Boolean... unread) {
			try {
				ContentValues cv = new ContentValues();
				cv.put("starred", unread[0]);
				activity.getContentResolver().update(PodioContract.Conversations.CONTENT_URI, cv,
						"_id=?", new String[] { String.valueOf(itemId) });
			} catch (SQLException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (callback != null) {
				callback.onResult(starred);
			}
		}

	}

}
