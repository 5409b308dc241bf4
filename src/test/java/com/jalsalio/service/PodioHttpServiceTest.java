/*
 * Drives the HTTP service against a local MockWebServer and collects its replies through a
 * ResultReceiver into a queue. A request finds the server either through an intent extra holding a
 * per-request base URL, or through AppConfig's custom base URL; tearDown clears the latter because
 * it outlives the test. Tests either start the service through Robolectric's startCommand or call
 * onHandleWork directly. They block on takeRequest and poll with five-second limits, so a request
 * that never happens fails instead of hanging.
 */
package com.jalsalio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.jalsalio.TestApi;
import com.jalsalio.jsons.PagedSearchJson;
import com.jalsalio.pojos.UploadingFile;
import com.jalsalio.utils.FileUtils;

import app.config.AppConfig;
import com.novoda.httpservice.provider.IntentWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class PodioHttpServiceTest {

	private MockWebServer server;
	private Application app;
	/**
	 * Each entry holds the result code and bundle given to the receiver. Four slots is more than
	 * any test uses, and add throws if the queue is full.
	 */
	private final BlockingQueue<Object[]> results = new ArrayBlockingQueue<Object[]>(4);
	/**
	 * With a null Handler, onReceiveResult runs on the sending thread instead of being posted to a
	 * looper, so results reach the queue without idling the main looper.
	 */
	private final ResultReceiver receiver = new ResultReceiver(null) {
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			results.add(new Object[]{resultCode, resultData});
		}
	};

	@Before
	public void setUp() throws Exception {
		server = new MockWebServer();
		server.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
		AppConfig.setCustomBaseUrl(null);
	}

	/**
	 * Starting the intent through the app makes Robolectric record it without running the service.
	 * The recorded intent is then fetched and gets the mock server as its base URL.
	 */
	private Intent sendSearch(String query) {
		PagedSearchJson search = new PagedSearchJson(query, 20, 0);
		app.startService(ApiIntents.SearchIntents.searchAll(search, receiver));
		Intent sent = shadowOf(app).getNextStartedService();
		sent.putExtra(IntentWrapper.EXTRA_CUSTOM_BASE_URL, server.url("/").toString());
		return sent;
	}

	@Test
	public void searchRequestReachesServiceAndAnswersReceiver() throws Exception {
		server.enqueue(new MockResponse().setBody("{\"results\": []}"));
		Intent sent = sendSearch("budget");

		// Checks that the built intent resolves to PodioHttpService before the service is run with
		// it.
		ResolveInfo target = app.getPackageManager().resolveService(sent, 0);
		assertEquals(PodioHttpService.class.getName(), target.serviceInfo.name);

		Robolectric.buildService(PodioHttpService.class, sent).create().startCommand(0, 1);
		RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
		// The search goes to /search/v2/ with the query as a URL parameter.
		assertTrue(request.getPath(), request.getPath().startsWith("/search/v2/?"));
		assertTrue(request.getPath(), request.getPath().contains("query=budget"));
		Object[] result = results.poll(5, TimeUnit.SECONDS);
		// The receiver gets the HTTP status as the result code and the raw body under the result
		// key.
		assertEquals(200, result[0]);
		assertEquals("{\"results\": []}", ((Bundle) result[1]).getString("result"));
	}

	@Test
	public void offlineRequestIsAnsweredWithTimeoutAndNotSent() throws Exception {
		Intent sent = sendSearch("budget");
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

		Robolectric.buildService(PodioHttpService.class, sent).create().startCommand(0, 1);
		Object[] result = results.poll(5, TimeUnit.SECONDS);
		assertEquals(PodioHttpService.CONNECTION_TIMEOUT_CODE, result[0]);
		assertEquals(0, server.getRequestCount());
	}

	@Test
	public void enqueuedRequestIsSentToTheCustomBaseUrl() throws Exception {
		server.enqueue(new MockResponse().setBody("{}"));
		// This intent carries no base URL extra, so the request can only reach the server through
		// AppConfig's custom URL.
		AppConfig.setCustomBaseUrl(server.url("/").toString());
		Intent post = ApiIntents.ExperimentIntents.postCombinedExperiment("{\"e\": 1}", receiver);

		Robolectric.buildService(PodioHttpService.class).create().get().onHandleWork(post);
		RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
		assertEquals("POST", request.getMethod());
		assertEquals("{\"e\": 1}", request.getBody().readUtf8());
		assertEquals(200, results.poll(5, TimeUnit.SECONDS)[0]);
	}

	@Test
	public void fileUploadSendsTheFileAsAMultipartForm() throws Exception {
		server.enqueue(new MockResponse().setBody("{\"file_id\": 9}"));
		File file = new File(app.getCacheDir(), "notes.txt");
		Files.write(file.toPath(), "meeting notes".getBytes("UTF-8"));
		UploadingFile uploading = new UploadingFile(file.getPath());
		uploading.fileName = "notes.txt";
		FileUtils.uploadFile(app, 0, uploading, false);
		Intent sent = shadowOf(app).getNextStartedService();
		sent.putExtra(IntentWrapper.EXTRA_CUSTOM_BASE_URL, server.url("/").toString());

		Robolectric.buildService(PodioHttpService.class).create().get().onHandleWork(sent);
		RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
		assertEquals("POST /file/v2/ HTTP/1.1", request.getRequestLine());
		assertTrue(request.getHeader("Content-Type"), request.getHeader("Content-Type").startsWith("multipart/form-data; boundary="));
		String body = request.getBody().readUtf8();
		assertTrue(body, body.contains("name=\"filename\"\r\n\r\nnotes.txt\r\n"));
		assertTrue(body, body.contains("name=\"source\"; filename=\"notes.txt\"\r\nContent-Type: application/octet-stream\r\n\r\nmeeting notes\r\n"));
		// The file id from the response is checked only after settling, not right after the
		// request.
		TestApi.settle();
		assertEquals(9, uploading.mFileId);
	}
}
