package com.jalsalio.mvvm.referencesearch;

import android.widget.Filter;

import app.contacts.ContactListItem;
import app.contacts.CreateOptionItem;
import app.contacts.EmailContact;
import app.contacts.OrgTagItem;
import app.contacts.PhoneContact;
import app.contacts.SpaceItem;
import app.contacts.StringResourceItem;
import com.jalsalio.R;
import com.jalsalio.activity.adapters.filters.BaseFilter;
import com.jalsalio.activity.adapters.filters.FilterQuery;
import com.jalsalio.mvvm.item.field.contact.ContactItem;
import com.jalsalio.mvvm.item.field.relationship.ReferenceItem;
import com.jalsalio.sdk.domain.AppInfo;
import com.jalsalio.sdk.domain.Item2;
import com.jalsalio.sdk.domain.Space2;
import com.jalsalio.sdk.domain.UserProfile;
import com.jalsalio.sdk.domain.reference.AppReference;
import com.jalsalio.sdk.domain.reference.ProfilesReference;
import com.jalsalio.sdk.domain.reference.Reference2;
import com.jalsalio.sdk.domain.reference.SpaceMembersReference;
import com.jalsalio.sdk.domain.reference.SpacesReference;
import com.jalsalio.sdk.domain.reference.TagReference;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the rows for one query: server references first, then phonebook contacts, then an email
 * row for unknown queries, then a create action depending on mode. Items in the selected set are
 * never returned.
 */
public class ReferenceSearchFilter extends BaseFilter {

    /**
     * Loads responses to queries.
     */
    private ReferenceSearchLoader loader;

    /**
     * A set of queries that are to be ignored, where "ignored" means that there
     * will be no attempt to load results for them from the server.
     */
    private Set<FilterQuery> ignoredQueries;

    /**
     * The items that must not be shown. Normally these items are already
     * selected.
     */
    private Set<ContactListItem> selected;

    /**
     * If this filter should include phonebook contacts.
     */
    private boolean phonebookEnabled;

    /**
     * In the case of phonebook search, this contains the list of phonebook
     * contacts, and the search object itself.
     */
    private List<PhoneContact> phonebookContacts;
    private ContactSearchLoader phonebookSearch;

    /**
     * The mode in which to show add contact items / create items.
     */
    private ReferenceSearchPresenter.SearchMode mode;

    /**
     * If this is a search for connections.
     */
    private boolean connections;

    /**
     * Prepares this filter.
     * 
     * @param config
     *            the config to use for queries.
     * @param mode
     *            the mode to apply to the list
     * @param connections
     *            if this is a search for connections
     */
    public ReferenceSearchFilter(ReferenceSearchConfig config,
            ReferenceSearchPresenter.SearchMode mode, boolean connections) {
        // True when no space was given (space id -1), which switches the contact header from
        // members to connections.
        this.connections = connections;
        this.loader = new ReferenceSearchLoader(config);
        this.ignoredQueries = new HashSet<>();
        this.mode = mode;
        // Only the constructor that takes phonebook results turns this on, so phonebookContacts
        // and phonebookSearch are null while it is false.
        this.phonebookEnabled = false;
        this.selected = new HashSet<>();
    }

    /**
     * Prepares this filter, with phonebook search.
     * 
     * @param config
     *            the config to use for queries.
     * @param results
     *            the resulting phonebook contacts to search from
     * @param mode
     *            the mode to apply to the list
     * @param connections
     *            if this is a search for connections
     */
    public ReferenceSearchFilter(ReferenceSearchConfig config,
            List<PhoneContact> results,
            ReferenceSearchPresenter.SearchMode mode, boolean connections) {
        this(config, mode, connections);

        phonebookContacts = results;
        // The phonebook search uses the same base limit as the server query, read at construction
        // before any extension.
        phonebookSearch = new ContactSearchLoader(config.getQuery().getLimit());
        phonebookEnabled = true;
    }

    /**
     * Adds a list of items that can be selected, from a list of app items that
     * are supposed to result from the given query.
     * 
     * @param results
     *            the results list to add to
     * @param app
     *            the app from which the items stemmed
     * @param items
     *            the filter items to add
     */
    private void addRelationships(List<ContactListItem> results,
            AppInfo app, List<Item2> items) {

        List<ContactListItem> values = new ArrayList<>();

        // Add relationship items
        for (Item2 item : items) {
            // Rows are removed below by equals against the selected set, so ReferenceItem equality
            // decides which results stay hidden.
            values.add(new ReferenceItem(app, item));
        }

        // Remove pre-selected
        values.removeAll(selected);

        // Add to results
        results.addAll(values);

    }

    /**
     * Adds a list of items, from a list of tags that are supposed to result
     * from the given query.
     * 
     * @param results
     *            the results list to add to
     * @param tags
     *            TagReference object from which to extract tags
     */
    private void addTags(List<ContactListItem> results, TagReference tags) {

        List<ContactListItem> values = new ArrayList<>();
        List<String> contents = tags.getContents();
        for (String tag : contents) {
            values.add(new OrgTagItem(tag));
        }

        // Remove pre-selected
        values.removeAll(selected);

        // Add to results
        results.addAll(values);
    }

    /**
     * Adds a list of items, from a list of contacts that are supposed to result
     * from the given query.
     * 
     * @param type
     *            the type of reference from which the contacts stemmed
     * @param results
     *            the results list to add to
     * @param items
     *            the filter items to add
     */
    private void addContacts(Reference2.ReferenceType type,
            List<ContactListItem> results,
            List<UserProfile> items) {

        // Map from profiles to items
        List<ContactListItem> values = new ArrayList<>();
        for (UserProfile profile : items) {
            values.add(new ContactItem(profile));
        }

        // Remove pre-selected
        values.removeAll(selected);

        // Only add header if there are real items
        if (!values.isEmpty()) {
            // Members and profiles share one header; other contact types get no header at all but
            // their rows are still added.
            if (type == Reference2.ReferenceType.space_members
                    || type == Reference2.ReferenceType.profiles) {
                results.add(new StringResourceItem(connections
                        ? R.string.connections
                        : R.string.members));
            } else if (type == Reference2.ReferenceType.space_contacts) {
                results.add(new StringResourceItem(
                        R.string.space_contacts));
            }
        }

        // Add contact items
        results.addAll(values);
    }

    /**
     * Adds a list of items that can be selected, from a list of space items
     * that are supposed to result from the given query.
     * 
     * @param results
     *            the results list to add to
     * @param items
     *            the filter items to add
     */
    private void addSpaces(List<ContactListItem> results,
            List<Space2> items) {

        // Map from spaces to items
        List<ContactListItem> values = new ArrayList<>();
        for (Space2 space : items) {
            values.add(new SpaceItem(space));
        }

        // Remove pre-selected
        values.removeAll(selected);

        // Only add header if there are real items
        if (!values.isEmpty()) {
            // The header is skipped when every space was already selected, so an empty section
            // never shows a lone title.
            results.add(new StringResourceItem(R.string.space));
        }

        results.addAll(values);
    }

    /**
     * Queries the server and adds all returned filter items, in the order of
     * the server response.
     * 
     * @param query
     *            the query to search
     * @param results
     *            the results list to add to
     */
    private void addResults(String query, List<ContactListItem> results) {

        // Always reload to get server results
        Reference2[] response = loader.search(query, selected);

        // Add result items
        if (response != null) {
            for (Reference2 item : response) {

                // Rows are appended in the order the server returns reference groups; unknown
                // group names are dropped without error.
                switch (item.getName()) {
                    case spaces:
                        addSpaces(results, ((SpacesReference) item).getContents());
                        break;

                    case profiles: {
                        // Add user contacts
                        ProfilesReference profiles = ((ProfilesReference) item);
                        addContacts(item.getName(), results,
                                profiles.getContents());
                        break;
                    }

                    case space_contacts:
                    case space_members: {
                        // Add space members/contacts
                        SpaceMembersReference spaceMembers = ((SpaceMembersReference) item);
                        addContacts(item.getName(), results,
                                spaceMembers.getContents());
                        break;
                    }

                    case tag_field:
                        // Add space tags
                        TagReference tags = ((TagReference) item);
                        addTags(results, tags);
                        break;

                    case app:
                        AppReference app = ((AppReference) item);
                        addRelationships(results, app.getData(),
                                app.getContents());
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Adds a selected item.
     * 
     * @param selection
     *            to add
     */
    public void addSelected(ContactListItem selection) {
        selected.add(selection);
    }

    /**
     * Checks if a query should be executed by this filter or not.
     * 
     * @param query
     *            the query to check
     * @return if queries should be performed for this query
     */
    public boolean isSearchable(String query) {
        // Returns false for queries that earlier gave no results; those are never sent to the
        // server again.
        return !ignoredQueries.contains(new FilterQuery(query.toString()));
    }

    /**
     * Removes a selected item.
     * 
     * @param selection
     *            to remove
     */
    public void removeSelected(ContactListItem selection) {
        selected.remove(selection);
    }

    @Override
    protected Filter.FilterResults performFiltering(CharSequence constraint) {

        // Prepare result item
        FilterResults results = new BaseFilter.FilterResult();

        // Get query string
        String query;
        // A null constraint is treated as the empty query, which is the initial load that lists
        // all phonebook contacts.
        if (constraint == null) {
            query = "";
        } else {
            query = constraint.toString();
        }

        // Prepare initial results
        List<ContactListItem> values = new ArrayList<>();

        // Filter from net response
        if (!ignoredQueries.contains(new FilterQuery(query))) {

            // Add entity items
            addResults(query, values);

            // Add phonebook contacts if enabled
            if (query.isEmpty() && phonebookEnabled) {

                // On an initial load all phonebook contacts are included
                List<PhoneContact> filter = new ArrayList<>(
                        phonebookContacts);
                // Works on a copy so removing selected contacts never shrinks the phonebook list
                // kept for later queries.
                filter.removeAll(selected);

                if (!filter.isEmpty()) {
                    values.add(new StringResourceItem(
                            R.string.phonebook));
                }

                values.addAll(filter);

            } else if (phonebookEnabled) {

                // Add phonebook contacts matching the query
                List<PhoneContact> filter = phonebookSearch
                        .searchContacts(query);
                filter.removeAll(selected);

                if (!filter.isEmpty()) {
                    values.add(new StringResourceItem(
                            R.string.phonebook));
                }

                values.addAll(filter);
            }
        }

        // An empty result for a non-empty query marks it ignored for the filter's lifetime, so
        // later identical queries skip both server and phonebook and go straight to the email and
        // action rows.
        if (values.isEmpty() && !query.isEmpty()) {

            // Ignore this query in the future and add an email item for the
            // query if phonebook search is enabled.
            ignoredQueries.add(new FilterQuery(query));
            if (phonebookEnabled) {
                EmailContact emailItem = new EmailContact(query);
                // The email row and its header are added together, and only when that address is
                // not already selected.
                if (!selected.contains(emailItem)) {
                    values.add(new StringResourceItem(R.string.email));
                    values.add(emailItem);
                }
            }
        }

        // Add actions for creating items
        if (mode == ReferenceSearchPresenter.SearchMode.SPACE_CONTACT) {

            // Add space contact action
            if (values.isEmpty()) {
                // In space contact mode an empty list still gets a header so the create action is
                // not shown alone.
                values.add(new StringResourceItem(
                        R.string.space_contacts));
            }

            // The action carries the raw query, which may be empty, as the suggested name for the
            // new contact.
            values.add(new CreateOptionItem(R.string.create_contact, query,
                    CreateOptionItem.CreateOptionType.CREATE_SPACE_CONTACT));

        } else if (mode == ReferenceSearchPresenter.SearchMode.RELATIONSHIP) {

            // Add create item action
            values.add(new CreateOptionItem(R.string.create_new_item,
                    query, CreateOptionItem.CreateOptionType.CREATE_ITEM));
        }

        results.values = values;
        results.count = values.size();

        return results;
    }

}
