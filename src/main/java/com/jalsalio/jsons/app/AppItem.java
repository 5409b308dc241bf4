/*
 * Builds the JSON body for an item: a root object holding a "fields" array and, when the given
 * file values are both edited and enabled, a "file_ids" array. Callers add Field objects one at a
 * time and then read the text with getBody. Equality and hashing both compare that serialized
 * text.
 */
package com.jalsalio.jsons.app;

import com.jalsalio.pojos.appfields.FileValues;
import com.jalsalio.utils.PNovodaLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppItem {

    // Always create a new "fields" object when created

    private final JSONObject item;
    private final JSONArray fields;

    public AppItem(FileValues files) {
        item = new JSONObject();
        fields = new JSONArray();

        try {
            // The array is stored by reference, so fields appended later by addField still appear
            // in the serialized body.
            item.put("fields", fields);
            if (files.edited && files.enabled)
                item.put("file_ids", files.getJSONArrayObject());
        } catch (JSONException e) {
            PNovodaLog.e("Failed to created json " + e);
        }
    }

    public void addField(Field field) {
        fields.put(field.getJSONObject());
    }

    public String getBody() {
        return item.toString();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || !(other instanceof AppItem))
            return false;

        final AppItem that = (AppItem) other;

        String thisBody = getBody();
        String thatBody = that.getBody();

        //equality for possible null bodies
        return (this == that || ((thisBody == null && thatBody == null) ||
                (thisBody != null && thisBody.equals(thatBody))));
    }

    @Override
    public int hashCode() {
        String body = getBody();
        return body != null ? body.hashCode() : 0;
    }
}
