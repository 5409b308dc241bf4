/*
 * Builds one title line from a date field's values by running each through DateFieldModel's
 * loading and formatting and joining the results with commas.
 */
package com.jalsalio.mvvm.item.field.date;

import android.text.TextUtils;

import com.jalsalio.mvvm.item.field.FieldTitled;
import com.jalsalio.sdk.domain.field.DateFieldData;

import java.util.ArrayList;
import java.util.List;


public class DateFieldSummary extends DateFieldModel implements FieldTitled {

    DateFieldData field;

    public DateFieldSummary(DateFieldData field) {
        super(field);
        this.field = field;
    }

    /**
     * For each value from getTo, adds it to the field, reloads the parts from value 0 and takes
     * the display text.
     */
    @Override
    public String getTitle() {
        List<String> values = new ArrayList<>();
        for (DateFieldData.DateFieldValue value : field.getTo()) {
            field.addValue(value);
            loadValue();
            values.add(getDisplayValue());
        }
        return TextUtils.join(", ", values);
    }

}
