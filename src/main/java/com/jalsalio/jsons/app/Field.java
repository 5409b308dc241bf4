/*
 * Wraps the JSON object for one item field, keyed by "field_id", which AppItem appends to its
 * fields array.
 */
package com.jalsalio.jsons.app;

import com.jalsalio.utils.PNovodaLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Field {

    private final JSONObject field;

    public Field(int fieldId) {
        field = new JSONObject();
        try {
            field.put("field_id", fieldId);
        } catch (JSONException e) {
            PNovodaLog.e("Failed to created json " + e);
        }
    }

    public void addValues(JSONArray arr) {
        try {
            // A second call replaces the earlier "values" array rather than adding to it.
            field.put("values", arr);
        } catch (JSONException e) {
            PNovodaLog.e("Failed to created json " + e);
        }
    }

    public String getObject() {
        return field.toString();
    }

    /**
     * Returns the live object, so later addValues calls still change what an AppItem already
     * holds.
     */
    public JSONObject getJSONObject() {
        return field;
    }
}
