package com.jalsalio.application;

import com.jalsalio.auth.AccountSession;
import com.jalsalio.sdk.PodioApi;
import com.jalsalio.sdk.PodioSdk;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

/**
 * Drops what earlier tests' applications left in statics, sets the session up from the stored
 * account as the program does, then points the API client at the test server.
 */
public final class AppTestState {

	private AppTestState() {
	}

	public static void reset(MockWebServer server) throws Exception {
		release();
		AccountSession.getInstance();
		PodioApplication.restoreSession();
		PodioSdk.setup(RuntimeEnvironment.getApplication(), "http", server.getHostName() + ":" + server.getPort(), "app-id", "app-secret");
	}

	/**
	 * Leaves no application of this test listening for the next test's requests.
	 */
	public static void release() throws Exception {
		forgetSession();
		((List<?>) getStatic(PodioApi.class, "globalSessionListeners")).clear();
		((List<?>) getStatic(PodioApi.class, "globalErrorListeners")).clear();
	}

	/**
	 * The session singleton keeps the first test application's account manager.
	 */
	public static void forgetSession() throws Exception {
		setStatic(AccountSession.class, "instance", null);
	}

	private static Object getStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
