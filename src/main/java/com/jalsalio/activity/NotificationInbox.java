/*
 * Notification inbox screen with two tabs, new (type 0) and viewed (type 1). Each tab click builds
 * a fresh NotificationListFragment for that type and replaces it into fragment_container. A push
 * payload carried by the launching intent, or by a later intent delivered to onNewIntent, is
 * reported as opened. Every resume starts the push cleaner service to clear the default
 * notification group.
 */
package com.jalsalio.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.NotificationListFragment;
import com.jalsalio.activity.fragments.TaskTabsFragment;
import com.jalsalio.gcm.notifications.PodioNotificationFactory;
import com.jalsalio.gcm.notifications.PushNotificationCleanerIntentBuilder;
import com.jalsalio.gcm.notifications.PushPayload;
import com.jalsalio.sdk.SuperPodio;
import com.jalsalio.tracking.TabsTracker;

public class NotificationInbox extends PodioActionBarActivity implements View.OnClickListener {

	/**
	 * Records which tab was chosen, under the names "view.inbox" and "view.inbox.viewed".
	 */
	private TabsTracker trackingTabsHelper = new TabsTracker();
	private TextView tabViewNew;
	private TextView tabViewRead;

	@Override
	public int getChildLayoutViewId() {
		return R.layout.act_actionbartabs;
	}

	/**
	 * Reads the payload from whatever getIntent returns at call time and does nothing when there
	 * is none.
	 */
	private void handleIntent() {
		PushPayload payload = PodioNotificationFactory.getPushPayload(getIntent());
		if(payload != null) {
			SuperPodio.device.markPushAsOpened(payload.getPayloadType(), payload.getPayloadId());
		}
	}

	/**
	 * Must run before onClick or makeTabSelected, since both read tabViewNew and tabViewRead,
	 * which are assigned here.
	 */
	private void initActionbarTabs() {

		tabViewNew = (TextView) findViewById(R.id.tab_1);
		tabViewNew.setText(R.string.inbox_view_new);
		tabViewNew.setOnClickListener(this);
		tabViewNew.setVisibility(View.VISIBLE);

		tabViewRead = (TextView) findViewById(R.id.tab_2);
		tabViewRead.setText(R.string.inbox_view_viewed);
		tabViewRead.setOnClickListener(this);
		tabViewRead.setVisibility(View.VISIBLE);
	}

	@Override
    public void onClick(View v) {
        // Both tabs are cleared first so that exactly one is marked selected after a tab click; a
        // click from any other view leaves both unselected.
        TaskTabsFragment.makeTabUnselected(tabViewNew);
        TaskTabsFragment.makeTabUnselected(tabViewRead);
        if (v == tabViewNew) {
            // 0: new notifications
            setFragment(0);
            trackingTabsHelper.trackTab("view.inbox");
            TaskTabsFragment.makeTabSelected(tabViewNew);
        } else if (v == tabViewRead) {
            // 1: viewed notifications
            setFragment(1);
            trackingTabsHelper.trackTab("view.inbox.viewed");
            TaskTabsFragment.makeTabSelected(tabViewRead);
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PushPayload payload = PodioNotificationFactory.getPushPayload(getIntent());
		if(savedInstanceState == null && payload != null) {
			SuperPodio.device.markPushAsOpened(payload.getPayloadType(), payload.getPayloadId());
		}

		setActionBarTitle(R.string.dashboard_btn_notifications);
		enableDrawerIndicator();

		initActionbarTabs();
		
		// The new tab is shown on every create, including recreation, replacing any fragment
		// already in the container.
		setFragment(0);
		TaskTabsFragment.makeTabSelected(tabViewNew);

		if (savedInstanceState == null) {
			handleIntent();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_notifications, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replaces the stored intent first so handleIntent reads the payload of the intent that
		// just arrived.
		setIntent(intent);
		handleIntent();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.actionbar_refresh:
			startRefreshAnimation();
			refreshEverything();
			break;
		case R.id.actionbar_settings:
			startActivity(new Intent(this, Preferences.class));
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
    public void onResume() {
        super.onResume();
        startService(PushNotificationCleanerIntentBuilder.buildClearDefaultGroupIntent());
    }

    /**
     * Each call creates a new fragment and discards the previous one; commit schedules the
     * transaction rather than running it at once.
     */
    private void setFragment(int type) {

		NotificationListFragment fragment = NotificationListFragment
				.newInstance(type);
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().replace(R.id.fragment_container, fragment)
				.commit();
	}
}
