package com.jalsalio.activity;

import android.view.View;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * The screen tests' API server and view text, for tests in other packages.
 */
public class ApiServerAccess {

	private final ApiServer server;

	public ApiServerAccess() throws Exception {
		server = new ApiServer();
	}

	public ApiServerAccess answer(String methodAndPathPrefix, String body) {
		server.answer(methodAndPathPrefix, body);
		return this;
	}

	public RecordedRequest sent(String methodAndPathPrefix) {
		return server.sent(methodAndPathPrefix);
	}

	public String lines() {
		StringBuilder out = new StringBuilder();
		for (RecordedRequest request : server.requests) {
			out.append(request.getMethod()).append(' ').append(request.getPath()).append('\n');
		}
		return out.toString();
	}

	public void stop() throws Exception {
		server.stop();
	}

	public static void settle() {
		ApiServer.settle();
	}

	public static String text(View view) {
		return SpaceTest.text(view);
	}
}
