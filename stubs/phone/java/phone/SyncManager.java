// The phone's sync manager (host code, no part of the program): finds the manifest's sync adapters
// (services for android.content.SyncAdapter and their sync-adapter xml) and runs a sync of an
// authority for each account of the adapter's type when the app requests one (ContentResolver.requestSync,
// which Robolectric records), when automatic sync is turned on, and once a day while it stays on. As the
// system does, it binds the adapter's service and calls its ISyncAdapter.startSync as the system's uid,
// and unbinds the service when the adapter reports the sync finished.
package phone;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

class SyncManager {
	private static final String ANDROID = "http://schemas.android.com/apk/res/android";
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private final Application app;
	private final PrintStream out;
	private final List<String[]> adapters = new ArrayList<>();
	private final Map<String, Integer> requests = new HashMap<>();
	private final Map<String, Boolean> automatic = new HashMap<>();
	private final Map<String, Long> lastSync = new HashMap<>();
	private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
	private final Queue<Object[]> finished = new ConcurrentLinkedQueue<>();

	SyncManager(Application app, PrintStream out) throws Exception {
		this.app = app;
		this.out = out;
		Intent adapter = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
		for (ResolveInfo found : app.getPackageManager().queryIntentServices(adapter, PackageManager.GET_META_DATA)) {
			XmlResourceParser xml = app.getResources().getXml(found.serviceInfo.metaData.getInt("android.content.SyncAdapter"));
			while (xml.next() != XmlResourceParser.START_TAG) {
			}
			adapters.add(new String[] {found.serviceInfo.name, xml.getAttributeValue(ANDROID, "contentAuthority"), xml.getAttributeValue(ANDROID, "accountType")});
		}
	}

	/** Whether a sync is running: the phone lets time pass until it ends. */
	boolean busy() {
		return !running.isEmpty();
	}

	/** Ends the syncs that finished, then starts those that are due, one at a time per account and authority. */
	void run() throws Exception {
		for (Object[] done; (done = finished.poll()) != null; ) {
			running.remove(done[0]).unbind().destroy();
			SyncResult result = (SyncResult) done[1];
			// A result with errors is only printed here, whereas the system's sync manager would
			// reschedule the sync with backoff.
			out.println("(synced " + done[0] + (result.hasError() ? ": " + result : "") + ")");
		}
		for (String[] adapter : adapters) {
			for (Account account : AccountManager.get(app).getAccountsByType(adapter[2])) {
				String key = adapter[1] + " for " + account.name;
				ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, adapter[1]);
				if (status == null || running.containsKey(key)) {
					continue;
				}
				boolean requested = status.syncRequests > requests.getOrDefault(key, 0);
				boolean turnedOn = status.syncAutomatically && !automatic.getOrDefault(key, false);
				boolean daily = status.syncAutomatically && lastSync.containsKey(key) && SystemClock.elapsedRealtime() - lastSync.get(key) >= DAY;
				Bundle extras = requested && status.syncExtras != null ? status.syncExtras : new Bundle();
				boolean manual = extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL) || extras.getBoolean(ContentResolver.SYNC_EXTRAS_IGNORE_SETTINGS);
				requests.put(key, status.syncRequests);
				automatic.put(key, status.syncAutomatically);
				// Unlike the system, this stub never checks the master auto-sync switch
				// (ContentResolver.getMasterSyncAutomatically). An authority whose syncable state
				// is unknown (below zero) also gets no initialization sync.
				if ((requested || turnedOn || daily) && (manual || status.syncAutomatically) && ContentResolver.getIsSyncable(account, adapter[1]) > 0) {
					start(adapter, account, key, new Bundle(extras));
				}
			}
		}
	}

	private void start(String[] adapter, Account account, String key, Bundle extras) throws Exception {
		Intent bind = new Intent("android.content.SyncAdapter").setClassName(app, adapter[0]);
		Class<? extends Service> type = Class.forName(adapter[0], true, app.getClassLoader()).asSubclass(Service.class);
		ServiceController<? extends Service> service = Robolectric.buildService(type, bind).create();
		IBinder binder = service.get().onBind(bind);
		running.put(key, service);
		lastSync.put(key, SystemClock.elapsedRealtime());
		ISyncContext context = new ISyncContext.Stub() {
			@Override
			public void sendHeartbeat() {
			}

			@Override
			public void onFinished(SyncResult result) {
				finished.add(new Object[] {key, result});
			}
		};
		ShadowBinder.CallingIdentity caller = ShadowBinder.setCallingIdentityForCurrentThread(ShadowBinder.CallingIdentity.newBuilder()
				.setUid(Process.SYSTEM_UID).setPid(Process.myPid()).setUserHandle(Process.myUserHandle()).build());
		try {
			ISyncAdapter.Stub.asInterface(binder).startSync(context, adapter[1], account, extras);
		} finally {
			ShadowBinder.setCallingIdentityForCurrentThread(caller);
		}
	}
}
