/*
 * One email address row. It wraps an EmailValue, and when launched it opens a send intent
 * addressed to that value. The record's comment contacts are added as CC or BCC where the field
 * configuration allows. Equality and hash come from the wrapped EmailValue alone.
 */
package com.jalsalio.mvvm.item.field.phone_and_email;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.sdk.domain.Item.CommentContact;
import com.jalsalio.sdk.domain.field.EmailFieldValues;
import com.jalsalio.sdk.domain.field.EmailFieldValues.EmailFieldConfig;
import com.jalsalio.sdk.domain.field.EmailFieldValues.EmailType;
import com.jalsalio.sdk.domain.field.EmailFieldValues.EmailValue;

public class EmailItem implements ContactItem {

    private EmailFieldValues.EmailFieldConfig configuration;
    private EmailValue value;

    private CommentContact ccContact;
    private CommentContact bccContact;

    public EmailItem(EmailFieldConfig configuration, EmailValue value, CommentContact ccContact,
                     CommentContact bccContact) {
        this.configuration = configuration;
        this.value = value;
        this.ccContact = ccContact;
        this.bccContact = bccContact;
    }

    /**
     * Leaves both contacts null, so launch adds no CC or BCC for items built here.
     */
    public EmailItem(EmailFieldConfig configuration, EmailType type, String value) {
        this.configuration = configuration;
        this.value = new EmailValue(type, value);
    }

    /**
     * Returns null unless BCC is enabled and a contact exists. Otherwise it formats the contact as
     * "Name <mail>".
     */
    private String buildBcc() {
        String bcc = null;

        if (configuration.isIncludeInBcc() && bccContact != null) {
            bcc = bccContact.getName() + " <" + bccContact.getMail() + ">";
        }

        return bcc;
    }

    /**
     * Follows the same rule as buildBcc, using the CC flag and the CC contact.
     */
    private String buildCc() {
        String cc = null;

        if (configuration.isIncludeInCc() && ccContact != null) {
            cc = ccContact.getName() + " <" + ccContact.getMail() + ">";
        }

        return cc;
    }

    @Override
    public void launch(Context context) {
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type targets email apps rather than every app that accepts text.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{getValue()});

        String bcc = buildBcc();
        if (bcc != null) {
            i.putExtra(Intent.EXTRA_BCC, new String[]{bcc});
        }

        String cc = buildCc();
        if (cc != null) {
            i.putExtra(Intent.EXTRA_CC, new String[]{cc});
        }

        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, R.string.you_dont_have_an_app_to_handle_this_action, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public String getValue() {
        return value.getValue();
    }

    @Override
    public String getLabel() {
        // Any type other than work or home falls to the default label.
        switch (value.getType()) {
            case work:
                return PodioApplication.getAppContext().getString(R.string.work);
            case home:
                return PodioApplication.getAppContext().getString(R.string.home);
            default:
                return PodioApplication.getAppContext().getString(R.string.other);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (o instanceof PhoneItem) {
            return false;
        }
        EmailItem other = (EmailItem) o;
        // Compares only the wrapped values, so two items with equal values are equal whatever
        // their contacts.
        return value.equals(other.value);
    }

    public EmailValue getEmailValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // Matches equals, which uses only the value.
        return value.hashCode();
    }
}
