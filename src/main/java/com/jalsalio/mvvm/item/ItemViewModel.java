/*
 * Holds the state of the item screen and turns events from the item model and the rating model
 * into Event2 events published to the view. The constructor registers this object as a listener on
 * both models. onResult then routes each incoming event type to a handler, which updates fields,
 * title, tags, grant count, access rights or like state before publishing. save builds an Item2
 * from the field view models, validating each field, and hands it to the item model; a validation
 * failure becomes an attention dialog instead. The nested Event2 subclasses carry these results to
 * the view.
 */
package com.jalsalio.mvvm.item;

import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;

import analytics2.ContentEvents;

import com.jalsalio.R;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.activity.fragments.SwipeListFragment;
import com.jalsalio.activity.fragments.dialogs.AlertDialogFragment;
import com.jalsalio.activity.fragments.dialogs.DialogFactory;
import com.jalsalio.activity.fragments.dialogs.SharedWithDialogFragment;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.gson.dto.UserSelection;
import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.mvvm.Callback;
import com.jalsalio.mvvm.Event;
import com.jalsalio.mvvm.Event2;
import com.jalsalio.mvvm.ForbiddenAccessEvent;
import com.jalsalio.mvvm.SimpleEvent;
import com.jalsalio.mvvm.item.ItemPresenter.ApplicationEvent;
import com.jalsalio.mvvm.item.ItemPresenter.ItemCreateResultEvent;
import com.jalsalio.mvvm.item.ItemPresenter.ItemEvent;
import com.jalsalio.mvvm.utils.Expirable;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.mvvm.item.field.file.FileFieldModel;
import com.jalsalio.mvvm.rating.RatingViewModel;
import com.jalsalio.sdk.domain.AppInfo;
import com.jalsalio.sdk.domain.Item;
import com.jalsalio.sdk.domain.Item2;
import com.jalsalio.sdk.domain.ObjectType;
import com.jalsalio.sdk.json.JsonMapper;
import com.jalsalio.tracking.ActionTracker;

import java.util.Collection;
import java.util.List;

public class ItemViewModel extends BasePresenter<com.jalsalio.mvvm.Event2> implements Callback<Event> {

    private List<FieldViewModel> fields;
    /**
     * Application of the item, set by successful load events. openSpace reads its id, icon and
     * name, so it is null until the first successful load.
     */
    private AppInfo item;
    private String title;

    private List<String> tags;
    private boolean saving;
    /**
     * -1 means an item that has not been saved yet. After a successful create, the id is replaced
     * by the created item's id.
     */
    private long itemId;
    private FieldFactory fieldFactory;

    private ItemModel itemModel;

    private RatingViewModel ratingModel;

    private boolean liked;

    /**
     * Touched after each successful load and reset through resetForm. isFormExpired asks it
     * whether it has expired.
     */
    private Expirable formState;

    private SwipeListFragment.SwipeListPositionState sharedState = new SwipeListFragment.SwipeListPositionState();

    /**
     * True until the first application or item event arrives, whether that load succeeded or
     * failed. applyDeletedGrants uses it to choose how to reload.
     */
    private boolean loading;
    private int grantCount;

    /**
     * Starts with every right false and is replaced only by load handlers whose flags allow it.
     */
    private ItemAccessRights accessRights;

    private boolean readOnly;

    public ItemViewModel(long itemId, long appId, FieldFactory fieldFactory, Expirable formState) {
        this.itemId = itemId;
        this.fieldFactory = fieldFactory;
        this.loading = true;

        // ItemPresenter is the default ItemModel. setItemModel can replace it later and moves this
        // listener to the new model.
        this.itemModel = new ItemPresenter(appId);
        this.itemModel.setSavedItemId(itemId);
        this.itemModel.addListener(this);

        this.ratingModel = new RatingViewModel(ObjectType.item, itemId);
        this.ratingModel.addListener(this);

        this.formState = formState;
        accessRights = new ItemAccessRights();
        readOnly = false;
    }

    public String getTitleText() {
        // Any id other than -1 counts as existing, so an item that has been loaded shows the edit
        // title even when readOnly is set.
        if (isExisting()) {
            return PodioApplication.getAppContext().getString(R.string.edit);
        } else {
            return PodioApplication.getAppContext().getString(R.string.add_new_item);
        }
    }

    public void postCloseAfterSave() {
        // Republishes the current fields with closeAfterSave true, the same event type the view
        // receives after a load.
        publish(new ItemLoadedEvent(fields, true));
    }

    public void resetForm() {
        formState.reset();
    }

    public void openSharedWith(Fragment fragment, int requestCode) {
        Intent intent = ActivityIntents.taskAddRefIntent("item", itemId, title);
        fragment.startActivityForResult(intent, requestCode);
    }

    public ItemAccessRights getAccessRights() {
        return accessRights;
    }

    public SwipeListFragment.SwipeListPositionState getSharedState() {
        return sharedState;
    }

    public String getSharedWithText() {
        return PodioApplication.getAppContext().getResources()
                .getString(R.string.shared_with_amount, grantCount);
    }

    public boolean hasItem() {
        return item != null;
    }

    public boolean hasChanges() {
        // Null fields mean nothing has loaded yet, which counts as no changes. Otherwise a single
        // changed field is enough to return true.
        if (fields == null)
            return false;

        for (FieldViewModel field : fields) {
            if (field.isChanged()) {
                return true;
            }
        }

        return false;
    }

    boolean isExisting() {
        return itemId != -1;
    }

    public boolean isSaving() {
        return saving;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean hasGrants() {
        // grantCount is copied from the last successfully loaded item, so it is 0 before any load.
        return grantCount > 0;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void openSpace(Fragment fragment) {
        // Requires a successfully loaded application, because item is null until then.
        Intent intent = ActivityIntents.appIntentLong(item.getAppId(), item.getConfiguration().getIconId(),
                item.getName(), false);
        fragment.startActivity(intent);
    }

    public void openShare(Fragment fragment, int requestCode) {
        ActionTracker.trackItemShare("share", "item");

        Intent intent = ActivityIntents.shareItemIntent(fragment.getActivity(), itemId);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onResult(Event event) {
        // Both load event types clear loading before their handler runs, even when the load
        // failed. LIKE and UNLIKE pass only the success flag, since the intended state follows
        // from the type.
        switch (event.getType()) {
            case APPLICATION:
                loading = false;
                onApplicationLoaded((ApplicationEvent) event);
                break;
            case ITEM:
                loading = false;
                onItemLoaded((ItemEvent) event);
                break;
            case LIKE:
                setLikeState(true, event.isSuccess());
                break;
            case UNLIKE:
                setLikeState(false, event.isSuccess());
                break;
            case ITEM_CREATE_RESULT:
                onItemCreateResult((ItemCreateResultEvent) event);
                break;
            case ATTENTION_DIALOG:
                onAttentionDialog((ItemPresenter.AttentionDialogEvent) event);
                break;
            case FORBIDDEN_ACCESS:
                onForbiddenAccess((ForbiddenAccessEvent) event);
                break;
            case DELETED:
                onDeleted(event);
                break;
            case DELETED_GRANTS:
                applyDeletedGrants();
                break;
            default:
                break;
        }
    }

    public void applyDeletedGrants() {
        // While the first load is still pending, it asks for the item details; after that, it
        // refreshes the item.
        if (loading) {
            itemModel.loadItemDetails();
        } else {
            itemModel.refresh();
        }
    }

    public void save() {
        // Requires fields to be loaded. Files are handled in buildItem. This loop only looks for a
        // changed linked-account-data field, and its result becomes the second argument of
        // saveItem.
        try {
            boolean hasMultiValueTags = false;
            for (FieldViewModel field : fields) {
                if (field.getLayoutId() == FieldViewModel.FieldTypeIds.TYPE_LINKED_ACCOUNT_DATA && field.isChanged()) {
                    hasMultiValueTags = true;
                    break;
                }
            }

            Item2 item = buildItem(fields);
            item.setTags(tags);
            itemModel.saveItem(item, hasMultiValueTags);
        } catch (ItemException e) {
            publish(new AttentionDialogEvent(e.getErrorMessage(), false));
        }
    }

    public void setSaving(boolean saving) {
        this.saving = saving;
    }

    public void setItemModel(ItemModel itemModel) {
        // Unsubscribes from the old model first, so its later events no longer reach this view
        // model.
        if (this.itemModel != null) {
            this.itemModel.removeListener(this);
        }

        this.itemModel = itemModel;
        this.itemModel.addListener(this);
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isFormExpired() {
        return formState.isExpired();
    }

    public void toggleLike() {
        // The flag flips before the request, so the state is updated at once. setLikeState reverts
        // it if the request fails.
        liked = !liked;

        if (!liked) {
            ratingModel.unlike();
            ContentEvents.logUnlikeContent(ContentEvents.ContentType.item);

        } else {
            ratingModel.like();
            ContentEvents.logLikeContent(ContentEvents.ContentType.item);
        }
    }

    public void updateGrants(List<UserSelection> workList) {
        itemModel.updateGrants(ObjectType.item, itemId, workList);
    }

    public void deleteGrants() {
        itemModel.deleteItem();
    }

    public SharedWithDialogFragment createSharedWithDialog(AlertDialogFragment.ButtonListener listener) {
        // Whether the dialog allows granting follows the grant right, which stays false until an
        // item load sets it.
        return DialogFactory.newSharedWithDialog(R.string.shared_with, R.string.remove, R.string.cancel,
                ObjectType.item, itemId, accessRights.getCanGrant(), listener);
    }

    private void onAttentionDialog(ItemPresenter.AttentionDialogEvent event) {
        String message = event.getMessage();

        // Dialogs raised by the presenter are cancelable, unlike the validation dialogs from save.
        publish(new AttentionDialogEvent(message, true));
    }

    private void onItemCreateResult(ItemCreateResultEvent event) {
        // A failure publishes a done event whose item and id are both null. A successful create of
        // a new item adopts the returned id, so later saves refer to that item. An update, or a
        // create that returns no item, reports the current id.
        if (!event.isSuccess()) {
            publish(new ItemUpdateCreateDone(null));
        } else {
            ItemUpdateCreateDone result;
            if (event.getItem() != null && !isExisting()) {
                result = new ItemUpdateCreateDone(event.getItem());
                itemId = event.getItem().getId();

                itemModel.setSavedItemId(itemId);
            } else {
                result = new ItemUpdateCreateDone(itemId);
            }

            publish(result);
        }
    }

    private void onForbiddenAccess(ForbiddenAccessEvent event) {
        Event.Type type = event.getRequestType();
        // Only item and application requests lead to the forbidden-access event; other request
        // types are logged and dropped.
        switch (type) {
            case ITEM:
            case APPLICATION:
                publish(new SimpleEvent(Event2.EventType.FORBIDDEN_ACCESS));
                break;
            default:
                Log.e(ItemViewModel.class.getName(), "encountered an unexpected" + " forbidden access request type: "
                        + type.name());
        }
    }

    private void onDeleted(Event event) {
        // A failed delete publishes nothing from here.
        if (event.isSuccess()) {
            publish(new ItemDeletedEvent());
        }
    }

    private void updateLikeState(Item item) {
        // A like value of exactly 1 counts as liked. The event fires only when the state changes:
        // with a stored false and a value of 1, LikeStateChanged(true, true) is published, while a
        // matching state publishes nothing.
        boolean liked = (item.getUserRatings().getLike() == 1);
        if (this.liked != liked) {
            this.liked = liked;

            publish(new LikeStateChanged(liked, true));
        }
    }

    private void onItemLoaded(ItemEvent event) {
        if (event.isSuccess()) {
            setItem(event.getApplication());

            Item item = event.getItem();

            title = item.getTitle();
            grantCount = item.getGrantCount();
            fields = fieldFactory.createFields(event.getApplication(), item);
            tags = item.getTags();

            formState.touch();

            // After a save that closes the screen, access rights keep their current value and are
            // neither rebuilt nor republished.
            if (!event.isCloseAfterSave()) {
                accessRights = new ItemAccessRights(event);
                publish(new AccessRightsUpdatedEvent(accessRights));
            }

            updateLikeState(item);

            publish(new ItemLoadedEvent(fields, event.isCloseAfterSave()));
        } else {
            // On failure, fields, title, tags and rights keep their previous values, and the view
            // receives a null field collection.
            publish(new ItemLoadedEvent(null, event.isCloseAfterSave()));
        }
    }

    private void onApplicationLoaded(ApplicationEvent event) {
        if (event.isSuccess()) {
            setItem(event.getApplication());

            // Fields are built from the application alone, with null in place of an item.
            fields = fieldFactory.createFields(event.getApplication(), null);

            formState.touch();

            // isEditable decides whether rights are rebuilt from the application, which happens
            // only when it is false. It is also passed below as the closeAfterSave flag.
            if (!event.isEditable()) {
                accessRights = new ItemAccessRights(event);
                publish(new AccessRightsUpdatedEvent(accessRights));
            }

            publish(new ItemLoadedEvent(fields, event.isEditable()));
        } else {
            publish(new ItemLoadedEvent(null, event.isEditable()));
        }
    }

    private void setLikeState(boolean liked, boolean succeeded) {
        // Rolls back the toggle when the request fails: a failed like sets liked to false, and a
        // failed unlike sets it to true. A successful request leaves the flag as toggleLike set
        // it. The resulting state is published every time, with fromUser false.
        if (liked && !succeeded) {
            this.liked = false;
        }

        if (!liked && !succeeded) {
            this.liked = true;
        }

        publish(new LikeStateChanged(this.liked, false));
    }

    private Item2 buildItem(List<FieldViewModel> fields) throws ItemException {
        // The Item2 starts either with the files of the last field, when that field is a file
        // field, or empty. Only the last field is checked for files.
        Item2 item = null;
        if (!fields.isEmpty()) {
            // a trailing file field (layout 17) hands its files to the new item
            FieldViewModel field = fields.get(fields.size() - 1);
            if (field.getLayoutId() == FieldViewModel.FieldTypeIds.TYPE_FILE) {
                FileFieldModel fileField = (FileFieldModel) field;
                item = new Item2(fileField.getFiles());
            } else {
                item = new Item2();
            }
        } else {
            item = new Item2();
        }

        // Every field that is not a file field is validated before its values are added, so the
        // first invalid field aborts the whole build with ItemException.
        for (FieldViewModel field : fields) {
            if (field.getLayoutId() == FieldViewModel.FieldTypeIds.TYPE_FILE) {
                continue;
            }

            validateField(field);
            item.addValues(field.getExternalId(), field.getValues());
        }

        return item;
    }

    private void setItem(AppInfo item) {
        this.item = item;
    }

    /**
     * A non-null description is treated as an error message and thrown as it is. Otherwise, a
     * required field with no values fails with the generic required-fields message.
     */
    private void validateField(FieldViewModel field) throws ItemException {
        String description = field.getDescription();
        if (description != null) {
            throw new ItemException(description);
        }

        if (field.isRequired() && field.getValues().isEmpty()) {
            String msg = PodioApplication.getAppContext().getString(R.string.fill_all_required_fields);
            throw new ItemException(msg);
        }
    }

    public static class AttentionDialogEvent extends Event2 {
        private String message;
        private boolean cancelable;

        public AttentionDialogEvent(String message, boolean cancelable) {
            super(EventType.ATTENTION_DIALOG);

            this.message = message;
            this.cancelable = cancelable;
        }

        public String getMessage() {
            return message;
        }

        public boolean isCancelable() {
            return cancelable;
        }
    }

    /**
     * Checked exception that carries a user-facing message from validation back to save. The
     * message is kept in its own field rather than passed to Exception.
     */
    private static class ItemException extends Exception {
        private String message;

        public ItemException(String string) {
            this.message = string;
        }

        public String getErrorMessage() {
            return message;
        }
    }

    public AlertDialogFragment createDeleteDialog(AlertDialogFragment.ButtonListener listener) {
        return DialogFactory.newAlertDialog(R.string.delete_item_title, R.string.delete_item_message,
                R.string.delete_confirm, R.string.delete_cancel, listener);
    }

    /**
     * itemJson is set only by the Item constructor, and the id-only constructor leaves it null.
     * Passing a null Item makes both getters return null, which is how the failure path reports.
     */
    public static class ItemUpdateCreateDone extends Event2 {
        private Long itemId;
        private String itemJson;

        public ItemUpdateCreateDone(Item item) {
            super(EventType.ITEM_UPDATE_CREATE_DONE);
            this.itemJson = (item != null) ? JsonMapper.toJson(item) : null;
            this.itemId = (item != null) ? item.getId() : null;
        }

        public ItemUpdateCreateDone(long itemId) {
            super(EventType.ITEM_UPDATE_CREATE_DONE);
            this.itemId = itemId;
        }

        public Long getItemId() {
            return itemId;
        }

        public String getItemJson() {
            return itemJson;
        }
    }

    /**
     * fields is null when the load failed. closeAfterSave carries the event's close-after-save or
     * isEditable flag, depending on the source.
     */
    public static class ItemLoadedEvent extends Event2 {
        private Collection<FieldViewModel> fields;
        private boolean closeAfterSave;

        public ItemLoadedEvent(Collection<FieldViewModel> fields, boolean closeAfterSave) {
            super(EventType.ITEM);

            this.fields = fields;
            this.closeAfterSave = closeAfterSave;
        }

        public Collection<FieldViewModel> getFields() {
            return fields;
        }

        public boolean isCloseAfterSave() {
            return closeAfterSave;
        }
    }

    public static class ItemDeletedEvent extends Event2 {
        public ItemDeletedEvent() {
            super(EventType.ITEM_DELETED);
        }
    }

    /**
     * fromUser is true when the state comes from a loaded item and false when it comes from a
     * completed like or unlike request.
     */
    public static class LikeStateChanged extends Event2 {
        private boolean liked;

        private boolean fromUser;

        public LikeStateChanged(boolean liked, boolean fromUser) {
            super(EventType.LIKE_STATE_CHANGE);
            this.liked = liked;
            this.fromUser = fromUser;
        }

        public boolean isLiked() {
            return liked;
        }

        public boolean isFromUser() {
            return fromUser;
        }
    }

    public static class AccessRightsUpdatedEvent extends Event2 {
        private ItemAccessRights accessRights;

        public AccessRightsUpdatedEvent(ItemAccessRights accessRights) {
            super(EventType.ITEM_ACCESS_RIGHTS_UPDATE);
            this.accessRights = accessRights;
        }

        public ItemAccessRights getAccessRights() {
            return accessRights;
        }
    }
}
