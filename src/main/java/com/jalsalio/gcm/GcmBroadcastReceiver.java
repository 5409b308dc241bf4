package com.jalsalio.gcm;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Takes GCM's RECEIVE broadcast and hands it to GcmIntentService, holding a wake lock until the
 * service has handled it.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The same intent, with its extras, goes to the service. The service must call
		// completeWakefulIntent to release the wake lock.
		startWakefulService(context, intent.setClass(context, GcmIntentService.class));
	}
}
