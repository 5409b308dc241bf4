/*
 * Keeps a record's phone numbers for editing, with one PhoneItem per stored value. createItem maps
 * the selected type index to a PhoneType, then adds the new value to the domain field and the row
 * list. removeItem drops it from both.
 */
package com.jalsalio.mvvm.item.field.phone_and_email;

import android.util.SparseArray;

import com.jalsalio.R;
import com.jalsalio.sdk.domain.field.Field2;
import com.jalsalio.sdk.domain.field.PhoneFieldValues;
import com.jalsalio.sdk.domain.field.PhoneFieldValues.PhoneType;
import com.jalsalio.sdk.domain.field.PhoneFieldValues.PhoneValue;

public class PhoneField extends PhoneEmailField {

    private final PhoneFieldValues fieldDomain;
    private SparseArray<PhoneType> typeLabels;
    private Field2.FieldSettings configuration;

    public PhoneField(PhoneFieldValues field) {
        super(field);
        this.fieldDomain = field;
        this.configuration = field.getConfiguration();
        loadValues(field);
        initTypeLabels();
    }

    private void loadValues(PhoneFieldValues field) {
        for (int i = 0; i < field.valuesCount(); i++) {
            PhoneValue value = field.getValue(i);
            // Loads through addItemInternal, so the field starts out unchanged.
            super.addItemInternal(new PhoneItem(value));
        }
    }

    /**
     * Must follow the order of getTypeLabels. For example, index 4, the fifth name (work fax),
     * maps to PhoneType.work_fax.
     */
    private void initTypeLabels() {
        typeLabels = new SparseArray<PhoneType>();
        typeLabels.put(0, PhoneFieldValues.PhoneType.mobile);
        typeLabels.put(1, PhoneFieldValues.PhoneType.work);
        typeLabels.put(2, PhoneFieldValues.PhoneType.home);
        typeLabels.put(3, PhoneFieldValues.PhoneType.main);
        typeLabels.put(4, PhoneFieldValues.PhoneType.work_fax);
        typeLabels.put(5, PhoneFieldValues.PhoneType.private_fax);
        typeLabels.put(6, PhoneFieldValues.PhoneType.other);
    }

    @Override
    public ContactItem createItem() {
        // Uses the typed note as the number. An index missing from the SparseArray yields a null
        // type.
        PhoneItem item = new PhoneItem(typeLabels.get(getSelectedType()), getNote());
        fieldDomain.addValue(item.getPhoneValue());
        return super.addAndMark(item);
    }

    @Override
    protected int[] getTypeLabels() {
        return new int[]{
                R.string.mobile, R.string.work, R.string.home, R.string.main, R.string.work_fax,
                R.string.private_fax, R.string.other,
        };
    }

    @Override
    public int getMaxLength() {
        // EmailFieldView turns this into a 50-character length filter on the value box.
        return 50;
    }

    @Override
    public int getHintResource() {
        return R.string.type_in_your_phone_number;
    }

    @Override
    protected void removeItem(ContactItem item) {
        // Casts the item, so every item in this field must be a PhoneItem.
        fieldDomain.removeValue(((PhoneItem) item).getPhoneValue());
        super.removeItem(item);
    }

    @Override
    protected Field2.FieldSettings getFieldConfiguration() {
        return configuration;
    }
}
