/*
 * Keeps a record's email values for editing. It builds one EmailItem per stored value and passes
 * the record's app and user comment contacts for CC and BCC. createItem maps the selected type
 * index to an EmailType, then adds the value to the domain field and the row list. removeItem
 * drops it from both.
 */
package com.jalsalio.mvvm.item.field.phone_and_email;

import android.util.SparseArray;

import com.jalsalio.R;
import com.jalsalio.sdk.domain.Item;
import com.jalsalio.sdk.domain.Item.CommentContact;
import com.jalsalio.sdk.domain.field.EmailFieldValues;
import com.jalsalio.sdk.domain.field.EmailFieldValues.EmailFieldConfig;
import com.jalsalio.sdk.domain.field.EmailFieldValues.EmailType;
import com.jalsalio.sdk.domain.field.EmailFieldValues.EmailValue;
import com.jalsalio.sdk.domain.field.Field2;

public class EmailField extends PhoneEmailField {

    private EmailFieldValues emailField;
    private EmailFieldConfig configuration;
    private SparseArray<EmailType> typeLabels;

    private CommentContact appContact;
    private CommentContact userContact;

    public EmailField(EmailFieldValues emailField, Item item) {
        super(emailField);
        this.emailField = emailField;
        configuration = emailField.getConfiguration();

        // With no record, both contacts stay null, so the loaded items add no CC or BCC.
        if (item != null) {
            appContact = item.getEmailItemCommentApp();
            userContact = item.getEmailItemCommentUser();
        }

        loadValues(emailField);
        initTypeLabels();
    }

    /**
     * Indexes must match the order of getTypeLabels. For example, index 1 is the second name,
     * home, and maps to EmailType.home.
     */
    private void initTypeLabels() {
        typeLabels = new SparseArray<EmailType>();
        typeLabels.put(0, EmailFieldValues.EmailType.work);
        typeLabels.put(1, EmailFieldValues.EmailType.home);
        typeLabels.put(2, EmailFieldValues.EmailType.other);
    }

    private void loadValues(EmailFieldValues emailField) {
        for (int i = 0; i < emailField.valuesCount(); i++) {
            EmailValue value = emailField.getValue(i);
            super.addItemInternal(new EmailItem(configuration, value, appContact, userContact));
        }
    }

    @Override
    public ContactItem createItem() {
        // Uses the typed note as the address. New items get no contacts, so their launch adds no
        // CC or BCC.
        ContactItem item = new EmailItem((EmailFieldConfig) getFieldConfiguration(), typeLabels.get(getSelectedType()), getNote());
        emailField.addValue(((EmailItem) item).getEmailValue());
        return super.addAndMark(item);
    }

    @Override
    protected int[] getTypeLabels() {
        return new int[]{R.string.work, R.string.home, R.string.other};
    }

    @Override
    public int getHintResource() {
        return R.string.type_in_your_email_address;
    }

    @Override
    public int getMaxLength() {
        // A negative value means no limit, because EmailFieldView adds a length filter only for
        // values of zero or more.
        return -1;
    }

    @Override
    protected void removeItem(ContactItem item) {
        // Casts the item, so every item in this field must be an EmailItem.
        emailField.removeValue(((EmailItem) item).getEmailValue());
        super.removeItem(item);
    }

    @Override
    protected Field2.FieldSettings getFieldConfiguration() {
        return configuration;
    }
}
