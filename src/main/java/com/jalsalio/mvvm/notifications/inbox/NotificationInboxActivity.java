/*
 * Hosts the notification inbox screen. On create and on every new intent, it reports a push
 * notification carried in the intent as opened, then shows a single NotificationInboxFragment. The
 * fragment is looked up by its class-name tag, so a recreated activity reuses the restored
 * instance instead of adding a second one.
 */
package com.jalsalio.mvvm.notifications.inbox;

import android.content.Intent;
import android.os.Bundle;

import com.jalsalio.R;
import com.jalsalio.activity.ToolbarActivity;
import com.jalsalio.gcm.notifications.PodioNotificationBuilder;
import com.jalsalio.sdk.PodioSdk;
import com.jalsalio.sdk.domain.PushNotification;

public class NotificationInboxActivity extends ToolbarActivity {

	private void handlePushIntent() {
		PushNotification fp = PodioNotificationBuilder.extractPayload(getIntent());
		if (fp != null) {
			PodioSdk.device.markPushAsOpened(fp);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.act_actionbartabs;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handlePushIntent();

		setTitleById(R.string.dashboard_btn_notifications);
		enableDrawerIndicator();

		NotificationInboxFragment inboxFragment = (NotificationInboxFragment) getSupportFragmentManager().findFragmentByTag(
			NotificationInboxFragment.class.getName());

		if (inboxFragment == null) {
			// We create and setup the Fragment
			inboxFragment = NotificationInboxFragment.newInstance();
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragment_container, inboxFragment, NotificationInboxFragment.class.getName())
					.commit();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first, because handlePushIntent reads getIntent and would otherwise
		// see the intent that started the activity.
		setIntent(intent);
		handlePushIntent();
		refreshFragments();
	}

}
