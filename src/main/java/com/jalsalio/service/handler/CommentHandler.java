/*
 * Stores the comments of one referenced object. Before any insert, clearExisting deletes that
 * object's stored comments right away through the content resolver. Each response element is then
 * parsed and queued as an insert into the comment table, on the single batch that addBatches
 * supplies.
 */
package com.jalsalio.service.handler;

import android.content.ContentValues;

import java.util.ArrayList;

import org.codehaus.jackson.JsonNode;

import app.provider.PodioContract;

public class CommentHandler extends SyncRequestHandler {

    private String refType;
    private int refId;

    public CommentHandler(String refType, int refId) {
        super();
        this.refType = refType;
        this.refId = refId;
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
    protected void addOperations(JsonNode comment, int commentCount,
                                 OperationBatch batch) {
        final ContentValues values = converter.parseComment(comment);
        batch.insert(PodioContract.COMMENT_URI).withValues(values)
                .addOperation();
    }

    @Override
    protected void recordBatchStart(OperationBatch batch) {
    }

    @Override
    public void clearExisting(JsonNode response, OperationBatch batch) {
        // Deletion is skipped when the reference type is null or the id is zero or below, so such
        // a handler only adds rows.
        if ((refType != null) && (refId > 0)) {
            final String where = "ref_type=? AND ref_id=?";
            final String[] selectionArgs = {refType, Integer.toString(refId)};
            context.getContentResolver().delete(PodioContract.COMMENT_URI,
                    where, selectionArgs);
        }
    }

}
