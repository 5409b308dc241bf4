/*
 * Keeps GcmMessage lists grouped by notification type in memory and mirrors each change into the
 * push-notification-state content provider table. The constructor reloads every stored row into
 * the map. The overridden add, put, remove and removeValue update the base map first, then insert
 * or delete the matching rows so memory and table stay in step.
 */
package com.jalsalio.gcm.notifications;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalsalio.rest.Podio;
import com.jalsalio.utils.MultiListHashMap;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class CachedGcmMultiListHashMap extends
		MultiListHashMap<SupportedPodioPushNotifications, GcmMessage> {
	/**
	 * Shared selection for deleting a single row by notification id; removeFromCache fills
	 * whereParams[0] before each delete.
	 */
	private String where = "_id =?";
	private String[] whereParams = new String[1];
	private ContentResolver resolver;

	/**
	 * Reads every cached row back into a GcmMessage using the same column names getContentValues
	 * writes; a null avatar blob leaves the bitmap null.
	 */
	public CachedGcmMultiListHashMap(Context context) {
		this.resolver = context.getContentResolver();

		Cursor c = this.resolver.query(
				Podio.CONTENT_URI_PUSH_NOTIFICATIONS_STATE, null, null,
				null, null);

		if (c.moveToFirst()) {
			do {
				SupportedPodioPushNotifications key = SupportedPodioPushNotifications
						.getType(c.getInt(c
								.getColumnIndex("supported_type")));
				long id = c.getLong(c
						.getColumnIndex("_id"));
				String contentText = c.getString(c
						.getColumnIndex("content_text"));
				String invokingUserName = c.getString(c
						.getColumnIndex("invoking_username"));
				String contextId = c.getString(c
						.getColumnIndex("context_id"));

				Bitmap avatarImage = null;
				byte[] blob = c
						.getBlob(c
								.getColumnIndex("avatar_image"));

				if (blob != null) {
					avatarImage = BitmapFactory.decodeByteArray(blob, 0,
							blob.length);
				}

				GcmMessage value = new GcmMessage(id, key, contentText,
						invokingUserName, contextId, avatarImage);

				// Calls the base add directly, because this class's add would insert the row that
				// was just read back into the table again.
				super.add(key, value);

			} while (c.moveToNext());
		}

	}

	@Override
	public int add(SupportedPodioPushNotifications key, GcmMessage value) {
		int newSize = super.add(key, value);

		// A result of -1 is treated as "nothing added", so a table row is written only when the
		// base map accepted the value.
		if (newSize != -1) {
			addToCache(value);
		}

		return newSize;
	}

	private void addToCache(GcmMessage value) {

		resolver.insert(Podio.CONTENT_URI_PUSH_NOTIFICATIONS_STATE,
				getContentValues(value));
	}

	/**
	 * Maps a message to the columns the constructor reads back, with the notification id as _id.
	 */
	private ContentValues getContentValues(GcmMessage message) {
		ContentValues cv = new ContentValues();

		cv.put("_id", message.getPodioNotificationId());

		cv.put("supported_type", message.getType().getID());
		cv.put("content_text", message.getContentText());
		cv.put("invoking_username",
				message.getInvokingUserName());
		cv.put("context_id", message.getContextId());

		Bitmap bitmap = message.getInvokingUserAvatarBitmap();
		// With no avatar the column is left unset, so on reload the blob is null and the bitmap
		// stays null.
		if (bitmap != null) {
			ByteArrayOutputStream blob = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 0/* ignored for PNG */,
					blob);
			cv.put("avatar_image", blob.toByteArray());
		}

		return cv;
	}

	@Override
	public int put(SupportedPodioPushNotifications key, List<GcmMessage> values) {
				
		// This is the overridden remove, so it clears both the in-memory list and all table rows
		// of this type; without it the old rows would survive next to the new list.
		remove(key);
		
		int newSize = super.put(key, values);

		if (newSize != -1) {
			for (GcmMessage value : values) {
				addToCache(value);
			}
		}

		return newSize;
	}
	
	@Override
	public List<GcmMessage> remove(SupportedPodioPushNotifications key) {
		List<GcmMessage> removedObjects = super.remove(key);
		
		removeAllFromCache(key);
		
		return removedObjects;
	}

	/**
	 * Deletes by type rather than by id; an int id such as 3 becomes the selection argument "3".
	 */
	private void removeAllFromCache(SupportedPodioPushNotifications key) {
		String where = "supported_type =?";
		String[] whereParams = { key.getID() + "" };
		resolver.delete(Podio.CONTENT_URI_PUSH_NOTIFICATIONS_STATE,
				where, whereParams);
	}
	
	private void removeFromCache(GcmMessage objectToRemove) {
		whereParams[0] = objectToRemove.getPodioNotificationIdString();
		resolver.delete(
				Podio.CONTENT_URI_PUSH_NOTIFICATIONS_STATE, where,
				whereParams);
	}

	@Override
	public GcmMessage removeValue(SupportedPodioPushNotifications key,
			GcmMessage value) {
		GcmMessage removedObject = super.removeValue(key, value);

		// A null result means the value was not in the map, so there is no row to delete.
		if (removedObject != null) {
			removeFromCache(removedObject);
		}

		return removedObject;
	}

}
