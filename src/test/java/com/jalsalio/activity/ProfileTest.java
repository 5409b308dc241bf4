/*
 * Verifies that tapping an avatar opens the profile screen for user 7: the intent must resolve to
 * Profile, and once the stubbed user lookup is answered, the title shows the name from that reply.
 */
package com.jalsalio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.TestApi;
import com.jalsalio.activity.builders.ActivityIntents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Test
	public void avatarTapShowsTheUsersProfile() throws Exception {
		TestApi api = new TestApi().answer("GET /contact/user/7", "{\"profile_id\": 3, \"user_id\": 7, \"name\": \"Ann Lee\"}");
		Intent tap = ActivityIntents.profileIntent(7, true, 0);
		assertEquals(Profile.class.getName(), DashboardTest.resolvedActivity(tap));

		ActivityController<Profile> controller = Robolectric.buildActivity(Profile.class, tap).create();
		// pointApp runs between create and start. serveAll then answers the queued requests, and
		// settle lets main-thread work finish before the title is read.
		api.pointApp();
		controller.start().postCreate(null).resume().visible();
		TestApi.serveAll(api.server);
		TestApi.settle();
		api.close();

		assertEquals("Ann Lee", ((TextView) controller.get().findViewById(R.id.title)).getText().toString());
	}
}
