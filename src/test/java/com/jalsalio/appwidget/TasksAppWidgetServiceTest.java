/*
 * Drives the widget service with a task-complete intent and checks two outcomes: a pending job is
 * queued to send the change, and the task row in the local content provider is updated at once.
 * The task is inserted through the content resolver first, and the assertions read that same row
 * back after TestApi.settle.
 */
package com.jalsalio.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.jalsalio.TestApi;
import com.jalsalio.rest.Podio;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class TasksAppWidgetServiceTest {

	@After
	public void tearDown() {
		TestApi.forgetApplication();
	}

	@Test
	public void completingATaskQueuesItsRequestAndMarksTheStoredTaskCompleted() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ContentValues task = new ContentValues();
		// Id 21 matches the last path segment of the URI sent to the service.
		task.put("_id", 21);
		task.put("text", "Review contract");
		task.put("completed", 0);
		// The group starts as overdue; completing the task must move it to today, which the query
		// below checks.
		task.put("group_value", "overdue");
		context.getContentResolver().insert(Podio.CONTENT_URI_TASK, task);

		ServiceController<TasksAppWidgetService> controller = Robolectric.buildService(TasksAppWidgetService.class).create();
		// startCommand(0, 1) delivers the intent with flags 0 and start id 1.
		controller.withIntent(new Intent("com.jalsalio.intent.action.APPWIDGET_TASK_COMPLETE", Uri.parse("content://com.jalsalio/task/21"))).startCommand(0, 1);
		TestApi.settle();

		JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		assertNotNull(shadowOf(jobs).getPendingJob(0x1002));
		Cursor stored = context.getContentResolver().query(Podio.CONTENT_URI_TASK, new String[] {"completed", "group_value"}, "_id=?", new String[] {"21"}, null);
		assertTrue(stored.moveToFirst());
		assertEquals(1, stored.getInt(0));
		assertEquals("today", stored.getString(1));
		stored.close();
		// The service has not stopped itself after handling this one command.
		assertFalse(shadowOf(controller.get()).isStoppedBySelf());
	}
}
