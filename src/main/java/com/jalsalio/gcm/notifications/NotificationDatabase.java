/*
 * Keeps pending push messages grouped by notification type in a MultiValueMap and mirrors every
 * change into a content provider table. The constructor loads all stored rows into the map,
 * decoding any saved avatar. The overridden add, putAll, removeAll and removeValue update the map
 * first, then insert or delete the matching rows.
 */
package com.jalsalio.gcm.notifications;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalsalio.utils.MultiValueMap;

import app.provider.PodioContract;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class NotificationDatabase extends MultiValueMap<NotificationType, NotificationMessage> {
    private ContentResolver resolver;

    private String ID_SELECTION = "_id =?";
    /**
     * Reused by deleteMessage, which overwrites its single slot on each call.
     */
    private String[] selectionArgs = new String[1];

    public NotificationDatabase(Context context) {
        resolver = context.getContentResolver();

        Cursor c = resolver.query(
                PodioContract.PushNotificationsState.CONTENT_URI,
                null,
                null,
                null,
                null);

        // moveToFirst is false for an empty table, leaving the map empty.
        if (c.moveToFirst()) {
            do {
                final int rawType = c.getInt(c.getColumnIndex("supported_type"));
                final NotificationType type = NotificationType.fromValue(rawType);
                long id = c.getLong(c.getColumnIndex("_id"));
                String text = c.getString(c.getColumnIndex("content_text"));
                String username = c.getString(c.getColumnIndex("invoking_username"));
                long contextId = c.getLong(c.getColumnIndex("context_id"));
                byte[] byteArray = c.getBlob(c.getColumnIndex("avatar_image"));
                Bitmap avatar = null;
                // The avatar column is only written when a message had an avatar, so it may be
                // null here.
                if (byteArray != null) {
                    avatar = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                }
                NotificationMessage message = new NotificationMessage(id, type, text, username, contextId, avatar);

                // Calls the superclass add because these rows already exist in the provider; this
                // class's add would insert them again.
                super.add(type, message);
            } while (c.moveToNext());
        }

        c.close();
    }

    private void insertMessage(NotificationMessage message) {
        resolver.insert(
                PodioContract.PushNotificationsState.CONTENT_URI,
                toContentValues(message));
    }

    private ContentValues toContentValues(NotificationMessage message) {
        ContentValues values = new ContentValues();

        // The message id is written as the row id, the same column deleteMessage matches on.
        values.put("_id", message.getMessageId());
        values.put("supported_type", message.getType().getValue());
        values.put("content_text", message.getAlert());
        values.put("invoking_username", message.getUsername());
        values.put("context_id", message.getContextId());
        values.put("timestamp", System.currentTimeMillis());

        Bitmap avatar = message.getAvatar();
        if (avatar != null) {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 0 is ignored.
            avatar.compress(Bitmap.CompressFormat.PNG, 0, outStream);
            values.put("avatar_image", outStream.toByteArray());
        }

        return values;
    }

    private void deleteByType(NotificationType type) {
        // The type's int value, as text, is the selection argument matched against supported_type.
        String[] args = {type.getValue() + ""};
        resolver.delete(
                PodioContract.PushNotificationsState.CONTENT_URI,
                "supported_type =?",
                args);
    }

    private void deleteMessage(NotificationMessage message) {
        selectionArgs[0] = message.getIdString();
        resolver.delete(
                PodioContract.PushNotificationsState.CONTENT_URI,
                ID_SELECTION,
                selectionArgs);
    }

    @Override
    public int add(NotificationType key, NotificationMessage value) {
        int result = super.add(key, value);
        // When the map returns -1, no row is inserted.
        if (result != -1) {
            insertMessage(value);
        }
        return result;
    }

    @Override
    public int putAll(NotificationType key, List<NotificationMessage> values) {
        // Clears the key's existing map entries and provider rows first, so the new list replaces
        // them rather than adding to them.
        removeAll(key);

        int result = super.putAll(key, values);

        if (result != -1) {
            for (NotificationMessage message : values) {
                insertMessage(message);
            }
        }

        return result;
    }

    @Override
    public List<NotificationMessage> removeAll(NotificationType key) {
        List<NotificationMessage> result = super.removeAll(key);
        // Rows of that type are deleted even when the map held nothing for the key.
        deleteByType(key);
        return result;
    }

    @Override
    public NotificationMessage removeValue(NotificationType key, NotificationMessage value) {
        NotificationMessage result = super.removeValue(key, value);

        // Only a value the map actually removed has its row deleted.
        if (result != null)
            deleteMessage(result);

        return result;
    }
}
