/*
 * Runs the clean-up job directly through onHandleWork on three contact rows: one four days old,
 * one an hour old, and one with no timestamp. Two rows are expected to remain, the recent one and
 * the one without a timestamp, so only a timestamp older than the limit gets a row removed.
 */
package com.jalsalio.service;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.provider.PodioContract;

@RunWith(RobolectricTestRunner.class)
public class DataCleanUpServiceTest {

	private static void insertContact(ContentResolver resolver, int id, Long timestamp) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("timestamp", timestamp);
		resolver.insert(PodioContract.CONTACT_URI, values);
	}

	@Test
	public void cleanUpRemovesOnlyRowsOlderThanThreeDays() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		long now = System.currentTimeMillis();
		// The L on the last factor makes the product long. 4 * 24 * 3600 is 345600, which still
		// fits in an int.
		insertContact(resolver, 1, now - 4 * 24 * 3600 * 1000L);
		insertContact(resolver, 2, now - 3600 * 1000L);
		insertContact(resolver, 3, null);

		Robolectric.buildService(DataCleanUpService.class).create().get().onHandleWork(new Intent());

		// Sorted by _id, so the first remaining row is the lowest surviving id, 2.
		Cursor left = resolver.query(PodioContract.CONTACT_URI, new String[]{"_id"}, null, null, "_id");
		try {
			assertEquals(2, left.getCount());
			left.moveToFirst();
			assertEquals(2, left.getInt(0));
		} finally {
			left.close();
		}
	}
}
