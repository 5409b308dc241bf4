/*
 * Base model for a field that may have no Field2 behind it: label, deletion, required state and
 * required icon each fall back to a default when the field or its settings are missing. Subclasses
 * supply the layout id, change tracking and the settings object. Views read the label, icon and
 * bottom margin during setup. Equality and hash code follow the wrapped Field2.
 */
package com.jalsalio.mvvm.item.field;

import com.jalsalio.R;
import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.sdk.domain.field.Field2;

import java.util.List;

/**
 * This class holds field data and is accessed by the field views to access
 * detailed information (if needed)
 */

public abstract class FieldViewModel<T> extends BasePresenter<T> {

    private Field2 fieldData;
    private boolean bottomMargin;

    public FieldViewModel(final Field2 item) {
        fieldData = item;
        bottomMargin = false;
    }

    public boolean isHiddenInCreateView() {
        return getFieldConfiguration().getIsHiddenCreateViewEdit();
    }

    /**
     * Integer ids that both view factories switch on to choose a view class; the values run from 0
     * to 22 with no gaps.
     */
    public static interface FieldTypeIds {

        public static final int TEXT_TYPE_HEADER = 0;
        public static final int TYPE_TEXT = 1;
        public static final int TYPE_PHONE_EMAIL = 2;
        public static final int TYPE_COMMENTS = 3;
        public static final int TYPE_NUMBER = 4;
        public static final int TYPE_DATE = 5;
        public static final int TYPE_MONEY = 6;
        public static final int TYPE_DURATION = 7;
        public static final int TYPE_CATEGORY = 8;
        public static final int TYPE_PROGRESS = 9;
        public static final int TYPE_LOCATION = 10;
        public static final int TYPE_LINK = 11;
        public static final int TYPE_CONTACT = 12;
        public static final int TYPE_RELATIONSHIP = 13;
        public static final int TYPE_RSVP = 14;
        public static final int TYPE_RELATED_ITEMS = 15;
        public static final int TYPE_IMAGE = 16;
        public static final int TYPE_FILE = 17;
        public static final int TYPE_ORGANISATION_TAG = 18;
        public static final int TYPE_LINKED_ACCOUNT_DATA = 19;
        public static final int TYPE_REMINDER_RECURRENCE = 20;
        public static final int TYPE_VOTING_FIVESTAR = 21;
        public static final int TYPE_VOTING_ANSWER = 22;
    }

    public abstract int getLayoutId();

    public String getLabel() {
        return hasField() ? fieldData.getLabel() : null;
    }

    public int getRequiredIconRes() {
        // Gives a resource id of 0 when the field is not required, and FieldBlockView passes that
        // on to clear the label's right-hand drawable.
        return isRequired() ? R.drawable.require : 0;
    }

    public boolean hasField() {
        return fieldData != null;
    }

    public boolean isDeleted() {
        return fieldData != null && fieldData.getStatus() == Field2.Status.deleted;
    }

    public boolean isValueSet() {
        // True when there is no field, when it has any value, or when its status is active; only a
        // present, non-active field with no values gives false.
        return fieldData == null || !fieldData.getValues().isEmpty() || fieldData.getStatus() == Field2.Status.active;
    }

    public boolean hasBottomMargin() {
        return bottomMargin;
    }

    public abstract boolean isChanged();

    public boolean isRequired() {
        Field2.FieldSettings settings = getFieldConfiguration();
        // False when the subclass returns no settings.
        return settings != null ? settings.isRequired() : false;
    }

    public void setBottomMargin(final boolean bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public String getDescription() {
        return null;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;

        FieldViewModel other = (FieldViewModel) obj;
        // Compares only the wrapped field data, so two models of the same class over equal Field2
        // objects are equal whatever their other state, such as the bottom margin.
        if (!fieldData.equals(other.fieldData)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return fieldData.hashCode();
    }

    protected abstract Field2.FieldSettings getFieldConfiguration();

    public String getExternalId() {
        return fieldData.getExternalId();
    }

    public List<Field2.FieldValue> getValues() {
        return fieldData.getValues();
    }
}
