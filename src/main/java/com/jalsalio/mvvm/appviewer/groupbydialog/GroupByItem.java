/*
 * Wraps one Field2 as a group-by choice with a mutable checked flag. The name, field id and
 * category test all read straight from the wrapped field, so that field must not be null.
 */
package com.jalsalio.mvvm.appviewer.groupbydialog;

import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.sdk.domain.field.Field2;
import com.jalsalio.sdk.domain.field.Field2.FieldType;

public class GroupByItem extends BasePresenter<Void> {

    private Field2 field;
    /**
     * Starts false; GroupByViewModel sets it when this field is the current group-by.
     */
    private boolean checked;
    
    public GroupByItem(Field2 field) {
        this.field = field;
    }
    
    public String getName() {
        return this.field.getLabel();
    }
    
    public boolean isChecked() {
        return checked;
    }
    
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
    
    public Field2 getField() {
        return field;
    }
    
    public long getFieldId() {
        return field.getFieldId();
    }

    public boolean isCategory() {
        return field.getType() == FieldType.category;
    }

}
