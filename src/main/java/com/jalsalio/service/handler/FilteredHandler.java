/*
 * Refreshes stored conversations for one filter. clearExisting deletes the conversations that
 * match the filter, unless setKeepExisting was given a non-zero value. addOperations then queues
 * each response element as a conversation insert on one batch. setKeepExisting must be called
 * before execute to have any effect, because the deletion runs at the start of each batch.
 */
package com.jalsalio.service.handler;

import android.content.ContentValues;

import java.util.ArrayList;

import org.codehaus.jackson.JsonNode;

import app.provider.PodioContract;

public class FilteredHandler extends SyncRequestHandler {

    private int keepExisting;
    private int filterType;

    /**
     * @param filterType which conversations to clear before inserting:
     *                   1 for starred, 2 for unread, any other non-negative
     *                   value for all of them
     */
    public FilteredHandler(int filterType) {
        super();
        this.filterType = filterType;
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
        final ContentValues values = converter.parseConversation(project);
        batch.insert(PodioContract.CONVERSATION_URI).withValues(values)
                .addOperation();
    }

    @Override
    protected void recordBatchStart(OperationBatch batch) {

    }

    @Override
    public void clearExisting(JsonNode project, OperationBatch batch) {
        if (keepExisting == 0) {
            // A negative filter type deletes nothing. For example, -1 leaves the table untouched,
            // while 3 falls through to the default case.
            if (filterType >= 0) {
                // Simply delete all the entries with the relevant filtertype
                String where = null;
                String[] selectionArgs = null;
                // If the type is applicable, then use that to delete the
                // entries
                switch (filterType) {
                    case 1:
                        where = "starred=?";
                        // Only rows whose starred column equals the argument 1 are removed, and
                        // unread rows that are not starred stay in place.
                        selectionArgs = new String[]{"1"};
                        break;
                    case 2:
                        where = "unread=?";
                        selectionArgs = new String[]{"1"};
                        break;
                    // Here where and selectionArgs stay null, so the delete call carries no row
                    // filter at all for the conversation table.
                    default:
                        break;
                }

                context.getContentResolver().delete(
                        PodioContract.CONVERSATION_URI, where, selectionArgs);
            }
        }
    }

    public void setKeepExisting(int keepExisting) {
        this.keepExisting = keepExisting;
    }


}
