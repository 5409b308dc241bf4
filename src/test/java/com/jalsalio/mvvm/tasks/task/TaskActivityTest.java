package com.jalsalio.mvvm.tasks.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.activity.TaskItem;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.testing.RoutedApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {

	private RoutedApiServer api;

	@Before
	public void setUp() throws Exception {
		api = new RoutedApiServer()
				.answer("GET /task/11 ", "{\"task_id\": 11, \"text\": \"Call Bob\", \"status\": \"active\", \"responsible\": {\"user_id\": 7, \"name\": \"Ann\"}, \"comments\": []}")
				.start();
	}

	@After
	public void tearDown() throws Exception {
		api.shutdown();
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void taskScreenLoadsAndShowsTheTask() throws Exception {
		Activity activity = Robolectric.buildActivity(TaskActivity.class, ActivityIntents.taskIntent(11, true)).setup().get();
		RoutedApiServer.settle();

		assertTrue(api.received("GET /task/11 "));
		assertEquals("Call Bob", title(activity));
	}

	@Test
	public void taskItemTakesTheIdFromItsDataUri() throws Exception {
		Activity activity = Robolectric.buildActivity(TaskItem.class, ActivityIntents.taskItemIntent(RuntimeEnvironment.getApplication(), 11)).setup().get();
		RoutedApiServer.settle();

		assertEquals("Call Bob", title(activity));
	}

	@Test
	public void missingTaskLeavesTheScreenEmpty() throws Exception {
		Activity activity = Robolectric.buildActivity(TaskActivity.class, ActivityIntents.taskIntent(12, true)).setup().get();
		RoutedApiServer.settle();

		assertTrue(api.received("GET /task/12 "));
		assertEquals("", title(activity));
	}
}
