/*
 * Keeps one process-wide set of experiment variation values and refreshes it from the server
 * through queued background work. A refresh intent restores the persisted response merged with
 * caller defaults, then posts the client's variations. A 2xx reply enqueues a persist intent,
 * which reapplies and saves the response with a timestamp and broadcasts that experiments
 * refreshed. The static bundle, identifier and timestamp are shared by static readers and the
 * worker, and the bundle is written and read only inside synchronized methods.
 */
package com.jalsalio.experiment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.jalsalio.application.PodioApplication;
import com.jalsalio.service.ApiIntents;
import com.jalsalio.service.PodioHttpService;
import com.jalsalio.utils.ExperimentJson;

import java.util.Random;
import java.util.Set;

public final class ExperimentMetricsService extends JobIntentService {

	public static final String ACTION_METRICS_REFRESH =
			"com.jalsalio.experiment.intent.METRICS_REFRESH";
	private static final String ACTION_METRICS_PERSIST =
			"com.jalsalio.experiment.intent.METRICS_PERSIST";
	public static final String ACTION_EXPERIMENTS_REFRESHED =
			"com.jalsalio.experiment.intent.EXPERIMENTS_REFRESHED";
	public static final String EXTRA_DEFAULT_VARIATION =
			"com.jalsalio.experiment.extra.DEFAULT_VARIATION";

	private static final String logTag = "Podio_ExptMetSvc";

	/**
	 * enqueue and enqueueRefresh both pass this id, so refresh and persist work for this service
	 * go through one job queue.
	 */
	private static final int metricsJobId = 4096;

	private static final String PREF_SERVER_RESPONSE = "com.jalsalio.experiment.server_response";
	private static final String PREF_LAST_UPDATED = "com.jalsalio.experiment.last_updated";
	private static final String PREFS_NAME = "com.jalsalio.experiment";
	private static final String EXTRA_CONTENT = "com.jalsalio.experiment.CONTENT";

	private static String experimentIdentifier;
	private static long lastUpdatedMillis;
	/**
	 * Rebuilt wholesale by applyExperimentBundle and holds only ExperimentGroup keys mapped to
	 * String values.
	 */
	private static final Bundle experimentValues = new Bundle();

	/**
	 * Each constant pairs an experiment key with its allowed variations. pickRandomVariation draws
	 * from these lists, and applyExperimentBundle keeps only these keys, so an experiment missing
	 * here is dropped from responses.
	 */
	public enum ExperimentGroup {
		TRACK_GROUP_1UX("mobile_tracking_1ux",
				"enabled",
				"disabled"),
		TRACK_GROUP_CREATE("mobile_tracking_create",
				"enabled",
				"disabled"),
		TRACK_GROUP_CONTACTS("mobile_tracking_contacts",
				"enabled",
				"disabled"),
		TRACKING_TABS("mobile_tracking_tabs",
						"enabled",
						"disabled"),
		TRACKING_SEARCH("mobile_tracking_search",
						"enabled",
						"disabled"),
		TRACKING_SETTINGS("mobile_tracking_settings",
						"enabled",
						"disabled"),
		TRACKING_SSL("mobile_tracking_sslpin",
						"enabled",
						"disabled"),
		ITEM_SHARE("mobile_tracking_item_share",
				"enabled"),
		NAVIGATION("mobile_tracking_navigation",
				"enabled"),
		TRACKING_TASK_WIDGET("mobile_tracking_task_widget",
						"enabled"),
		TRACKING_ERRORS("mobile_tracking_errors",
				"enabled");

		public final String key;
		public final String[] variations;

		ExperimentGroup(String key, String... variations) {
			this.key = key;
			this.variations = variations;
		}
	}

	/**
	 * Each new service instance resets the shared timestamp, so hasExperiments reports false until
	 * preferences are loaded or a response is saved again.
	 */
	public ExperimentMetricsService() {
		lastUpdatedMillis = 0;
	}

	public static void enqueueRefresh(Context ctx) {
		Log.d(logTag, "PID= " + android.os.Process.myPid() + " enqueueWork jobid = " + metricsJobId);
		enqueueWork(ctx, ExperimentMetricsService.class, metricsJobId, createRefreshIntent(ctx));
	}

	public static void enqueue(Context ctx, Intent intent) {
		Log.d(logTag, "PID= " + android.os.Process.myPid() + " enqueueWork jobid = " + metricsJobId);
		enqueueWork(ctx, ExperimentMetricsService.class, metricsJobId, intent);
	}

	public static Intent createRefreshIntent(Context ctx) {
		Intent intent = new Intent(ctx, ExperimentMetricsService.class);
		intent.setAction(ACTION_METRICS_REFRESH);
		return intent;
	}

	/**
	 * Returns null for a null, empty or unknown key, and otherwise picks uniformly from the first
	 * matching group. For example, "mobile_tracking_1ux" has two variations, so nextInt(2) gives
	 * index 0 or 1, that is "enabled" or "disabled"; single-variation groups always yield
	 * "enabled".
	 */
	public static String pickRandomVariation(String experimentKey) {
		if (experimentKey == null || experimentKey.length() <= 0) {
			return null;
		}
		String[] availableVariations;
		for (ExperimentGroup group : ExperimentGroup.values()) {
			if (experimentKey.equals(group.key)) {
				availableVariations = group.variations;
				if (availableVariations != null && availableVariations.length > 0) {
					int rand = new Random().nextInt(availableVariations.length);
					return availableVariations[rand];
				} else {
					break;
				}
			}
		}
		return null;
	}

	/**
	 * Null means the key is blank or was not present in the last applied bundle.
	 */
	public static synchronized String getExperimentValue(String key) {
		if (key == null || key.length() <= 0 || experimentValues == null || !experimentValues.containsKey
				(key)) {
			return null;
		}
		return experimentValues.getString(key);
	}

	public static void restoreExperiments(Context ctx, Bundle defaultVariation) {
		loadPreferences(ctx, defaultVariation);
	}

	/**
	 * True only after a positive timestamp was read from preferences or set by saveServerResponse.
	 */
	public static boolean hasExperiments() {
		return lastUpdatedMillis > 0;
	}

	/**
	 * A null or empty response is ignored, leaving both the in-memory values and the stored
	 * response unchanged.
	 */
	private void applyServerResponse(String serverResponse) {
		if (serverResponse != null && serverResponse.length() > 0) {
			final Bundle experimentBundle = ExperimentJson.parseExperimentsBundle(serverResponse);
			applyExperimentBundle(experimentBundle);
			saveServerResponse(serverResponse);
		}
	}

	/**
	 * The reply is not applied in the callback; a 2xx result is re-enqueued as a persist intent,
	 * so parsing, saving and broadcasting all happen in onHandleWork.
	 */
	private void sendMetricsRequest(Bundle clientVariations) {
		final ApiIntents apiService = PodioApplication.getService();
		Bundle clientExperiments = ExperimentJson.experimentsBundle();
		if (clientVariations != null && clientVariations.size() > 0) {
			clientExperiments.putAll(ExperimentJson.toStringArrayBundle(clientVariations));
		}
		final String body = ExperimentJson.buildEventJson(
				experimentIdentifier, null, clientExperiments).toString();
		final Intent postCombinedExperiment = apiService.postCombinedExperiment(body,
				new ResultReceiver(null) {
					@Override
					protected void onReceiveResult(int resultCode, Bundle resultData) {
						Log.d(logTag, "onReceiveResult:resultCode = " + resultCode);
						if (resultCode >= 200 && resultCode < 300) {
							// Success
							final String jsonResponse = resultData.getString("result");
							final Context context = PodioApplication.getAppContext();
							Intent resultIntent = new Intent(context, ExperimentMetricsService.class);
							resultIntent.setAction(ACTION_METRICS_PERSIST);
							resultIntent.putExtra(EXTRA_CONTENT, jsonResponse);
							ExperimentMetricsService.enqueue(context, resultIntent);
						}
					}
				});
		PodioHttpService.enqueueRequest(PodioApplication.getAppContext(), postCombinedExperiment);
	}

	/**
	 * Persisted values override defaults key by key, and the matching keys are removed from the
	 * caller's bundle itself. For example, defaults {a:x, b:y} with persisted {b:z} apply {a:x,
	 * b:z} and leave the caller's bundle as {a:x}. A null context changes nothing.
	 */
	private static void loadPreferences(Context ctx, Bundle defaultVariation) {
		if (ctx == null) {
			return;
		}
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		lastUpdatedMillis = prefs.getLong(PREF_LAST_UPDATED, 0);
		experimentIdentifier = null;
		String serverResponse = prefs.getString(PREF_SERVER_RESPONSE, null);
		final Bundle persistedExperiments = ExperimentJson.parseExperimentsBundle(serverResponse);
		Bundle result = new Bundle();
		if (defaultVariation != null && defaultVariation.size() > 0) {
			// Persisted values take precedence over the defaults
			final Set<String> responseKeys = persistedExperiments.keySet();
			for (String key : responseKeys) {
				defaultVariation.remove(key);
			}
			result.putAll(defaultVariation);
		}
		result.putAll(persistedExperiments);
		applyExperimentBundle(result);
	}

	/**
	 * clear drops every other key in this preferences file before the response and timestamp are
	 * written, and commit writes synchronously on the worker thread.
	 */
	private void saveServerResponse(String serverResponse) {
		lastUpdatedMillis = System.currentTimeMillis();
		final Context context = PodioApplication.getAppContext();
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.putString(PREF_SERVER_RESPONSE, serverResponse);
		editor.putLong(PREF_LAST_UPDATED, lastUpdatedMillis);
		editor.commit();
	}

	/**
	 * Clears first, so a null or empty bundle leaves no identifier and no values. The identifier
	 * comes from the "identifier" entry, and non-String values under known keys are skipped.
	 */
	private static synchronized void applyExperimentBundle(Bundle extras) {
		experimentIdentifier = null;
		experimentValues.clear();
		if (extras == null || extras.size() <= 0) {
			return;
		}
		experimentIdentifier = extras.getString("identifier");
		final ExperimentGroup[] experiments = ExperimentGroup.values();
		for (ExperimentGroup experiment : experiments) {
			String key = experiment.key;
			if (extras.containsKey(key)) {
				Object value = extras.get(key);
				if (value != null && value instanceof String) {
					String strVal = value.toString();
					if (strVal == null) {
						strVal = "";
					}
					experimentValues.putString(key, strVal);
				}
			}
		}
	}

	/**
	 * Dispatches on the action, and intents without an action are ignored.
	 */
	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		if (intent == null || intent.getAction() == null) {
			return;
		}
		final String action = intent.getAction();
		Log.d(logTag, "onHandleWork: action = " + action);

		if (ACTION_METRICS_REFRESH.equals(action)) {
			final Context appCtx = getApplicationContext();
			Bundle defaultVariations = intent.getBundleExtra(EXTRA_DEFAULT_VARIATION);
			ExperimentMetricsService.loadPreferences(appCtx, defaultVariations);
			// Runs after loadPreferences, which has already removed persisted keys from
			// defaultVariations, so only the defaults without a stored server value are sent.
			sendMetricsRequest(defaultVariations);
		}
		else if (ACTION_METRICS_PERSIST.equals(action)) {
			String serverResponse = intent.getStringExtra(EXTRA_CONTENT);
			applyServerResponse(serverResponse);
			// Sent after the bundle is applied, so receivers reading getExperimentValue see the
			// new values.
			Intent result = new Intent(ACTION_EXPERIMENTS_REFRESHED);
			sendBroadcast(result);
		}
	}
}
