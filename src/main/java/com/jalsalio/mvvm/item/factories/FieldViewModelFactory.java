/*
 * Turns a Field2 into the FieldViewModel subclass that matches its type, casting the field to the
 * sdk class each model expects. Calculation fields are routed by their configured return type to
 * the text, number or date models. Contact fields become either an RSVP model or a contact model,
 * depending on the item and compact mode. Voting state is handled separately by
 * createVotingViewModel, and types or return types without a case produce null.
 */
package com.jalsalio.mvvm.item.factories;

import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.mvvm.item.field.category.CategoryField;
import com.jalsalio.mvvm.item.field.contact.ContactFieldModel;
import com.jalsalio.mvvm.item.field.date.DateFieldModel;
import com.jalsalio.mvvm.item.field.duration.DurationField;
import com.jalsalio.mvvm.item.field.image.ImageFieldModel;
import com.jalsalio.mvvm.item.field.link.LinkFieldModel;
import com.jalsalio.mvvm.item.field.linked_account_data.LinkedAccountField;
import com.jalsalio.mvvm.item.field.location.LocationField;
import com.jalsalio.mvvm.item.field.money.MoneyField;
import com.jalsalio.mvvm.item.field.number.NumberField;
import com.jalsalio.mvvm.item.field.organisation_tag.OrganisationTagField;
import com.jalsalio.mvvm.item.field.phone_and_email.EmailField;
import com.jalsalio.mvvm.item.field.phone_and_email.PhoneField;
import com.jalsalio.mvvm.item.field.progress.ProgressField;
import com.jalsalio.mvvm.item.field.reminder_recurrence.ReminderRecurrenceModel;
import com.jalsalio.mvvm.item.field.relationship.ReferenceFieldModel;
import com.jalsalio.mvvm.item.field.rsvp.RsvpField;
import com.jalsalio.mvvm.item.field.text.TextFieldModel;
import com.jalsalio.mvvm.item.voting.viewmodels.PollVotingViewModel;
import com.jalsalio.mvvm.item.voting.viewmodels.RatingVotingViewModel;
import com.jalsalio.sdk.domain.AppInfo;
import com.jalsalio.sdk.domain.Item;
import com.jalsalio.sdk.domain.field.AppField;
import com.jalsalio.sdk.domain.field.CalculationField;
import com.jalsalio.sdk.domain.field.CategoryField2;
import com.jalsalio.sdk.domain.field.ContactField;
import com.jalsalio.sdk.domain.field.DateFieldData;
import com.jalsalio.sdk.domain.field.EmailFieldValues;
import com.jalsalio.sdk.domain.field.EmbedField;
import com.jalsalio.sdk.domain.field.Field2;
import com.jalsalio.sdk.domain.field.ImageField;
import com.jalsalio.sdk.domain.field.LocationFieldData;
import com.jalsalio.sdk.domain.field.MoneyFieldData;
import com.jalsalio.sdk.domain.field.NumberSdkField;
import com.jalsalio.sdk.domain.field.PhoneFieldValues;
import com.jalsalio.sdk.domain.field.PodioField;
import com.jalsalio.sdk.domain.field.ProgressFieldData;
import com.jalsalio.sdk.domain.field.ReminderRecurrenceData;
import com.jalsalio.sdk.domain.field.TagSdkField;
import com.jalsalio.sdk.domain.field.TextFieldData;
import com.jalsalio.sdk.domain.field.ValuesField;

import voting.VotingState;

public class FieldViewModelFactory {

    /**
     * appInfo, item and compactMode matter only for some types: item for email, contact and
     * reminder recurrence; appInfo for contact; compactMode for contact and linked account data.
     */
    public FieldViewModel createFieldViewModel(final AppInfo appInfo, final Field2 fieldData, final Item item, final boolean compactMode) {
        FieldViewModel viewModel = null;

        // The runtime class of fieldData must match the cast in its case, for example a money
        // field must be a MoneyFieldData, or ClassCastException is thrown.
        switch (fieldData.getType()) {
            case text:
                viewModel = new TextFieldModel((TextFieldData) fieldData);
                break;
            case number:
                viewModel = new NumberField((NumberSdkField) fieldData);
                break;
            case email:
                viewModel = new EmailField((EmailFieldValues) fieldData, item);
                break;
            case phone:
                viewModel = new PhoneField((PhoneFieldValues) fieldData);
                break;
            case app:
                viewModel = new ReferenceFieldModel((AppField) fieldData);
                break;
            case date:
                viewModel = new DateFieldModel((DateFieldData) fieldData);
                break;
            case location:
                viewModel = new LocationField((LocationFieldData) fieldData);
                break;
            case contact:
                viewModel = createContactField((ContactField) fieldData, appInfo, item, compactMode);
                break;
            case category:
                viewModel = new CategoryField((CategoryField2) fieldData);
                break;
            case calculation:
                viewModel = createCalculationField((CalculationField) fieldData);
                break;
            case embed:
                viewModel = new LinkFieldModel((EmbedField) fieldData);
                break;
            case image:
                viewModel = new ImageFieldModel((ImageField) fieldData);
                break;
            case tag:
                viewModel = new OrganisationTagField((TagSdkField) fieldData);
                break;
            case money:
                viewModel = new MoneyField((MoneyFieldData) fieldData);
                break;
            case progress:
                viewModel = new ProgressField((ProgressFieldData) fieldData);
                break;
            case duration:
                viewModel = new DurationField((PodioField) fieldData);
                break;
            case linked_account_data:
                viewModel = new LinkedAccountField((ValuesField) fieldData, compactMode);
                break;
            case reminder_recurrence:
                viewModel = new ReminderRecurrenceModel((ReminderRecurrenceData) fieldData, item);
                break;
        }

        // Null for any type not listed, so the caller must check it.
        return viewModel;
    }

    /**
     * Wraps the calculation field in a new text, number or date data object built from it, so the
     * resulting model reads the calculation through the same data class a plain field of that type
     * uses. Any other return type leaves null.
     */
    private FieldViewModel createCalculationField(CalculationField fieldData) {
        FieldViewModel viewModel = null;
        switch (fieldData.getConfiguration().getReturnType()) {
            case text:
                // Only the text case passes a second argument of true to its model; the number and
                // date models get the wrapped data alone.
                viewModel = new TextFieldModel(new TextFieldData(fieldData), true);
                break;
            case number:
                viewModel = new NumberField(new NumberSdkField(fieldData));
                break;
            case date:
                viewModel = new DateFieldModel(new DateFieldData(fieldData));
                break;
        }
        return viewModel;
    }

    /**
     * Picks RsvpField only when an item is given, compact mode is off, the item's app is a meeting
     * app and the field maps to meeting participants; every other combination falls through to
     * ContactFieldModel. For example, a participants field viewed in compact mode becomes a
     * ContactFieldModel.
     */
    private FieldViewModel createContactField(ContactField fieldData, final AppInfo appInfo, final Item item, final boolean compactMode) {
        FieldViewModel viewModel;
        // Checking item first keeps the item.getApplication() chain from running on a null item.
        if (item != null && !compactMode) {
            AppInfo.AppType type = item.getApplication().getConfiguration().getType();

            Field2.FieldSettings.MappingType mapping = fieldData.getConfiguration().getMapping();

            if (type == AppInfo.AppType.meeting && mapping == Field2.FieldSettings.MappingType.meeting_participants) {
                viewModel = new RsvpField(item, fieldData, item.getParticipants());
                return viewModel;
            }

        }
        // Without appInfo the space id is -1, which ContactFieldModel receives as is.
        long spaceId = appInfo != null ? appInfo.getSpaceId() : -1;
        viewModel = new ContactFieldModel(spaceId, fieldData);
        return viewModel;
    }

    /**
     * Unlike createFieldViewModel this takes no Field2; the kind of the voting inside votingState
     * alone decides the model, and kinds other than fivestar and answer return null.
     */
    public FieldViewModel createVotingViewModel(final VotingState votingState) {
        switch (votingState.getVoting().getKind()) {
            case fivestar:
                return new RatingVotingViewModel(votingState);
            case answer:
                return new PollVotingViewModel(votingState);
            default:
                return null;
        }
    }

}
