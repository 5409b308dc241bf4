/*
 * Robolectric tests that every task intent reaches the task screen and that the screen shows the
 * title loaded from GET /task/<id>. setUp answers only task 11. A test that opens task 12
 * therefore sees the request go out while the title stays empty. Routing is checked with the
 * package manager after each intent's MIME type has been resolved.
 */
package com.jalsalio.mvvm.tasks.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.TestApi;
import com.jalsalio.activity.TaskItem;
import com.jalsalio.activity.builders.ActivityIntents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {

	private TestApi api;

	@Before
	public void setUp() throws Exception {
		// The trailing space ends the path in the key, so the answer matches task 11 and not ids
		// such as 110.
		api = new TestApi()
				.answer("GET /task/11 ", "{\"task_id\": 11, \"text\": \"Call Bob\", \"status\": \"active\", \"responsible\": {\"user_id\": 7, \"name\": \"Ann\"}, \"comments\": []}")
				.pointApp();
	}

	@After
	public void tearDown() throws Exception {
		api.close();
	}

	/**
	 * Text of the title view, which stays empty when no task was loaded.
	 */
	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void taskScreenLoadsAndShowsTheTask() throws Exception {
		Activity activity = Robolectric.buildActivity(TaskActivity.class, ActivityIntents.taskIntent(11, true)).setup().get();
		TestApi.settle();

		assertNotNull(api.first("GET /task/11 "));
		assertEquals("Call Bob", title(activity));
	}

	@Test
	public void addAndEditIntentsOpenTheTaskScreenAndEditLoadsItsTask() throws Exception {
		for (Intent intent : new Intent[] {ActivityIntents.taskAddIntent(), ActivityIntents.taskAddRefIntent("item", 7, "Deal"), ActivityIntents.taskEditIntent(11, 0)}) {
			// resolveType asks the content provider for the data's MIME type. Setting it
			// explicitly lets resolveActivity match intent filters that name a type.
			intent.setDataAndType(intent.getData(), intent.resolveType(RuntimeEnvironment.getApplication()));
			// Each of the add, add-with-reference and edit intents must resolve to TaskActivity.
			assertEquals(TaskActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
		}
		Activity activity = Robolectric.buildActivity(TaskActivity.class, ActivityIntents.taskEditIntent(11, 0)).setup().get();
		TestApi.settle();

		assertEquals("Call Bob", title(activity));
	}

	@Test
	public void taskItemTakesTheIdFromItsDataUri() throws Exception {
		// TaskItem gets only a data URI carrying id 11 and must load that task from it.
		Activity activity = Robolectric.buildActivity(TaskItem.class, ActivityIntents.taskItemIntent(RuntimeEnvironment.getApplication(), 11)).setup().get();
		TestApi.settle();

		assertEquals("Call Bob", title(activity));
	}

	@Test
	public void missingTaskLeavesTheScreenEmpty() throws Exception {
		Activity activity = Robolectric.buildActivity(TaskActivity.class, ActivityIntents.taskIntent(12, true)).setup().get();
		TestApi.settle();

		assertNotNull(api.first("GET /task/12 "));
		// Task 12 has no answer, so the request is sent but the title stays empty.
		assertEquals("", title(activity));
	}
}
