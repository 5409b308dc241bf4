/*
 * Inserts one contact row per element, keyed by its profile_id and holding its user_id.
 */
package com.jalsalio.service.handler;

import java.util.ArrayList;

import org.codehaus.jackson.JsonNode;

import app.provider.PodioContract;

public class UserProfileHandler extends SyncRequestHandler {

    @Override
    public ArrayList<OperationBatch> addBatches(
            ArrayList<OperationBatch> batches) {
        batches.add(new OperationBatch(AUTHORITY));
        return batches;
    }

    @Override
    protected void addOperations(JsonNode response, int someNumber, OperationBatch batch) {
        // path returns a missing node instead of null. An absent user_id therefore gives empty
        // text, which withValue leaves out, and an absent profile_id gives 0.
        final String userId = response.path("user_id").asText();
        final int profileId = response.path("profile_id").asInt();

        batch.insert(PodioContract.CONTACT_URI)
            .withValue("_id", profileId)
            .withValue("user_id", userId)
            .withYieldAllowed(true).addOperation();
    }

    @Override
    protected void recordBatchStart(OperationBatch batch) {

    }


}
