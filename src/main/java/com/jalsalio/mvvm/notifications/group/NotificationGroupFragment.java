/*
 * Shows the notifications of one referenced object in a swipe list. The view model is kept in a
 * store under its class name so it survives recreation. The fragment listens to it only between
 * onResume and onPause, and it builds a new adapter each time the view model publishes a group
 * update. A tap opens the notification's destination, falls back to the referenced object, and
 * ends in a short toast when neither can be opened. Up navigation either finishes the activity or
 * opens the notification inbox, depending on a launch extra.
 */
package com.jalsalio.mvvm.notifications.group;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.jalsalio.R;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.activity.fragments.SwipeListFragment;
import com.jalsalio.mvvm.DataListener;
import com.jalsalio.mvvm.Event2;
import com.jalsalio.mvvm.notifications.group.NotificationGroupViewModel.NotificationGroupUpdateEvent;
import com.jalsalio.sdk.domain.ObjectType;

import java.util.Collection;

public class NotificationGroupFragment extends SwipeListFragment
        implements DataListener<Event2> {
	private NotificationGroupAdapter adapter;
	private NotificationGroupViewModel viewModel;

	public static final String KEY_REFERENCE_TYPE = "reference_type";
	public static final String KEY_REFERENCE_ID = "reference_type_ID";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		// The stored view model is looked up before a new one is built, so the id and type given
		// here only matter the first time; after recreation the stored instance keeps its own. The
		// push intent is handled before the load starts.
		initViewModel(args.getLong(KEY_REFERENCE_ID, -1),
		        (ObjectType) args.getSerializable(KEY_REFERENCE_TYPE));
		viewModel.handleLaunchIntent(savedInstanceState, getActivity().getIntent());
		viewModel.loadGroup();
		setHasOptionsMenu(true);
	}

	private void initViewModel(long referenceId, ObjectType referenceType) {
		viewModel = (NotificationGroupViewModel) getStore()
		        .get(NotificationGroupViewModel.class.getName());

		if (viewModel == null) {
			viewModel = new NotificationGroupViewModel(referenceId, referenceType);
			getStore().put(NotificationGroupViewModel.class.getName(), viewModel);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected CharSequence getEmptyTitle() {
		return null;
	}

	@Override
	protected CharSequence getEmptyDescription() {
		return null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.actionbar_notification_group, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.actionbar_refresh:
			showProgress();
			// The progress indicator is shown before the reload and stays until the next update
			// reaches onDataChanged, which calls showList.
			viewModel.reloadGroup();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NotificationItem notificiation = adapter.getItem(position);
		Intent intent = notificiation.getDestinationIntent();
		try {
			// The destination is null for space references whose intent building raised the space
			// extras error; that case goes straight to the message.
			if (intent != null) {
				startActivity(intent);
			} else {
				showUnsupportedMessage();
			}
		} catch (ActivityNotFoundException exception) {
			// Only a missing activity triggers this fallback, which tries the stream view of the
			// referenced object.
			startReferenceIntent(notificiation);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	private void startReferenceIntent(NotificationItem notificiation) {
		try {
			startActivity(notificiation.getReferenceIntent());
		} catch (ActivityNotFoundException exception) {
			showUnsupportedMessage();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// After this call, events published while paused are not delivered; onResume asks for them
		// again.
		viewModel.removeListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		viewModel.addListener(this);
		// When isLoaded is true, the group is reloaded through markRefreshed. Otherwise the view
		// model republishes the items it holds, which are null before any load has succeeded.
		if (viewModel.isLoaded()) {
			markRefreshed();
		} else {
			showProgress();
			viewModel.redeliver();
		}
	}

	@Override
	public void onDataChanged(Event2 event) {
		switch (event.getType()) {
		case NOTIFICATION_GROUP:
			onNotificationsLoaded((NotificationGroupUpdateEvent) event);
			break;
		default:
			break;
		}
		// showList runs for every event type, including those the switch ignores.
		showList();
	}

	@Override
	public void markRefreshed() {
		super.markRefreshed();
		showProgress();
		viewModel.reloadGroup();
	}

	private void onNotificationsLoaded(NotificationGroupUpdateEvent notifications) {
		Collection<NotificationItem> items = notifications.getItems();
		// A null list, sent when a load failed or nothing has loaded yet, keeps the current
		// adapter in place.
		if (items == null) {
			return;
		}
		adapter = new NotificationGroupAdapter(getActivity(), items);
		setAdapterRestoring(adapter, false);
	}

	private void showUnsupportedMessage() {
		Toast.makeText(getActivity(), getString(R.string.notification_unsupported),
		        Toast.LENGTH_SHORT).show();
	}

	/**
	 * The values go into the arguments bundle so the platform can restore them when it recreates
	 * the fragment.
	 */
	public static NotificationGroupFragment newInstance(long referenceId, ObjectType type) {
		NotificationGroupFragment f = new NotificationGroupFragment();
		Bundle args = new Bundle();
		args.putLong(KEY_REFERENCE_ID, referenceId);
		args.putSerializable(KEY_REFERENCE_TYPE, type);
		f.setArguments(args);
		return f;
	}

	public boolean navigateUp() {
		// The extra defaults to false, so without it up navigation opens the inbox.
		boolean back = getActivity().getIntent()
		        .getBooleanExtra("is_navigation_up_a_back_behaviour", false);
		if (back) {
			getActivity().finish();
		} else {
			Intent intent = ActivityIntents.notificationInboxIntent();
			startActivity(intent);
		}
		return true;
	}
}
