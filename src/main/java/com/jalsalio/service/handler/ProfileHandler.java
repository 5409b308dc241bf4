/*
 * Replaces stored contacts with the profiles in a response. For each profile, the existing contact
 * row with that profile id is deleted at once. A fresh insert carrying the content type, plus the
 * space id when the type is 1, is then queued on the single batch.
 */
package com.jalsalio.service.handler;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import java.util.ArrayList;

import org.codehaus.jackson.JsonNode;

import app.provider.PodioContract;

public class ProfileHandler extends SyncRequestHandler {

    private final int spaceId;
    private int contentType;

    public ProfileHandler(int spaceId, int contentType) {
        super();
        this.spaceId = spaceId;
        this.contentType = contentType;
    }

    private void upsertProfile(JsonNode profile, OperationBatch batch) {

        final ContentValues values = converter.parseContact(profile);
        values.put("content_type", contentType);
        // Content type 1 means the profile belongs to a space
        if (contentType == 1) {
            values.put("space_id", spaceId);
        }

        final ContentResolver contentResolver = context.getContentResolver();
        final Uri contactsUri = PodioContract.CONTACT_URI;
        // The delete runs immediately while the insert waits until the batch is applied, so the
        // old row is gone before the new one is written. The profile must have a profile_id field,
        // because get returns null when it is absent.
        contentResolver.delete(contactsUri, "_id=?",
                new String[]{String.valueOf(profile.get("profile_id")
                        .asInt())});

        batch.insert(contactsUri).withValues(values).addOperation();
    }
    
    @Override
    public ArrayList<OperationBatch> addBatches(
            ArrayList<OperationBatch> batches) {
        batches.add(new OperationBatch(AUTHORITY));
        return batches;
    }

    @Override
    protected void addOperations(JsonNode profile, int count, OperationBatch batch) {
        upsertProfile(profile, batch);
    }

    @Override
    protected void recordBatchStart(OperationBatch batch) {
        
    }

}
