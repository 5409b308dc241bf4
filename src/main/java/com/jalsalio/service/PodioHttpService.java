/*
 * Runs HTTP requests through the Novoda HttpService with 15 connections, but answers them
 * immediately when AppUtils reports no network. In that case the request's result receiver, if
 * any, gets code 408 with a JSON error and the original intent, and the request is never executed.
 * The same check guards both entry points: onStartCommand for direct starts and onHandleWork for
 * work queued through enqueueRequest under job id 0x1002. onCreate registers a ProfileHandler for
 * responses before any request is handled.
 */
package com.jalsalio.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.novoda.httpservice.HttpService;
import com.novoda.httpservice.Settings;
import com.jalsalio.service.handler.ProfileHandler;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.DebugTools;

import app.config.AppConfig;

/** 
 * Extends the Novoda HTTP Service and answers requests with a connection timeout
 * when no network is available.
 */
public class PodioHttpService extends HttpService {

	private static final String TAG = "Podio_PodioHttpService";

	private static final int JOB_ID = 0x1002;

	/**
	 * The static block configures these shared settings before any constructor hands them to the
	 * superclass, so every instance uses the same 15 connections.
	 */
	static Settings settings = new Settings();
	
	public static final int CONNECTION_TIMEOUT_CODE = 408;
	
	static {
		settings.setConnectionNumber(15); 
	}
	
	public PodioHttpService() {
		super(settings);
	}
	
	
	/**
	 * The JSON error goes under "result" and the failed request under "request_intent", so a
	 * receiver can inspect or resend it.
	 */
	private Bundle buildErrorBundle(String error, Intent intent){
		Bundle errorBundle = new Bundle();
        	errorBundle.putString("result", error);
		errorBundle.putParcelable("request_intent", intent);
		return errorBundle;
	}
	
	
	/**
	 * Sends the request to this service
	 * @param context
	 * @param intent
	 */
	public static void enqueueRequest(Context context, Intent intent) {
		Log.d(TAG, "PID= " + android.os.Process.myPid() + " enqueueWork jobid = " + JOB_ID);

		JobIntentService.enqueueWork( context,PodioHttpService.class, JOB_ID, intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Allow untrusted certificates when configured to
		if (AppConfig.ALLOW_UNTRUSTED_CERTS) {
			DebugTools.allowUntrustedCertificates();
		}

		// Register the response handler
		add(new ProfileHandler(0, 0));
	}
	
	@Override
    public void onDestroy() {
	    super.onDestroy();
	}
	
	@Override
	protected void onHandleWork(@NonNull Intent intent) {

		if (intent == null){
			Log.d(TAG, "onHandleWork: NULL intent ");
			return;
		}
			Log.d(TAG, "onHandleWork: intent  = " + intent);

		if (!AppUtils.isNetworkAvailable()) {
			// Requests without a ResultReceiver under this key get no reply at all while offline.
			Parcelable receiver = intent.getParcelableExtra("novoda.lib.httpservice.extra.RESULT_RECEIVER");
			if (receiver != null && receiver instanceof ResultReceiver) {
				((ResultReceiver) receiver).send(CONNECTION_TIMEOUT_CODE, 
								buildErrorBundle("{\"client_error\": \"connection_timeout\"}", intent));
			}
		} else {
			super.onHandleWork(intent);
		}
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand : " + intent);
		if (intent == null) {
			stopSelf();
			// With no intent there is nothing to run, so the service stops itself and asks not to
			// be restarted.
			return START_NOT_STICKY;
		}

		if (!AppUtils.isNetworkAvailable()) {
			Parcelable receiver = intent.getParcelableExtra("novoda.lib.httpservice.extra.RESULT_RECEIVER");
			if (receiver != null && receiver instanceof ResultReceiver) {
				((ResultReceiver) receiver).send(CONNECTION_TIMEOUT_CODE, 
								buildErrorBundle("{\"client_error\": \"connection_timeout\"}", intent));
		
			}
			// Offline requests never reach the superclass, and START_NOT_STICKY keeps the system
			// from recreating the service for them if it is killed.
			return START_NOT_STICKY;
		} else {
			return super.onStartCommand(intent, flags, startId);
		}
	}
}
