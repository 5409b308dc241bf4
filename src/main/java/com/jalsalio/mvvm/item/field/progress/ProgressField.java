/*
 * Wraps ProgressFieldData as a view model whose progress is its first stored value, read by both
 * progress views and written by the editable one, with a changed flag that only setProgress sets.
 */
package com.jalsalio.mvvm.item.field.progress;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.sdk.domain.field.Field2;
import com.jalsalio.sdk.domain.field.ProgressFieldData;

public class ProgressField extends FieldViewModel<Void> {
    private ProgressFieldData fieldData2;
    private boolean changed;

    public ProgressField(ProgressFieldData fieldData) {
        super(fieldData);
        this.fieldData2 = fieldData;
    }

    @Override
    public boolean isChanged() {
        return changed;
    }

    public String getPercentText() {
        if (fieldData2.valuesCount() > 0) {
            int progress = fieldData2.getValue(0).getValue();
            // The number_percent string resource formats the first value; a field with no values
            // yields the empty string.
            return PodioApplication.getAppContext().getString(R.string.number_percent, progress);
        }
        return "";
    }

    public int getProgress() {
        if (fieldData2.valuesCount() > 0) {
            return fieldData2.getValue(0).getValue();
        }
        // An unset field reads as 0, so a bound seek bar starts at its minimum.
        return 0;
    }

    public void clearValues() {
        fieldData2.clearValues();
    }

    public void setProgress(int progress) {
        // The flag stays true for the life of this object; clearValues does not reset it.
        changed = true;
        fieldData2.addValue(new ProgressFieldData.ProgressValue(progress));
    }

    public boolean hasValue() {
        return fieldData2.valuesCount() > 0;
    }

    @Override
    public int getLayoutId() {
        return FieldTypeIds.TYPE_PROGRESS;
    }

    @Override
    protected Field2.FieldSettings getFieldConfiguration() {
        return fieldData2.getConfiguration();
    }
}
