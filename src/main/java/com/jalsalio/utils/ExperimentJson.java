/*
 * Moves experiment data between Bundles and org.json objects: it builds a bundle of every
 * experiment group's variations, widens string values to arrays, serialises bundles into an event
 * payload, and reads an experiments response back into a flat string bundle. Only String and
 * String[] bundle values survive the bundle conversions; other types are dropped.
 */
package com.jalsalio.utils;

import android.os.Bundle;

import com.jalsalio.experiment.ExperimentMetricsService;

import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ExperimentJson {

    /**
     * @return the Bundle of experiment test variations
     */
    public static Bundle experimentsBundle() {
        // One entry per ExperimentGroup constant, keyed by group.key with group.variations as the
        // value.
        Bundle experimentVars = new Bundle();
        for (ExperimentMetricsService.ExperimentGroup group : ExperimentMetricsService.ExperimentGroup.values()) {
            experimentVars.putStringArray(group.key, group.variations);
        }
        return experimentVars;
    }

    /**
     * @param stringBundle the string bundle
     * @return the String Array Bundle
     */
    public static Bundle toStringArrayBundle(Bundle stringBundle) {
        // A String value becomes a one-element array, so "a" becomes ["a"]; String[] values are
        // copied across, and any other type or null is left out. Null or empty input yields an
        // empty bundle.
        Bundle arrayBundle = new Bundle();
        String key = "";
        Object temp = null;
        if (stringBundle != null && stringBundle.size() > 0) {
            for (String k : stringBundle.keySet()) {
                key = k;
                temp = stringBundle.get(key);
                if (temp != null) {
                    if (temp instanceof String) {
                        arrayBundle.putStringArray(key, new String[] {stringBundle.getString(key)});
                    } else if (temp instanceof String[]) {
                        arrayBundle.putStringArray(key, stringBundle.getStringArray(key));
                    }
                }
            }
        }
        return arrayBundle;
    }

    public static JSONObject buildEventJson(String identifier,
            Bundle properties,
            Bundle experiments) {

        // identifier is written only when non-empty. A JSONException leaves the object with
        // whatever fields were put before it.
        JSONObject eventData = new JSONObject();
        try {
            if (identifier != null && identifier.length() > 0) {
                eventData.put("identifier", identifier);
            }
            eventData.put("locale", Locale.getDefault().toString());
            eventData.put("timezone", TimeZone.getDefault().getID());
            eventData.put("properties", bundleToJson(properties));
            eventData.put("experiments", bundleToJson(experiments));
        } catch (JSONException e) {
        }

        return eventData;
    }

    /**
     * @param stringBundle the string bundle
     * @return the String JSONObject
     */
    private static JSONObject bundleToJson(Bundle stringBundle) {
        // Strings are stored directly and String arrays become a JSONArray; other types are
        // skipped. A failing put drops just that key.
        JSONObject bundleJSON = new JSONObject();
        String key = "";
        Object temp = null;
        if (stringBundle != null && stringBundle.size() > 0) {
            for (String k : stringBundle.keySet()) {
                key = k;
                temp = stringBundle.get(key);
                if (temp != null) {
                    try {
                        if (temp instanceof String) {
                            bundleJSON.put(key, stringBundle.getString(key));
                        } else if (temp instanceof String[]) {
                            String[] valueArray = stringBundle.getStringArray(key);
                            JSONArray valueJsonArray = new JSONArray();
                            for (String value : valueArray) {
                                valueJsonArray.put(value);
                            }
                            bundleJSON.put(key, valueJsonArray);
                        }
                    } catch (JSONException e) {

                    }
                }
            }
        }
        return bundleJSON;
    }

    /**
     * @param response containing the JSON
     * @return the String Bundle
     */
    public static final Bundle parseExperimentsBundle(String response) {
        // Reads identifier, defaulting to "", and copies each member of the "experiments" object
        // as a string, so {"identifier":"u1","experiments":{"x":"a"}} yields identifier=u1 and
        // x=a; optString renders non-string members in their string form. Null or empty input
        // returns an empty bundle.
        Bundle data = new Bundle();
        if (response != null && response.length() > 0) {
            try {
                JSONObject json = new JSONObject(response);
                data.putString("identifier", json.optString("identifier", ""));

                JSONObject experiments =  json.optJSONObject("experiments");
                // A missing "experiments" object makes optJSONObject return null, and then
                // no experiment values are read.
                Iterator<String> keys =  experiments != null ? experiments.keys() : new JSONObject().keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = experiments.optString(key);
                    if (value != null) {
                        data.putString(key, value);
                    }
                }
            } catch (JSONException jsonE) {
                // Malformed JSON gives an empty bundle rather than a partial one.
                data.clear();
            }
        }
        return data;
    }
}
