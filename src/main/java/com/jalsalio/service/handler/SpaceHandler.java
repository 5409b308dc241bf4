/*
 * Refreshes the app dashboard of one space. clearExisting always deletes every stored row whose
 * space_id matches, with no flag to skip it. Each response element is then parsed with a running
 * index and queued as an insert on one batch.
 */
package com.jalsalio.service.handler;

import android.content.ContentValues;

import java.util.ArrayList;

import org.codehaus.jackson.JsonNode;

import app.provider.PodioContract;

public class SpaceHandler extends SyncRequestHandler {
    /**
     * Counts parsed elements over the handler's whole life and is never reset. A second execute
     * therefore continues from where the first stopped, for example from 30 after thirty elements.
     */
    private int index;
    private long spaceId;

    public SpaceHandler(long spaceId) {
        super();
        this.spaceId = spaceId;
        index = 0;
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
        final ContentValues values = converter.parseDashboardApps(project, index);
        index++;
        batch.insert(PodioContract.APPS_DASHBOARD_URI).withValues(values)
                .addOperation();
    }

    @Override
    protected void recordBatchStart(OperationBatch batch) {

    }

    @Override
    public void clearExisting(JsonNode project, OperationBatch batch) {
        final String where = "space_id=?";
        final String[] selectionArgs = {Long.toString(spaceId)};
        context.getContentResolver().delete(PodioContract.APPS_DASHBOARD_URI,
                where, selectionArgs);
    }
}
