package com.jalsalio.jsons;

import com.jalsalio.JsonConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON body for a reference search: target, text, limit and optional target_params.
 */
public class ReferenceSearch extends JsonConstants {

    private static final String TARGET = "target";
    private static final String TARGET_PARAMS = "target_params";
    private static final String NOT_ITEM_IDS = "not_item_ids";

    public interface TARGETS {
        public static final String GLOBAL_NAV = "global_nav";
        public static final String ITEM_TAGS = "item_tags";
        public static final String ITEM_FIELD = "item_field";
        public static final String ITEM_CREATED_BY = "item_created_by";
        public static final String ITEM_CREATED_VIA = "item_created_via";
        public static final String TASK_REFERENCE = "task_reference";
        public static final String TASK_RESPONSIBLE = "task_responsible";
        public static final String ALERT = "alert";
        public static final String GRANT = "grant";
        public static final String CONVERSATION = "conversation";
        public static final String CONVERSATION_PRESENCE = "conversation_presence";
    }

    private JSONObject mReferenceSearchJson;

    /**
     * Generate basic reference search with a target search and text body
     *
     * @param target the target, one of {@link TARGETS}
     * @param text the search text
     * @param limit the max amount of search results
     */
    public ReferenceSearch(String target, String text, int limit) {
        mReferenceSearchJson = new JSONObject();

        try {
            mReferenceSearchJson.put(TARGET, target);
            mReferenceSearchJson.put("text", text);
            mReferenceSearchJson.put("limit", limit);

        } catch (JSONException e) {
            // Nothing todo - all keys are unchangeable and wont ever throw an error
        }
    }

    /**
     * The id of the field we are referencing
     * Endpoints: Reference (item_field)
     *
     * @param fieldId which field to reference search on
     * @param notItemIds item ids to leave out of the results
     */
    public void putItemFieldTargetParams(int fieldId, int[] notItemIds) {
        JSONObject targetParamsJson = new JSONObject();
        try {
            targetParamsJson.put("field_id", fieldId);

            JSONArray notItemIdsJsonArray = new JSONArray();
            for (int notItemId : notItemIds) {
                notItemIdsJsonArray.put(notItemId);
            }
            targetParamsJson.put(NOT_ITEM_IDS, notItemIdsJsonArray);

            mReferenceSearchJson.put(TARGET_PARAMS, targetParamsJson);
        } catch (JSONException e) {
            // Nothing todo - all keys are unchangeable and wont ever throw an error
        }
    }

    /**
     * Overwrites target_params as well; calling it after putItemFieldTargetParams drops the field
     * and excluded ids.
     */
    public void putAppTargetParams(int appId) {
        JSONObject targetParamsJson = new JSONObject();
        try {
            targetParamsJson.put("app_id", appId);
            mReferenceSearchJson.put(TARGET_PARAMS, targetParamsJson);
        } catch (JSONException e) {
            // Nothing todo - all keys are unchangeable and wont ever throw an error
        }
    }

    /**
     * Serialises the current state; call after all put methods.
     */
    public String getReferenceSearchBody() {
        return mReferenceSearchJson.toString();
    }

}
