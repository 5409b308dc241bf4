package com.jalsalio.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import com.novoda.httpservice.HttpService;
import com.novoda.httpservice.provider.IntentWrapper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;

/**
 * Plays the HTTP service's part for requests the screens start: the next started request, and
 * an answer handed to its result receiver as the service hands it.
 */
final class ServiceAnswers {

	private ServiceAnswers() {
	}

	static Intent nextService() throws Exception {
		Intent started = null;
		for (int i = 0; i < 50 && started == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		return started;
	}

	static void answer(Intent request, int status, String json) throws Exception {
		Bundle result = new Bundle();
		result.putString(HttpService.EXTRA_RESULT, json);
		result.putParcelable(HttpService.EXTRA_REQUEST_INTENT, request);
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
		((ResultReceiver) request.getParcelableExtra(IntentWrapper.EXTRA_RESULT_RECEIVER)).send(status, result);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
