package com.jalsalio.service.handler;

import android.content.ContentValues;

import java.util.ArrayList;

import org.codehaus.jackson.JsonNode;

import app.provider.PodioContract;

/**
 * Stores conversation events for a space; unless keepExisting is set, the space's stored events
 * are removed first.
 */
public class SpaceRecordHandler extends SyncRequestHandler {
    private int spaceId;
    private int keepExisting;

    public SpaceRecordHandler(int spaceId) {
        super();
        this.spaceId = spaceId;
        keepExisting = 0;
    }

    @Override
    public ArrayList<OperationBatch> addBatches(
            ArrayList<OperationBatch> batches) {
        OperationBatch batch = new OperationBatch();
        batch.setAuthority(AUTHORITY);
        batches.add(batch);
        return batches;
    }

    @Override
    protected void addOperations(JsonNode project, int projectCount,
                                 OperationBatch batch) {
        final ContentValues values = converter.parseConversationEvent(project, spaceId);
        batch.insert(PodioContract.CONVERSATION_EVENT_URI).withValues(values)
                .addOperation();
    }

    @Override
    protected void recordBatchStart(OperationBatch batch) {

    }

    @Override
    public void clearExisting(JsonNode project, OperationBatch batch) {
        if (keepExisting == 0) {
            String where = "conversation_id=?";
            String[] selectionArgs = new String[] { Integer.toString(spaceId) };
            context.getContentResolver().delete(
                    PodioContract.CONVERSATION_EVENT_URI, where, selectionArgs);
        }
    }

    /**
     * Do not remove existing entries from the database.
     *
     * @param keepExisting non zero integer if it is required to keep the existing entries.
     */
    public void setKeepExisting(int keepExisting) {
        this.keepExisting = keepExisting;
    }


}
