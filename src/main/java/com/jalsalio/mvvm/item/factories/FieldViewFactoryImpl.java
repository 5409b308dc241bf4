/*
 * Maps the integer ids in FieldViewModel.FieldTypeIds to concrete FieldBlockView subclasses,
 * creating one new view per call. The constructor stores a host, a fragment manager and a file
 * listener, and each is passed only to the views whose constructors take it; the rest are built
 * from the context alone. This factory has cases for the header, comments, related items and both
 * voting ids, which ReadOnlyFieldViewFactory lacks. Any id without a case gives null.
 */
package com.jalsalio.mvvm.item.factories;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.jalsalio.mvvm.ActivityHost;
import com.jalsalio.mvvm.files.FilesListener;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.mvvm.item.field.category.CategoryInlineView;
import com.jalsalio.mvvm.item.field.comments.CommentFieldView;
import com.jalsalio.mvvm.item.field.contact.ContactListFieldView;
import com.jalsalio.mvvm.item.field.date.DateFieldView;
import com.jalsalio.mvvm.item.field.duration.DurationTextView;
import com.jalsalio.mvvm.item.field.file.FileField;
import com.jalsalio.mvvm.item.field.header.HeaderFieldView;
import com.jalsalio.mvvm.item.field.image.FilesImageFieldView;
import com.jalsalio.mvvm.item.field.link.LinkFieldView;
import com.jalsalio.mvvm.item.field.linked_account_data.LinkedAccountFieldView;
import com.jalsalio.mvvm.item.field.location.LocationItemView;
import com.jalsalio.mvvm.item.field.money.MoneyDisplayView;
import com.jalsalio.mvvm.item.field.number.NumberFieldView;
import com.jalsalio.mvvm.item.field.organisation_tag.OrganisationTagView;
import com.jalsalio.mvvm.item.field.phone_and_email.PhoneFieldView;
import com.jalsalio.mvvm.item.field.progress.ProgressFieldView;
import com.jalsalio.mvvm.item.field.related_items.RelatedItemsFieldView;
import com.jalsalio.mvvm.item.field.relationship.ReferenceListFieldView;
import com.jalsalio.mvvm.item.field.reminder_recurrence.ReminderRecurrenceField;
import com.jalsalio.mvvm.item.field.rsvp.RsvpFieldView;
import com.jalsalio.mvvm.item.field.text.TextOnlyFieldView;
import com.jalsalio.mvvm.item.voting.FiveStarVoteView;
import com.jalsalio.mvvm.item.voting.PollVoteView;

public class FieldViewFactoryImpl implements FieldViewFactory {

    /**
     * Holds the ActivityHost from the constructor's first argument and is passed only to
     * RelatedItemsFieldView.
     */
    private ActivityHost createFieldView;
    /**
     * The same instance goes to every view that takes a fragment manager, so they all work against
     * one manager; a null here is handed on to those views as is.
     */
    private FragmentManager fragmentManager;
    /**
     * Passed by reference, so the comments, image and file views share one listener instance.
     */
    private FilesListener fileStore;

    /**
     * @param relatedItemActivityResult used by the related items field.
     * @param fragmentManager           for the comments, image, file, linked account
     *                                  and reminder fields.
     * @param fileStore                 for the comments, image and file fields.
     */
    public FieldViewFactoryImpl(final ActivityHost relatedItemActivityResult, final FragmentManager fragmentManager, final FilesListener fileStore) {
        createFieldView = relatedItemActivityResult;
        this.fragmentManager = fragmentManager;
        this.fileStore = fileStore;
    }

    @Override
    public FieldBlockView createFieldView(final Context context, final int type) {
        FieldBlockView field = null;
        // Ids are the FieldTypeIds constants; for example TYPE_MONEY (6) selects MoneyDisplayView
        // here, while the same id in ReadOnlyFieldViewFactory selects MoneyEditView.
        switch (type) {
            case FieldViewModel.FieldTypeIds.TEXT_TYPE_HEADER:
                field = new HeaderFieldView(context);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_COMMENTS:
                field = new CommentFieldView(context, this.fragmentManager, this.fileStore);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_TEXT:
                field = new TextOnlyFieldView(context);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_CONTACT:
                field = new ContactListFieldView(context);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_RELATIONSHIP:
                field = new ReferenceListFieldView(context);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_RSVP:
                field = new RsvpFieldView(context);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_DATE:
                field = new DateFieldView(context);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_LINK:
                field = new LinkFieldView(context);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_MONEY:
                field = new MoneyDisplayView(context);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_DURATION:
                field = new DurationTextView(context);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_NUMBER:
                field = new NumberFieldView(context);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_PROGRESS:
                field = new ProgressFieldView(context);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_CATEGORY:
                field = new CategoryInlineView(context);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_LOCATION:
                field = new LocationItemView(context);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_PHONE_EMAIL:
                field = new PhoneFieldView(context);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_RELATED_ITEMS:
                field = new RelatedItemsFieldView(context, this.createFieldView);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_IMAGE:
                field = new FilesImageFieldView(context, this.fragmentManager, this.fileStore);
                break;
            // The image and file cases get identical dependencies and differ only in the view
            // class.
            case FieldViewModel.FieldTypeIds.TYPE_FILE:
                field = new FileField(context, this.fragmentManager, this.fileStore);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_ORGANISATION_TAG:
                field = new OrganisationTagView(context);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_LINKED_ACCOUNT_DATA:
                field = new LinkedAccountFieldView(context, this.fragmentManager);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_REMINDER_RECURRENCE:
                field = new ReminderRecurrenceField(context, this.fragmentManager);
                break;
            // The two voting ids have cases only in this factory, and their views take the context
            // alone.
            case FieldViewModel.FieldTypeIds.TYPE_VOTING_FIVESTAR:
                field = new FiveStarVoteView(context);
                break;
            case FieldViewModel.FieldTypeIds.TYPE_VOTING_ANSWER:
                field = new PollVoteView(context);
                break;
        }
        // Null for an unmatched id, such as a value outside 0 to 22; callers must handle it before
        // calling setupFieldView.
        return field;
    }
}
