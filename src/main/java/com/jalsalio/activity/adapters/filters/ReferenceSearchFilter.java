/*
 * Builds the candidate list for an assigner. For a typed query it collects matching phonebook
 * contacts that have email, then blocks the filtering thread on a reference search request whose
 * reply is parsed into grouped, ranked results. The empty query is answered by a top list that
 * starts with the phonebook contacts passed in. The first server results are merged into that list
 * and sorted, and later empty queries reuse it without a request. Queries that find nothing after
 * a successful search are cached as FailString prefixes. Sorted results may be followed by an
 * email-contact offer and by create buttons.
 */
package com.jalsalio.activity.adapters.filters;

import android.content.Context;
import android.os.Handler;

import com.jalsalio.auth.contactsync.ContactManager;
import com.jalsalio.gson.GsonParser;
import com.jalsalio.gson.dao.TargetParamsDAO;
import com.jalsalio.gson.dao.TargetParamsReferenceFieldDAO;
import com.jalsalio.gson.dto.ReferenceSearchGroupDTO;
import com.jalsalio.gson.dto.SpaceContactDTO;
import com.jalsalio.gson.dto.SpaceDTO;
import com.jalsalio.gson.dto.UserDTO;
import com.jalsalio.jsons.ReferenceSearchJson;
import com.jalsalio.pojos.EmailContact;
import com.jalsalio.pojos.IReferenceSearch;
import com.jalsalio.pojos.IReferenceSearchContentDTO;
import com.jalsalio.pojos.PhoneContact;
import com.jalsalio.pojos.ReferenceSearchButton;
import com.jalsalio.pojos.ReferenceSearchSection;
import com.jalsalio.service.API;
import com.jalsalio.service.receiver.LiveDataReceiver;
import com.jalsalio.utils.WaitingMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.JsonNode;

/**
 * Filter for the contact assigner that combines phonebook contacts with Podio reference search results.
 */
public class ReferenceSearchFilter extends PodioFilter {

    public static final ContactAssignerComparator CONTACT_ASSIGNER_COMPARATOR = new ContactAssignerComparator();
    /**
     * Set once the empty-query reply has been merged into mTopReferenceSearches, or by
     * setTopReferenceSearchesFetched. Until then an empty query goes to the network.
     */
    private boolean mTopReferenceSearchesFetched;
    private ArrayList<IReferenceSearch> mTopReferenceSearches;
    // No results are available by the provided query
    private Set<FailString> mNoResultsQueries;
    // Whether the last reference search got a 2xx response
    private volatile boolean mReferenceSearchOk;

    private Context mContext;
    private TargetParamsDAO mTargetParams;
    private boolean mAllowSpaceContactCreate;
    /**
     * Cap passed both to the phonebook lookup and to the reference search request.
     */
    private int mLimit;

    private WaitingMonitor mWaitingMonitor;
    private Handler mHandler;
    private GsonParser mGsonParser;

    public ReferenceSearchFilter(Context context, List<IReferenceSearch> topPhonebookContacts, TargetParamsDAO targetParams, int limit) {
        mContext = context;
        mTargetParams = targetParams;
        mLimit = limit;
        mNoResultsQueries = new HashSet<FailString>();
        mHandler = new Handler();
        mGsonParser = new GsonParser();

        mTopReferenceSearches = new ArrayList<IReferenceSearch>();

        // Phonebook contacts are offered only when the target allows assigning by email, followed
        // by a ReferenceSearchSection(2).
        if (mTopReferenceSearches.isEmpty() && targetParams.getAllowEmailAssign()) {
            // don't accidentally add items more than once
            mTopReferenceSearches.addAll(topPhonebookContacts);
            mTopReferenceSearches.add(new ReferenceSearchSection(2));
        }
        mWaitingMonitor = new WaitingMonitor();
    }

    /**
     * Merges the first server results into the top list and sorts the whole list, so phonebook
     * contacts and server results are ordered together by the comparator's type order.
     */
    private void addTopPodioReferenceSearches(List<IReferenceSearch> topReferenceSearchResults) {
        mTopReferenceSearches.addAll(topReferenceSearchResults);
        Collections.sort(mTopReferenceSearches, CONTACT_ASSIGNER_COMPARATOR);

        mTopReferenceSearchesFetched = true;
    }

    private void filterPodioReferenceSearches(final String constraint, final List<IReferenceSearch> filterResults) {

        // Reset so that a non-2xx reply leaves it false, and performFiltering will then not cache
        // the query.
        mReferenceSearchOk = false;
        ReferenceSearchJson referenceSearchJson = new ReferenceSearchJson(mTargetParams.getTarget(), constraint, mLimit);
        referenceSearchJson.putTargetParams(mTargetParams);

        mContext.startService(API.Reference.referenceSearch(referenceSearchJson, new LiveDataReceiver(mHandler, mContext) {

            @Override
            public void onChildPostExecute(JsonNode node) {
                return;
            }

            @Override
            public boolean onFailure(boolean httpSuccess, JsonNode node) {
                return false;
            }

            @Override
            public void onServerResponse(int resultCode, String responseString) {
                // Only a 2xx reply adds results. Any other code still releases the wait below and
                // leaves filterResults unchanged.
                if ((resultCode >= 200) && (resultCode < 300)) {
                    mReferenceSearchOk = true;

                    boolean spaceContactSectionSet = false;
                    boolean peopleSectionSet = false;
                    boolean spaceSectionSet = false;

                    List<IReferenceSearch> filterPodioReferenceSearchResults = new ArrayList<IReferenceSearch>();
                    List<ReferenceSearchGroupDTO> referenceSearchUserGroupArray = mGsonParser
                            .getReferenceSearchGroup(responseString);

                    // Each group's items are appended in the order the reply lists the groups,
                    // after the section header chosen for that group type.
                    for (ReferenceSearchGroupDTO referenceSearchUserGroup : referenceSearchUserGroupArray) {
                        List<IReferenceSearchContentDTO> referenceSearchUserArray = referenceSearchUserGroup.getContents();

                        if (referenceSearchUserGroup.getName() == ReferenceSearchGroupDTO.Name.space_contacts && !spaceContactSectionSet) {
                            filterPodioReferenceSearchResults.add(new ReferenceSearchSection(1));
                        } else if (referenceSearchUserGroup.getName() == ReferenceSearchGroupDTO.Name.profiles
                                || referenceSearchUserGroup.getName() == ReferenceSearchGroupDTO.Name.space_members && !peopleSectionSet) {
                            filterPodioReferenceSearchResults.add(new ReferenceSearchSection(0));
                            peopleSectionSet = true;
                        } else if (referenceSearchUserGroup.getName() == ReferenceSearchGroupDTO.Name.spaces && !spaceSectionSet) {
                            filterPodioReferenceSearchResults.add(new ReferenceSearchSection(3));
                            spaceSectionSet = true;

                        }
                        filterPodioReferenceSearchResults.addAll(referenceSearchUserArray);
                    }

                    // Ranks follow list position, headers included, so the comparator keeps the
                    // server's order within each type: the third entry gets rank 2.
                    int rank = 0;
                    for (IReferenceSearch referenceSearch : filterPodioReferenceSearchResults) {
                        referenceSearch.setRelevanceRank(rank++);
                    }

                    // The first successful empty-query reply builds the top list, and
                    // filterResults then receives the whole merged list, phonebook contacts
                    // included.
                    if (constraint.isEmpty() && !mTopReferenceSearchesFetched) {

                        // fetch contact proposals
                        addTopPodioReferenceSearches(filterPodioReferenceSearchResults);
                        filterResults.addAll(mTopReferenceSearches);
                    } else {
                        // fetch name search results
                        filterResults.addAll(filterPodioReferenceSearchResults);
                    }
                }
                mWaitingMonitor.setWaitDone();

            }

        }));
        // Blocks until onServerResponse releases the monitor, so the results are already in
        // filterResults when this method returns.
        mWaitingMonitor.waitForNotify();
    }

    /**
     * Returns the live list, so changes a caller makes show up in later empty-query results.
     */
    public ArrayList<IReferenceSearch> getTopReferenceSearches() {
        return mTopReferenceSearches;
    }

    public boolean isItemField() {
        return mTargetParams instanceof TargetParamsReferenceFieldDAO;
    }

    public boolean isTaskOrMessageOrItemFieldAssigning() {
        return mTargetParams.getTarget().equals("task_responsible")
                || mTargetParams.getTarget().equals("conversation")
                || mTargetParams.getTarget().equals("item_field");
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        PodioFilterResults results = new PodioFilterResults();

        // A null constraint is treated as the empty query.
        String query = constraint == null ? "" : constraint.toString();
        // Starts true so that a query answered without a request, whether cached or from the top
        // list, counts as successful. filterPodioReferenceSearches overwrites it when it runs.
        mReferenceSearchOk = true;
        List<IReferenceSearch> filterResults = new ArrayList<IReferenceSearch>();

        // Cache hit: after "xyz" found nothing, "xyzw" skips both lookups and goes straight to the
        // email offer below.
        if (!mNoResultsQueries.contains(new FailString(query))) {
            // Only an empty query with the top list already fetched is answered locally, by
            // copying mTopReferenceSearches. An empty query before that point goes to the network.
            if (query.isEmpty() && (!query.isEmpty() || mTopReferenceSearchesFetched)) {

                for (IReferenceSearch referenceSearch : mTopReferenceSearches) {
                    filterResults.add(referenceSearch);
                }

            } else {

                // Phonebook matches come first, limited to mLimit, and get the section(2) header
                // only when there is at least one match.
                if (!query.isEmpty() && mTargetParams.getAllowEmailAssign()) {
                    filterResults.addAll(ContactManager.getGoogleContactsWithEmailQuery(mContext.getContentResolver(), mLimit, query));
                }

                if (!filterResults.isEmpty() && mTargetParams.getAllowEmailAssign()) {
                    filterResults.add(new ReferenceSearchSection(2));
                }

                filterPodioReferenceSearches(query, filterResults);
            }
        }
        // Sorting happens before the offers and buttons below are appended, so those stay at the
        // end in the order they are added.
        Collections.sort(filterResults, CONTACT_ASSIGNER_COMPARATOR);

        // When a non-empty query finds nothing, it may offer the typed text as an email contact.
        // If the search succeeded, the query and its extensions are then cached as having no results.
        if (filterResults.isEmpty() && !query.isEmpty()) {
            if (mTargetParams.getAllowEmailAssign()) {
                filterResults.add(new ReferenceSearchSection(4));
                filterResults.add(new EmailContact(query));
            }
            if (mReferenceSearchOk) {
                mNoResultsQueries.add(new FailString(query));
            }
        }

        // Offer creating a space contact
        if (mAllowSpaceContactCreate) {
            // A section(1) header is added only when nothing else was found. The button carries
            // the query text.
            if (filterResults.isEmpty()) {
            filterResults.add(new ReferenceSearchSection(1));
            }
            filterResults.add(new ReferenceSearchButton(0, query));

        }

        // Item-field targets always get a trailing button that carries the query.
        if (isItemField()) {
            filterResults.add(new ReferenceSearchButton(1, query));
        }

        results.values = filterResults;
        results.count = filterResults.size();
        return results;
    }

    public void setAllowSpaceContactCreate(boolean allowSpaceContact) {
        this.mAllowSpaceContactCreate = allowSpaceContact;
    }

    /**
     * Marks the top list as fetched, so the next empty query is answered from
     * mTopReferenceSearches without a request.
     */
    public void setTopReferenceSearchesFetched(boolean fetched) {
        mTopReferenceSearchesFetched = true;
    }

    /**
     * Orders results by type: section headers use their own compareTo, followed by users, space
     * contacts, phone contacts and spaces, each ordered by relevance rank within its type. Email
     * contacts and buttons on the left return 1 against anything but a section. i starts at -1, so
     * a pair no branch covers, such as a UserDTO against a SpaceDTO, puts the left one first, and
     * unknown left types compare as 0. Example: a SpaceDTO of rank 0 against a UserDTO of rank 5
     * gives 1, so the user comes first.
     */
    private static final class ContactAssignerComparator implements Comparator<IReferenceSearch> {

        @Override
        public int compare(IReferenceSearch lhs, IReferenceSearch rhs) {
            int i = -1;
            if (lhs instanceof ReferenceSearchSection) {
                i = lhs.compareTo(rhs);
            } else if (rhs instanceof ReferenceSearchSection) {
                i = -rhs.compareTo(lhs);
            } else if (lhs instanceof UserDTO) {
                if (rhs instanceof UserDTO) {
                    i = lhs.getRelevanceRank() - rhs.getRelevanceRank();
                }
            } else if (lhs instanceof SpaceContactDTO) {
                if (rhs instanceof SpaceContactDTO) {
                    i = lhs.getRelevanceRank() - rhs.getRelevanceRank();
                } else if (rhs instanceof UserDTO) {
                    i = 1;
                }
            } else if (lhs instanceof PhoneContact) {
                if (rhs instanceof PhoneContact) {
                    i = lhs.getRelevanceRank() - rhs.getRelevanceRank();
                } else if (rhs instanceof UserDTO || rhs instanceof SpaceContactDTO) {
                    i = 1;
                }
            } else if (lhs instanceof SpaceDTO) {
                if (rhs instanceof SpaceDTO) {
                    i = lhs.getRelevanceRank() - rhs.getRelevanceRank();
                } else if (rhs instanceof UserDTO || rhs instanceof SpaceContactDTO || rhs instanceof PhoneContact) {
                    i = 1;
                }
            } else if (lhs instanceof EmailContact) {
                i = 1;
            } else if (lhs instanceof ReferenceSearchButton) {
                i = 1;
            } else {
                i = 0;
            }
            return i;
        }
    }
}
