/*
 * Robolectric tests of the app's content provider under the com.jalsalio authority. A contact row
 * goes through insert, query, update and delete via the ContentResolver. getType maps URIs to
 * directory or item MIME types. Program intents must resolve to their activities using those
 * types. screenOf checks routing the way a device does: it asks the provider for the type before
 * matching intent filters.
 */
package com.jalsalio.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import com.jalsalio.activity.builders.ActivityIntentBuilder;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.sdk.domain.ObjectType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.provider.PodioContract;

@RunWith(RobolectricTestRunner.class)
public class PodioProviderTest {

	/**
	 * Name of the contact with this _id, or null when no row matches. The cursor is closed in
	 * finally, even when reading throws.
	 */
	private static String nameOf(ContentResolver resolver, long id) {
		Cursor cursor = resolver.query(PodioContract.CONTACT_URI, new String[]{"name"}, "_id=?", new String[]{String.valueOf(id)}, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	@Test
	public void contactRowIsInsertedQueriedUpdatedAndDeleted() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("_id", 7);
		values.put("name", "Ada");
		// Insert returns the row URI, whose id must be the _id given, 7.
		Uri row = resolver.insert(PodioContract.CONTACT_URI, values);
		assertEquals(7, ContentUris.parseId(row));
		assertEquals("Ada", nameOf(resolver, 7));

		values.put("name", "Grace");
		// Update reports exactly one changed row, because _id 7 is the only match, and the new
		// name is then read back.
		assertEquals(1, resolver.update(PodioContract.CONTACT_URI, values, "_id=?", new String[]{"7"}));
		assertEquals("Grace", nameOf(resolver, 7));

		assertEquals(1, resolver.delete(PodioContract.CONTACT_URI, "_id=?", new String[]{"7"}));
		assertNull(nameOf(resolver, 7));
	}

	@Test
	public void getTypeTellsItemsFromDirectories() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// A collection path with a trailing slash gives a dir type, and a numeric segment gives an
		// item type. The contact item maps to a profile type, a task list nested under item 3
		// still gives the task dir type, and an unknown path gives an empty string.
		assertEquals("vnd.android.cursor.dir/vnd.com.podio.contacts", resolver.getType(Uri.parse("content://com.jalsalio/contact/")));
		assertEquals("vnd.android.cursor.item/vnd.com.podio.profile", resolver.getType(Uri.parse("content://com.jalsalio/contact/5")));
		assertEquals("vnd.android.cursor.dir/vnd.com.podio.task", resolver.getType(Uri.parse("content://com.jalsalio/task/")));
		assertEquals("vnd.android.cursor.dir/vnd.com.podio.task", resolver.getType(Uri.parse("content://com.jalsalio/item/3/task/")));
		assertEquals("", resolver.getType(Uri.parse("content://com.jalsalio/unknown/")));
	}

	/** The screen that an intent of the program reaches, its type given by the provider as on a phone. */
	private static String screenOf(Intent intent) {
		Context app = RuntimeEnvironment.getApplication();
		intent.setDataAndType(intent.getData(), intent.resolveType(app));
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// Strips the package prefix so expected names read like activity.Space, which requires
		// every target to live under com.jalsalio. Returns null when no activity matches.
		return info == null ? null : info.activityInfo.name.substring("com.jalsalio.".length());
	}

	@Test
	public void contentIntentsOfTheProgramReachTheirScreens() throws Exception {
		// Several intents share a screen. For example, root, pick-space and add-to-dash all reach
		// activity.Space, while spaceViewIntent reaches activity.AddToDash.
		assertEquals("activity.Space", screenOf(ActivityIntents.rootIntent()));
		assertEquals("activity.Space", screenOf(ActivityIntents.pickSpaceIntent()));
		assertEquals("activity.Space", screenOf(ActivityIntents.addToDashIntent()));
		assertEquals("activity.Space", screenOf(ActivityIntentBuilder.buildSpaceIntent("Team", 4, true)));
		assertEquals("activity.AddToDash", screenOf(ActivityIntents.spaceViewIntent(4, "Team", true)));
		assertEquals("activity.SharedWithYou", screenOf(ActivityIntents.viewByIdIntent(1)));
		assertEquals("activity.Conversation", screenOf(ActivityIntents.dashboardIntent()));
		assertEquals("activity.Conversation", screenOf(ActivityIntents.dashboardItemIntent(5, false)));
		assertEquals("activity.Tasks", screenOf(ActivityIntentBuilder.buildTasksGlobalIntent()));
		assertEquals("activity.TaskItem", screenOf(ActivityIntents.referenceIntent(ObjectType.task, 5)));
		assertEquals("activity.AppItemAdd", screenOf(ActivityIntentBuilder.buildAppItemAddIntent(RuntimeEnvironment.getApplication(), 3)));
		assertEquals("activity.NotificationInbox", screenOf(ActivityIntentBuilder.buildNotificationInboxIntent()));
		assertEquals("activity.NotificationGroup", screenOf(ActivityIntentBuilder.buildNotificationGroupIntent("8")));
		// An app item by id and the fallback for an unsupported type both land on the stream
		// object screen.
		assertEquals("mvvm.stream.detail.StreamObjectActivity", screenOf(ActivityIntentBuilder.buildAppItemIntent(5L)));
		assertEquals("mvvm.stream.detail.StreamObjectActivity", screenOf(ActivityIntentBuilder.buildTypeIdActivityNotSupportedIntentFallback("status", 5)));
	}
}
