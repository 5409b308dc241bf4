/*
 * Refreshes the stored tasks of the current user. clearExisting deletes the tasks that match the
 * filter type, limited to one space when the task type is 1. Each response element is then queued
 * as a task insert tagged with the task type. recordBatchStart saves the operation count before
 * the element's comments are added, so addOperations can tell the parser how many comment inserts
 * that element produced. setFilterType and setKeepExisting must be called before execute. With the
 * default filter type of -1, nothing is deleted.
 */
package com.jalsalio.service.handler;

import android.content.ContentValues;

import com.jalsalio.auth.AccountSession;

import java.util.ArrayList;

import org.codehaus.jackson.JsonNode;

import app.provider.PodioContract;

public class TaskHandler extends SyncRequestHandler {

    private final int spaceId;
    private final int taskType;
    private int filterType;
    private int keepExisting;
    /**
     * Read from the account session when the handler is built, so it reflects the user signed in
     * at that moment.
     */
    private final String userId;
    private int previousCount;

    public TaskHandler(int taskType) {
        this (taskType, 0);
    }
    
    public TaskHandler(int taskType, int spaceId) {
        super();
        this.taskType = taskType;
        this.spaceId = spaceId;
        userId = AccountSession.getInstance().getUserId();
        filterType = -1;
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
    protected void addOperations(JsonNode task, int taskCount,
                                 OperationBatch batch) {
        // Number of operations already added for this element, e.g. its comments
        int count = batch.getOperationCount();
        // For example, a count of 4 before the element and 7 now passes 3. recordBatchStart runs
        // again for each element, so this stays correct after execute clears the batch every 30
        // elements.
        final ContentValues values = converter.parseTasks(task,
                (count - previousCount));
        values.put("task_type", taskType);
        batch.insert(PodioContract.TASK_URI).withValues(values)
                .addOperation();
    }

    @Override
    protected void recordBatchStart(OperationBatch batch) {
        previousCount = batch.getOperationCount();
    }

    @Override
    public void clearExisting(JsonNode project, OperationBatch batch) {
        if (filterType >= 0) {
            if (keepExisting == 0) {
                String where = null;
                String[] selectionArgs = null;
                // Appended to each where clause. This is why each case builds a third selection
                // argument holding the space id when the task type is 1.
                String space_clause = "";
                // Task type 1 restricts the tasks to one space
                if (taskType == 1) {
                    space_clause = " AND space_id=?";
                }
                switch (filterType) {
                    // Filter 5 selects rows with completed 0 that the user created and that are
                    // assigned to someone else. Filter 4 selects rows with completed 1 assigned to
                    // the user. Any other non-negative value selects rows with completed 0
                    // assigned to the user.
                    case 5:
                        where = "completed=? AND created_by_id<>responsible_user_id AND created_by_id=?"
                                + space_clause;
                        selectionArgs = new String[]{"0", userId};
                        if (taskType == 1) {
                            selectionArgs = new String[]{"0", userId,
                                    String.valueOf(spaceId)};
                        }
                        break;
                    case 4:
                        where = "completed=? AND responsible_user_id=?" + space_clause;
                        selectionArgs = new String[]{"1", userId};
                        if (taskType == 1) {
                            selectionArgs = new String[]{"1", userId,
                                    String.valueOf(spaceId)};
                        }
                        break;
                    default:
                        where = "completed=? AND responsible_user_id=?" + space_clause;
                        selectionArgs = new String[]{"0", userId};
                        if (taskType == 1) {
                            selectionArgs = new String[]{"0", userId,
                                    String.valueOf(spaceId)};
                        }
                        break;
                }
                context.getContentResolver()
                        .delete(PodioContract.TASK_URI, where, selectionArgs);
            }
        }

    }

    public void setKeepExisting(int keepExisting) {
        this.keepExisting = keepExisting;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }
}
