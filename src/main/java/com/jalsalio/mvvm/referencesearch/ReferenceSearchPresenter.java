package com.jalsalio.mvvm.referencesearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.contacts.ContactListItem;
import app.contacts.CreateOptionItem;
import app.contacts.PhoneContact;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.activity.fragments.dialogs.AlertDialogFragment;
import com.jalsalio.activity.fragments.dialogs.DialogFactory;
import com.jalsalio.mvvm.ActivityHost;
import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.mvvm.Callback;
import com.jalsalio.mvvm.Event2;
import com.jalsalio.mvvm.item.field.contact.ContactItem;
import com.jalsalio.mvvm.item.field.relationship.ReferenceItem;
import com.jalsalio.mvvm.item.field.relationship.app_picker.AppPickerDialog;
import com.jalsalio.mvvm.item.field.relationship.app_picker.AppPickerItem;
import com.jalsalio.mvvm.item.field.relationship.app_picker.AppPickerModel;
import com.jalsalio.pojos.LabelItem;
import com.jalsalio.sdk.domain.Item;
import com.jalsalio.sdk.domain.Item2;
import com.jalsalio.sdk.domain.reference.Reference2;
import com.jalsalio.sdk.json.JsonMapper;
import com.jalsalio.service.ApiIntents;

import java.util.List;

/**
 * Presents reference search
 */
@SuppressWarnings("unused")
public class ReferenceSearchPresenter extends BasePresenter<Event2> implements
        Callback<List<PhoneContact>>,
        ActivityHost.ActivityResultListener {

    /**
     * NONE adds no create action to the filter results.
     */
    public enum SearchMode {
        SPACE_CONTACT, RELATIONSHIP, NONE
    }

    public interface QueryListener {
        void onQueryChanged(String query);
    }

    private AppPickerModel appPicker;
    private boolean itemFieldTarget;
    private ReferenceSearchConfig config;
    private ReferenceSearchFilter filter;
    private ReferenceSearchViewModel itemFieldSearch;
    private List<AppPickerItem> selectedApps;
    private long spaceId;
    private SearchMode mode;
    private String query;
    private QueryListener listener;

    public ReferenceSearchPresenter(Reference2.ReferenceLimit limit, boolean itemFieldTarget,
            SearchMode mode, long spaceId, @Nullable List<AppPickerItem> selectedApps) {

        // Save config
        this.config = new ReferenceSearchConfig(limit);
        this.itemFieldTarget = itemFieldTarget;
        this.mode = mode;
        this.spaceId = spaceId;
        this.selectedApps = selectedApps;
        this.query = "";

        // Prepare search loader
        if (isItemFieldTarget()) {
            this.itemFieldSearch = new ReferenceSearchViewModel(limit.getLimit());
            this.itemFieldSearch.setCallback(this);
        } else {
            // Only non item-field searches get a filter here; item-field searches get one later in
            // onResult when phonebook results arrive.
            this.filter = new ReferenceSearchFilter(config, mode, spaceId == -1);
        }

        // Ignore space contact mode if no space is provided
        if (spaceId == -1 && mode == SearchMode.SPACE_CONTACT) {
            this.mode = SearchMode.NONE;
        }

        // Prepare app picker data
        if (selectedApps != null) {
            // Without selected apps there is no picker, so startFirstItemCreate and
            // handleCreateAction's CREATE_ITEM path depend on this list being given.
            this.appPicker = new AppPickerModel(selectedApps);
        }
    }

    /**
     * Creates a relationship field item of the app and item returned in the
     * intent.
     * 
     * @param intent
     *            the activity intent
     */
    private ReferenceItem relationshipFromCreatedItem(Intent intent) {

        // Pick item
        final Item2 pick = JsonMapper.fromJson(
                intent.getStringExtra("com.jalsalio.item_created"),
                Item.class);

        if (pick != null) {
            return new ReferenceItem(pick.getApplication(), pick);
        }

        // Null when the intent has no created item JSON that maps to an item.
        return null;
    }

    /**
     * Checks if the search is targeting an item field. This requires the item
     * field target flag and an item field target in the query object.
     * 
     * @return if item field target is enabled
     */
    private boolean isItemFieldTarget() {
        // Both the flag and an item_field target in the query are required; the flag alone is not
        // enough.
        return itemFieldTarget &&
                config.getQuery().getTarget() == Reference2.ReferenceLimit.QueryTarget.item_field;
    }

    /**
     * Shows the picker for selecting which app an item should be created for
     * 
     * @param fm
     *            the fragment manager
     * @param listener
     *            the picker listener
     */
    private void showAppPicker(FragmentManager fm, AlertDialogFragment.ButtonListener listener) {
        DialogFragment dialog = DialogFactory.newAppPickerDialog(appPicker, listener);
        // Marked submitted so updateAppPicker can rewire the dialog after the fragment manager
        // changes.
        appPicker.setSubmitted(true);
        dialog.show(fm, AppPickerDialog.class.getName());
    }

    /**
     * Starts an activity for adding items to the app represented by the given
     * picker item.
     * 
     * @param picked
     *            the app to create item for
     * @param host
     *            the host that is instigating the creation
     */
    private void startItemCreate(AppPickerItem picked, ActivityHost host) {
        // Clears the pick so the picker does not reopen with this app already chosen.
        picked.setSelected(false);
        host.launchForResult(this,
                ActivityIntents.editItemRequestIntent(picked.getAppId(),
                        ReferenceSearchConstants.REQUEST_CREATE_ITEM),
                ReferenceSearchConstants.REQUEST_CREATE_ITEM);
    }

    /**
     * Creates a contact item from the given contact intent.
     * 
     * @param intent
     *            containing a contact
     * @return single contact item
     */
    @Nullable
    private ContactListItem contactFromIntent(Intent intent) {

        // Read pick as label item
        LabelItem pick = intent.getExtras().getParcelable(
                "com.jalsalio.contact_item");

        if (pick == null) {
            return null;
        }

        // Build image URL
        String icon = ApiIntents.ImageUrls.getImageUrl(pick.color, 1);

        return new ContactItem(pick.id, pick.position, icon, pick.label);
    }


    /**
     * Refresh search filter to pick up on relevant source changes.
     */
    public void refresh() {
        // Item-field searches without a filter yet reload their contacts; the load result arrives
        // in onResult, which then posts the filter.
        if (isItemFieldTarget() && filter == null) {
            itemFieldSearch.load();
        } else {
            // May post a null filter when no filter has been built yet.
            publish(new FilterEvent(filter));
        }
    }

    /**
     * Get stored query.
     * @return query
     */
    public String getQuery() {
        return query;
    }

    /**
     * Creates a filter item from an activity result, if one is represented by
     * the given activity result information.
     * 
     * @param requestCode
     *            the request code used to start the activity
     * @param resultCode
     *            the result code of the finishing activity
     * @param intent
     *            containing the result
     * @return the item, or null if none
     */
    public ContactListItem resultFromActivity(int requestCode,
            int resultCode, Intent intent) {

        // Create contact results
        if (resultCode == Activity.RESULT_OK &&
                requestCode == 1001) {
            return contactFromIntent(intent);

            // Create item results
        } else if (resultCode == Activity.RESULT_OK &&
                requestCode == ReferenceSearchConstants.REQUEST_CREATE_ITEM) {
            return relationshipFromCreatedItem(intent);

        }

        return null;
    }

    /**
     * The given action item is handled.
     * 
     * @param action
     *            the action item to handle
     * @param host
     *            that instigated the action
     * @param context
     *            the creating context
     * @param fm
     *            the fragment manager
     * @param listener
     *            the picker listener
     */
    public void handleCreateAction(CreateOptionItem action,
            ActivityHost host, Context context, FragmentManager fm,
            AlertDialogFragment.ButtonListener listener) {

        // Start create contact activity
        switch (action.getOptionType()) {
            case CREATE_SPACE_CONTACT:
                host.launchForResult(this,
                        ActivityIntents.createContactIntent(action.getExtra(),
                                (int) spaceId, context),
                        1001);
                break;
            case CREATE_ITEM:

                // Show dialog if there is more than one possibility
                if (selectedApps.size() > 1) {
                    showAppPicker(fm, listener);

                    // If there is only one, create right away
                } else if (!selectedApps.isEmpty()) {
                    startItemCreate(selectedApps.get(0), host);
                }
                break;
            default:
                // Nothing
                break;
        }
    }

    /**
     * Will start item creation for the app first chosen.
     * @param host to start create item from
     */
    public void startFirstItemCreate(ActivityHost host) {
        startItemCreate(appPicker.takeSelected(), host);
    }

    @Override
    public void onResult(List<PhoneContact> result) {
        // Each result replaces the filter, so its selected set and ignored queries start fresh.
        filter = new ReferenceSearchFilter(config, result, mode, spaceId == -1);
        publish(new FilterEvent(filter));
    }

    /**
     * A given item is deselected, and added back to the filter.
     * @param item to deselect
     */
    public void deselect(ContactListItem item) {
        // Relationship and contact items are filtered on the server by id, so they go back into
        // the query; other types are filtered locally by the filter's selected set.
        switch (item.getType()) {
            case relationship:
                config.includeItem(((ReferenceItem) item).getId());
                break;
            case contact:
                config.includeItem(((ContactItem) item).getId());
                break;
            default:
                // filter is null for item-field searches until onResult runs, so this branch needs
                // a filter to exist.
                filter.removeSelected(item);
                break;
        }
    }

    /**
     * Set listener.
     * @param listener to add.
     */
    public void setListener(QueryListener listener) {
        this.listener = listener;
    }

    /**
     * Set latest query.
     * @param query latest query.
     */
    public void setQuery(String query) {
        this.query = query;
        if (listener != null) {
            listener.onQueryChanged(query);
        }
    }

    /**
     * Update app picker with new options.
     * @param fm from changing activity.
     * @param listener the picker listener.
     */
    public void updateAppPicker(FragmentManager fm, AlertDialogFragment.ButtonListener listener) {
        if (appPicker != null && appPicker.isSubmitted()) {
            AppPickerDialog picker = (AppPickerDialog)
                    fm.findFragmentByTag(AppPickerDialog.class.getName());
            // Runs only after the picker was shown; the dialog is looked up by the tag used in
            // showAppPicker.
            picker.setPicker(appPicker);
            picker.setListener(listener);
        }
    }

    /**
     * Handles the result of a started activity.
     *
     * @param host
     *            that instigated the action
     * @param requestCode
     *            the request code used to start the activity
     * @param resultCode
     *            the result code of the finishing activity
     * @param intent
     *            containing the result
     */
    @Override
    public void onActivityResult(ActivityHost host, int requestCode,
            int resultCode, Intent intent) {
        // Handle request
        ContactListItem picked = resultFromActivity(requestCode, resultCode,
                intent);
        if (picked != null) {
            // Selecting before posting keeps the created item out of later search results.
            select(picked);
            publish(new PickedEvent(picked));
        }
    }

    /**
     * Select a list item.
     * @param item to remove from filter.
     */
    public void select(ContactListItem item) {
        // Modify query if needed
        switch (item.getType()) {
            case relationship:
                // Adds the id to the server-side exclusion list instead of the local selected set.
                config.excludeItem(((ReferenceItem) item).getId());
                break;
            case contact:
                config.excludeItem(((ContactItem) item).getId());
                break;
            default:
                filter.addSelected(item);
                break;
        }
    }

    /**
     * Select several list items.
     * @param results to remove from filter.
     */
    public void selectAll(List<ContactListItem> results) {
        for (ContactListItem item : results) {
            select(item);
        }
    }

    /**
     * FilterEvent.
     */
    public static class FilterEvent extends Event2 {
        // Content from filter.
        private ReferenceSearchFilter filter;

        public FilterEvent(ReferenceSearchFilter filter) {
            super(EventType.REFERENCE_SEARCH_FILTER);
            this.filter = filter;
        }

        public ReferenceSearchFilter getFilter() {
            return filter;
        }
    }

    /**
     * Event when user picks result item.
     */
    public static class PickedEvent extends Event2 {
        // Content from finished activity.
        private ContactListItem picked;

        public PickedEvent(ContactListItem picked) {
            super(EventType.REFERENCE_SEARCH_PICKED);
            this.picked = picked;
        }

        public ContactListItem getPicked() {
            return picked;
        }
    }
}
