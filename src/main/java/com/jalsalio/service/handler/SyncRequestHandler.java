/*
 * Base for handlers that turn a parsed JSON response into content provider writes. A caller gets
 * batches from addBatches and passes them, with the response, to execute. For each batch, execute
 * calls clearExisting once. Then, for each element, it calls recordBatchStart, adds the element's
 * embedded comments and lets the subclass queue its own operations, applying the batch through the
 * content resolver. Deletions that run directly through the resolver take effect before any queued
 * insert.
 */
package com.jalsalio.service.handler;

import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;

import com.novoda.httpservice.SimpleRequestHandler;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.utils.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;

import com.jalsalio.service.parsers.JsonToDBParser;

import org.codehaus.jackson.JsonNode;

import app.provider.PodioContract;

public abstract class SyncRequestHandler extends SimpleRequestHandler {
    protected static final String DATE_FORMAT = "EEE d MMM HH:mm:ss z yyyy";
    protected static final String AUTHORITY = "com.jalsalio";

    protected final Context context = PodioApplication.getAppContext();
    protected final JsonToDBParser converter = new JsonToDBParser();

    private static final String COMMENTS_KEY = "comments";
    private static final String TYPE_KEY = "type";
    private static final String ID_KEY = "id";

    public abstract ArrayList<OperationBatch> addBatches(
            ArrayList<OperationBatch> batches);

    protected abstract void addOperations(JsonNode project, int projectCount,
            OperationBatch batch);

    protected abstract void recordBatchStart(OperationBatch batch);

    /**
     * Override this to clear out the table before adding anything.
     */
    public void clearExisting(JsonNode response, OperationBatch batch) {
        // Empty implementation
    }

    /**
     * Adds comments using a single batch of operations so that batch is not
     * reset.
     *
     * @param item  The JsonNode to extract comments from
     * @param batch The batch to add the comments to for inserting into the
     *              database
     */
    private void addComments(JsonNode item, OperationBatch batch) {
        if (item.has(COMMENTS_KEY)) {
            // Take type and id from the presence node if there is one,
            // otherwise from the item itself
            String type = null;
            String id = null;
            if (item.has("presence")) {
                type = item.get("presence").get("ref_type").asText();
                id = item.get("presence").get("ref_id").asText();
            } else {
                if (item.has(TYPE_KEY)) {
                    type = item.get(TYPE_KEY).asText();
                }
                if (item.has(ID_KEY)) {
                    id = item.get(ID_KEY).asText();
                }
            }
            // If both exist, we can delete any existing comments
            if (type != null & id != null) {
                final String where = "ref_type=? AND ref_id=?";
                final String[] selectionArgs = {type, id};
                context.getContentResolver().delete(PodioContract.COMMENT_URI,
                        where, selectionArgs);
            }
            final Iterator<JsonNode> commentsIterator = item.get(COMMENTS_KEY)
                    .getElements();
            while (commentsIterator.hasNext()) {
                final JsonNode node = commentsIterator.next();
                final ContentValues values = converter.parseComment(node);
                batch.insert(PodioContract.COMMENT_URI).withValues(values)
                        .addOperation();
            }
        }
    }

    public ContentProviderResult[] execute(JsonNode response,
                                           ArrayList<OperationBatch> batches) {

        // A null response returns null without touching any batch.
        if (response == null) {
            return null;
        }
        ContentProviderResult[] result = null;
        try {

            for (int batchIndex = 0; batchIndex < batches.size(); batchIndex++) {
                OperationBatch batch = batches.get(batchIndex);
                // override any clearing behaviour required
                clearExisting(response, batch);
                if (response.isArray()) {

                    final Iterator<JsonNode> iterator = response.getElements();
                    // i counts elements since the last apply. It is also passed to addOperations
                    // as the element's position within that group of up to 30.
                    int i = 0;


                    while (iterator.hasNext()) {
                        recordBatchStart(batch);
                        JsonNode node = iterator.next();
                        addComments(node, batch);
                        addOperations(node, i, batch);
                        i++;

                        // Apply the batch after every 30 elements
                        if (i / 30 == 1) {
                            context.getContentResolver().applyBatch(
                                    batch.getAuthority(), batch.getOperations());
                            batch.clearOperations();
                            i = 0;
                        }

                    }
                    // This apply runs even when nothing is queued, and only its result is kept.
                    // Results of the applies made every 30 elements are discarded.
                    result = context.getContentResolver().applyBatch(
                            batch.getAuthority(), batch.getOperations());


                } else {
                    // A single object is handled as one element and passed with position 1. An
                    // exception here is logged, and the loop moves on to the next batch.
                    try {
                        recordBatchStart(batch);
                        addComments(response, batch);
                        addOperations(response, 1, batch);
                        // Skipped when nothing was queued, which leaves the result null.
                        if (batch.getOperationCount() > 0) {
                            result = context.getContentResolver().applyBatch(
                                    batch.getAuthority(), batch.getOperations());
                        }
                    } catch (Exception e) {
                        DebugLog.d("Error parsing");
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            DebugLog.d("Error while pasing " + ex.toString());
            ex.printStackTrace();
        }

        // Holds the result of the last apply, or null. An exception in the array path ends
        // processing of all remaining batches, so it also leaves an earlier or null result.
        return result;

    }
}
