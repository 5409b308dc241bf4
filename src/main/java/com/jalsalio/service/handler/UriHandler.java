/*
 * Caches a whole response as JSON text. clearExisting deletes the rows at the given URI and queues
 * an insert of the response into the grants table, under the id from the URI's last path segment.
 * addOperations queues nothing for the elements.
 */
package com.jalsalio.service.handler;

import android.content.ContentValues;
import android.net.Uri;

import java.util.ArrayList;

import org.codehaus.jackson.JsonNode;

import app.provider.PodioContract;

public class UriHandler extends SyncRequestHandler {

    private Uri uri;
    private long rowId;

    public UriHandler(Uri uri) {
        super();
        this.uri = uri;
        // The last path segment must be a number. Otherwise parsing throws and the handler is
        // never created.
        rowId = Long.parseLong(uri.getLastPathSegment());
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
        // Do nothing
    }

    @Override
    protected void recordBatchStart(OperationBatch batch) {

    }

    @Override
    public void clearExisting(JsonNode response, OperationBatch batch) {
        context.getContentResolver().delete(uri, null, null);
        ContentValues values = new ContentValues();
        values.put("_id", rowId);
        values.put("json", response.toString());
        batch.insert(PodioContract.GRANTS_URI).withValues(values)
                .addOperation();
    }

}
