/*
 * Lists the comments of one referenced object, queried from a content provider through a
 * CursorLoader and sorted oldest first. setReference must be called before onActivityCreated
 * starts the loader, because onCreateLoader reads mRefType and mRefId. As CommentAddFragmentOld's
 * change listener, onCommentAdded sets a one-shot flag, and so does onActivityRefreshComplete for
 * comment notifications; the flag makes the next finished load scroll to the last row. refresh
 * restarts the loader to run the query again.
 */
package com.jalsalio.activity.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalsalio.R;
import com.jalsalio.activity.adapters.CommentsAdapter;
import com.jalsalio.rest.Podio;

public class CommentsFragmentOld extends PodioFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, CommentAddFragmentOld.OnCommentChangeListenerOld {

	private static final int COMMENTS_CURSOR_LOADER = 0;

	private CommentsAdapter mAdapter;
	private LoaderManager mLoaderManager;
	private int mCommentsCount;

	private int mRefId;
	private String mRefType;

	private ListView mListView;

	private String mNotifType;

	/**
	 * A one-shot flag consumed and cleared by the next onLoadFinished that receives a non-null
	 * cursor.
	 */
	private boolean mScrollToBottom;

	public CommentsFragmentOld() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * androidx.fragment.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list is looked up in the activity's view hierarchy, not only this fragment's view.
		mListView = (ListView) getActivity().findViewById(android.R.id.list);

		// Get notification type if available
		mNotifType = getActivity().getIntent().getStringExtra("notif_type");

		// Initialize and start the Loader
		mLoaderManager = getLoaderManager();
		mLoaderManager.initLoader(COMMENTS_CURSOR_LOADER, null, this);
	}

	public void onActivityRefreshComplete() {
		// Scrolling is requested only when the launching intent carried the notification type
		// "comment".
		if (mNotifType != null && mNotifType.equals("comment")) {
			mScrollToBottom = true;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see androidx.fragment.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCommentAdded() {
		mScrollToBottom = true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see androidx.fragment.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched again in onActivityCreated; onDestroyView sets it to null, after which refresh
		// does nothing.
		mLoaderManager = getLoaderManager();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * androidx.loader.app.LoaderManager.LoaderCallbacks#onCreateLoader(int,
	 * android.os.Bundle)
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// The placeholders bind mRefType and the id as a string; an id of 42, for example, gives
		// the arguments {mRefType, "42"}.
		final String selection = "ref_type =? AND ref_id =? ";

		final String[] selectionArgs = new String[] { mRefType,
				String.valueOf(mRefId) };
		final String sortOrder = "created_on ASC";

		return new CursorLoader(getActivity(), Podio.CONTENT_URI_COMMENTS_V2,
				null, selection, selectionArgs, sortOrder);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * androidx.fragment.app.Fragment#onCreateView(android.view.LayoutInflater
	 * , android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout params from the XML are not applied.
		return inflater.inflate(R.layout.fra_comments, null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see androidx.fragment.app.Fragment#onDestroyView()
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Destroying the loader and dropping the manager stops later refresh calls from restarting
		// it.
		if (mLoaderManager != null) {
			mLoaderManager.destroyLoader(COMMENTS_CURSOR_LOADER);
			mLoaderManager = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * androidx.loader.app.LoaderManager.LoaderCallbacks#onLoaderReset(android
	 * .support.v4.content.Loader)
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> cursor) {
		// Detaches the cursor from the adapter and removes the adapter from the list.
		if (mAdapter != null) {
			mAdapter.changeCursor(null);
			mListView.setAdapter(null);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * androidx.loader.app.LoaderManager.LoaderCallbacks#onLoadFinished(android
	 * .support.v4.content.Loader, java.lang.Object)
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (cursor != null) {
			if (mCommentsCount != cursor.getCount()) {
				mCommentsCount = cursor.getCount();
			}

			// Initialize the adapter
			if (mAdapter == null) {
				// The adapter is created on the first load; later loads swap the cursor through
				// changeCursor.
				mAdapter = new CommentsAdapter(getActivity(), cursor);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.changeCursor(cursor);
			}

			if (mScrollToBottom) {
				// The scroll is posted so it runs after the list has taken the new cursor; with 10
				// rows it goes to position 9.
				mListView.post(new Runnable() {
					@Override
					public void run() {
						mListView.smoothScrollToPosition(mListView.getCount()
								- 1);
					}
				});

				mScrollToBottom = false;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see androidx.fragment.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see androidx.fragment.app.Fragment#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onTextChanged(int textLength) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jalsalio.activity.fragments.PodioFragment#refresh()
	 */
	@Override
	public void refresh() {
		// Restarting runs onCreateLoader again, which picks up any reference changed through
		// setReference.
		if (mLoaderManager != null && !isActivityNull()) {
			mLoaderManager.restartLoader(COMMENTS_CURSOR_LOADER, null, this);
		}
	}

	public void setReference(String refType, int refId) {
		mRefType = refType;
		mRefId = refId;
	}
}
