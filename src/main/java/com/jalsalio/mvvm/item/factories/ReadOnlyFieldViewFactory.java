/*
 * A second FieldViewFactory that maps the same FieldTypeIds to a different set of view classes
 * than FieldViewFactoryImpl, many of which take the fragment manager or the item host. Both
 * dependencies are stored at construction and handed to the views that take them. There are no
 * cases for the header, comments, related items or voting ids, so those return null here.
 */
package com.jalsalio.mvvm.item.factories;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.jalsalio.mvvm.ActivityHost;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.mvvm.item.field.category.CategoryDialogView;
import com.jalsalio.mvvm.item.field.contact.ReferenceContactFieldView;
import com.jalsalio.mvvm.item.field.date.DateRangeFieldView;
import com.jalsalio.mvvm.item.field.duration.DurationEditView;
import com.jalsalio.mvvm.item.field.file.FileAdderField;
import com.jalsalio.mvvm.item.field.image.ImageFieldAdderView;
import com.jalsalio.mvvm.item.field.link.LinkFieldAdderView;
import com.jalsalio.mvvm.item.field.linked_account_data.LinkedAccountFieldView;
import com.jalsalio.mvvm.item.field.location.LocationFieldView;
import com.jalsalio.mvvm.item.field.money.MoneyEditView;
import com.jalsalio.mvvm.item.field.number.NumberFieldEditView;
import com.jalsalio.mvvm.item.field.organisation_tag.OrganisationTagEditView;
import com.jalsalio.mvvm.item.field.phone_and_email.EmailFieldView;
import com.jalsalio.mvvm.item.field.progress.ProgressEditFieldView;
import com.jalsalio.mvvm.item.field.reminder_recurrence.ReminderRecurrenceField;
import com.jalsalio.mvvm.item.field.relationship.ReferenceFieldView;
import com.jalsalio.mvvm.item.field.text.TextFieldView;

public class ReadOnlyFieldViewFactory implements FieldViewFactory {

    /**
     * Passed to the contact, relationship, RSVP, date, money, category, email, organisation tag,
     * linked account and reminder views.
     */
    private FragmentManager fragmentManager;
    /**
     * Passed together with the fragment manager to the contact, relationship and RSVP views, and
     * alone to the image and file adders.
     */
    private ActivityHost itemContext;

    /**
     * The argument order is fragment manager then host, while FieldViewFactoryImpl takes the host
     * first.
     */
    public ReadOnlyFieldViewFactory(final FragmentManager fragmentManager, final ActivityHost itemContext) {
        this.fragmentManager = fragmentManager;
        this.itemContext = itemContext;
    }

    @Override
    public FieldBlockView createFieldView(final Context context, final int type) {
        FieldBlockView field = null;
        switch (type) {
            // Shared ids mean the same model type can be shown with different views; for example
            // TYPE_NUMBER (4) gives NumberFieldEditView here but NumberFieldView in
            // FieldViewFactoryImpl.
            case FieldViewModel.FieldTypeIds.TYPE_TEXT:
                field = new TextFieldView(context);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_CONTACT:
                field = new ReferenceContactFieldView(context, this.fragmentManager, this.itemContext);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_RELATIONSHIP:
                field = new ReferenceFieldView(context, this.fragmentManager, this.itemContext);
                break;
            // RSVP reuses the contact view class with the same arguments, so the two ids produce
            // identical views in this factory.
            case FieldViewModel.FieldTypeIds.TYPE_RSVP:
                field = new ReferenceContactFieldView(context, this.fragmentManager, this.itemContext);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_DATE:
                field = new DateRangeFieldView(context, this.fragmentManager);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_LINK:
                field = new LinkFieldAdderView(context);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_MONEY:
                field = new MoneyEditView(context, this.fragmentManager);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_DURATION:
                field = new DurationEditView(context);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_NUMBER:
                field = new NumberFieldEditView(context);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_PROGRESS:
                field = new ProgressEditFieldView(context);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_CATEGORY:
                field = new CategoryDialogView(context, this.fragmentManager);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_LOCATION:
                field = new LocationFieldView(context);
                break;
            // The phone and email id gives EmailFieldView here, while FieldViewFactoryImpl gives
            // PhoneFieldView for the same id.
            case FieldViewModel.FieldTypeIds.TYPE_PHONE_EMAIL:
                field = new EmailFieldView(context, this.fragmentManager);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_IMAGE:
                field = new ImageFieldAdderView(context, this.itemContext);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_FILE:
                field = new FileAdderField(context, this.itemContext);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_ORGANISATION_TAG:
                field = new OrganisationTagEditView(context, this.fragmentManager);
                break;
            // Linked account data and reminder recurrence build the same classes with the same
            // arguments as in FieldViewFactoryImpl.
            case FieldViewModel.FieldTypeIds.TYPE_LINKED_ACCOUNT_DATA:
                field = new LinkedAccountFieldView(context, this.fragmentManager);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_REMINDER_RECURRENCE:
                field = new ReminderRecurrenceField(context, this.fragmentManager);
                break;
        }


        // Null for an unmatched id, such as TEXT_TYPE_HEADER (0) or TYPE_VOTING_ANSWER (22).
        return field;
    }
}
