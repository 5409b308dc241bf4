/*
 * Checks, under Robolectric, that the application leaves two repeating alarms registered at start
 * and that the receiver turns only the data clean-up alarm into a scheduled job. alarmFor scans
 * the shadow alarm manager for the alarm whose saved intent carries a given action. jobs fetches
 * the job scheduler, and the pending job with id CLEAN_UP_JOB is the outcome the tests observe.
 * TestApi.forgetApplication runs after every test.
 */
package com.jalsalio.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import com.jalsalio.TestApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

	@After
	public void tearDown() {
		TestApi.forgetApplication();
	}

	/**
	 * Job id the clean-up is expected to be scheduled under; the tests only check whether a
	 * pending job with this id exists.
	 */
	private static final int CLEAN_UP_JOB = 0x1001;

	/**
	 * Returns the first scheduled alarm whose PendingIntent wraps an intent with exactly this
	 * action, or null when none matches, so absence can be asserted with assertNull.
	 */
	private static ShadowAlarmManager.ScheduledAlarm alarmFor(String action) {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		return null;
	}

	private static JobScheduler jobs() {
		return (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
	}

	@Test
	public void dailyCleanUpAlarmSetAtStartEnqueuesTheCleanUpWhenItFires() throws Exception {
		ShadowAlarmManager.ScheduledAlarm cleanUp = alarmFor("com.jalsalio.application.action.ALARM.DATA_CLEANUP");
		assertNotNull(cleanUp);
		assertEquals(AlarmManager.RTC, cleanUp.getType());
		// Repeats every 24 × 60 × 60 × 1000 = 86,400,000 ms, one day, on the wall-clock RTC type.
		assertEquals(24L * 60 * 60 * 1000, cleanUp.getIntervalMs());
		assertNotNull(alarmFor("com.jalsalio.application.action.ALARM.EXPERIMENTS"));
		// No clean-up job is pending before the alarm fires, so the later non-null check shows the
		// broadcast caused it.
		assertNull(shadowOf(jobs()).getPendingJob(CLEAN_UP_JOB));

		// Sending the PendingIntent posts the broadcast; idling the main looper delivers it to the
		// receiver before the job is checked.
		cleanUp.operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		assertNotNull(shadowOf(jobs()).getPendingJob(CLEAN_UP_JOB));
	}

	@Test
	public void broadcastsWithoutAKnownActionStartNothing() {
		Context context = RuntimeEnvironment.getApplication();
		// Three inputs that must not schedule the job: an explicit intent with no action, an
		// action other than the clean-up one, and a null intent; an exception from any of them
		// would fail the test.
		new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class));
		new AlarmReceiver().onReceive(context, new Intent("com.jalsalio.intent.action.INITIATE_ALARM"));
		new AlarmReceiver().onReceive(context, null);

		assertNull(shadowOf(jobs()).getPendingJob(CLEAN_UP_JOB));
	}
}
