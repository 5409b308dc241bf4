/*
 * Holds a single-pick state field: its option texts, the TextViews that show them, and the picked
 * text, where an empty string means nothing is picked. A required field with options starts with
 * its first option picked and marked edited, and the first view added is shown selected to match.
 * getJSONArrayObject turns the pick into a value array, and handelsRequired reports whether a
 * required field has a pick.
 */
package com.jalsalio.pojos.appfields;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.utils.PNovodaLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StateValues extends DefaultValues {

    public List<String> optionTexts;
    public transient LinearLayout block;
    public transient List<TextView> views;
    public String pickedState;

    public StateValues(Context ctx, int resId, boolean required, String title, String description,
                       List<String> states, int id) {
        super(ctx, resId, required, title, description, id);

        this.optionTexts = states;
        this.views = new ArrayList<>();
        this.pickedState = "";

        // An empty states list leaves pickedState empty even when the field is required, so
        // handelsRequired then returns false.
        if (required && !states.isEmpty()) {
            pickedState = states.get(0);

            // The required state is default set as state
            edited = true;
        }
    }

    public void addView(TextView v) {
        if (views.isEmpty() && required) {
            // Set first view to selected and the rest to unselected if required
            v.setSelected(true);
        } else {
            v.setSelected(false);
        }
        views.add(v);
    }

    public void unpickAllCategories() {
        // The loop runs over optionTexts, so one view must have been added for each option before
        // this is called.
        for (int i = 0; i < optionTexts.size(); i++) {
            views.get(i).setSelected(false);
        }
        pickedState = "";
    }

    @Override
    public JSONArray getJSONArrayObject() {
        final JSONArray ret = new JSONArray();

        // For example, pickedState "Open" yields [{"value":"Open"}], while an empty pick yields an
        // empty array.
        if (pickedState.length() > 0) {
            try {
                final String theState = pickedState;
                JSONObject value = new JSONObject();
                value.put("value", theState);
                ret.put(value);
            } catch (JSONException e) {
                PNovodaLog.e("Failed to created json " + e);
            }
        }

        return ret;
    }

    @Override
    public void saveFromViews() {

    }

    @Override
    public void clearViews() {
        if (views != null) {
            views.clear();
        }
    }

    @Override
    public boolean handelsRequired() {
        return !required || pickedState.length() > 0;
    }
}
