package com.jalsalio.activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.jalsalio.R;
import com.jalsalio.activity.adapters.ConversationEndlessAdapter;
import com.jalsalio.activity.fragments.ConversationReplyFragment;
import com.jalsalio.activity.fragments.MessageListFragment;
import com.jalsalio.activity.fragments.TaskTabsFragment;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.service.handler.SpaceRecordHandler;
import com.jalsalio.service.receiver.ReceiverWithHandler;
import app.provider.PodioContract;

import org.codehaus.jackson.JsonNode;

/**
 * Messages. With data CONVERSATION_URI/&lt;id&gt; it shows that conversation's events with a reply
 * field; with CONVERSATION_URI alone it shows the conversation list in the tabs all, starred and
 * unread.
 */
public class Conversation extends ToolbarActivity
		implements ConversationReplyFragment.ReplyCallbacks, LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

	private static final int LOADER_ID = 0;
	private static final String KEY_TAB = "tab";

	private int conversationId = -1;
	private int tabIndex = MessageListFragment.TAB_ALL;

	private ListView listView;
	private ConversationEndlessAdapter adapter;
	private ConversationReplyFragment replyFragment;

	private TextView tabAll;
	private TextView tabStarred;
	private TextView tabUnread;

	private final Handler handler = new Handler();

	/**
	 * Reads the conversation id from the segment after CONVERSATION_URI; -1 when there is none.
	 */
	private int readConversationId() {
		Uri data = getIntent().getData();
		if (data == null) {
			return -1;
		}
		int baseSegments = PodioContract.CONVERSATION_URI.getPathSegments().size();
		if (data.getPathSegments().size() <= baseSegments) {
			return -1;
		}
		try {
			return Integer.parseInt(data.getPathSegments().get(baseSegments));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private boolean isThread() {
		return conversationId > 0;
	}

	@Override
	public int getLayoutId() {
		conversationId = readConversationId();
		return isThread() ? R.layout.act_conversation : R.layout.act_actionbartabs;
	}

	private void fetchEvents() {
		handleIntent(PodioApplication.getService().getConversationEvents(conversationId, 0,
				new ReceiverWithHandler(handler, new SpaceRecordHandler(conversationId), this) {

					@Override
					public void onSuccess(JsonNode data) {
						if (!isFinishing()) {
							getSupportLoaderManager().restartLoader(LOADER_ID, null, Conversation.this);
						}
					}

					@Override
					public void onResult(int resultCode, String result) {
					}

					@Override
					public boolean handleError(boolean errorPropagatable, JsonNode errorJson) {
						return false;
					}
				}));
	}

	private void scrollToBottom() {
		if (listView != null && listView.getCount() > 0) {
			listView.setSelection(listView.getCount() - 1);
		}
	}

	private void initThread(Bundle savedInstanceState) {
		listView = (ListView) findViewById(android.R.id.list);

		replyFragment = (ConversationReplyFragment) getSupportFragmentManager()
				.findFragmentById(R.id.conversation_reply_container);
		if (replyFragment == null) {
			replyFragment = new ConversationReplyFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.conversation_reply_container, replyFragment)
					.commit();
		}
		replyFragment.setReference("conversation", conversationId);
		replyFragment.setSendEnabled(true);

		getSupportLoaderManager().initLoader(LOADER_ID, null, this);
		if (savedInstanceState == null) {
			fetchEvents();
		}
	}

	private void initTabs(Bundle savedInstanceState) {
		tabAll = (TextView) findViewById(R.id.tab_1);
		tabAll.setText(R.string.inbox_view_all);
		tabAll.setOnClickListener(this);

		tabStarred = (TextView) findViewById(R.id.tab_2);
		tabStarred.setText(R.string.inbox_view_starred);
		tabStarred.setOnClickListener(this);

		tabUnread = (TextView) findViewById(R.id.tab_3);
		tabUnread.setText(R.string.inbox_view_unread);
		tabUnread.setOnClickListener(this);

		if (savedInstanceState != null) {
			tabIndex = savedInstanceState.getInt(KEY_TAB, MessageListFragment.TAB_ALL);
		}
		showTab(tabIndex, savedInstanceState == null);
	}

	private void showTab(int tab, boolean replace) {
		tabIndex = tab;
		TaskTabsFragment.makeTabUnselected(tabAll);
		TaskTabsFragment.makeTabUnselected(tabStarred);
		TaskTabsFragment.makeTabUnselected(tabUnread);
		TaskTabsFragment.makeTabSelected(tab == MessageListFragment.TAB_STARRED ? tabStarred
				: tab == MessageListFragment.TAB_UNREAD ? tabUnread : tabAll);

		if (replace) {
			Fragment fragment = MessageListFragment.newInstance(tab);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, fragment)
					.commit();
		}
	}

	@Override
	public void onBackPressed() {
		if (replyFragment != null && replyFragment.handleBackPress()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onBackPressed2() {
		super.onBackPressed2();
		if (isThread()) {
			fetchEvents();
		}
	}

	@Override
	protected boolean isCustomUpHandled() {
		if (getIntent().getBooleanExtra("is_navigation_up_a_back_behaviour", false)) {
			finish();
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v == tabAll) {
			showTab(MessageListFragment.TAB_ALL, true);
		} else if (v == tabStarred) {
			showTab(MessageListFragment.TAB_STARRED, true);
		} else if (v == tabUnread) {
			showTab(MessageListFragment.TAB_UNREAD, true);
		}
	}

	@Override
	public void onCommentFocused() {
		scrollToBottom();
	}

	@Override
	public void onAttachClicked() {
		scrollToBottom();
	}

	@Override
	public void onReplyReset(boolean filePickerHidden) {
		scrollToBottom();
	}

	@Override
	public void onReplySubmitted() {
		fetchEvents();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleById(isThread() ? R.string.message : R.string.dashboard_btn_messages);

		if (isThread()) {
			initThread(savedInstanceState);
		} else {
			initTabs(savedInstanceState);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(this, PodioContract.CONVERSATION_EVENT_URI, null, "conversation_id=?",
				new String[] { String.valueOf(conversationId) }, "created_on ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (adapter == null) {
			adapter = new ConversationEndlessAdapter(conversationId, this, cursor, listView);
			listView.setAdapter(adapter);
		} else {
			adapter.setCursor(cursor);
		}
		scrollToBottom();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (adapter != null) {
			adapter.setCursor(null);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_TAB, tabIndex);
	}
}
