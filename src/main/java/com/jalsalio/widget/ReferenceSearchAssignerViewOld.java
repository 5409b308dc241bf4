/*
 * Combines a search box that offers auto-complete suggestions with a list of picked references,
 * and reports each change of the picked set to an optional listener. The picked set lives in
 * pickedAdapter and is mirrored into pickedItems and into the suggestion adapter, which
 * bindReference builds or, on a first load that allows email assignment, a background contact load
 * builds. restoreState is expected before bindReference, since it sets topSearches and firstLoad,
 * which bindReference reads. bindReference must come before any pick, removal or focus change,
 * because those paths read source.
 */
package com.jalsalio.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.jalsalio.R;
import com.jalsalio.activity.adapters.PickedItemsAdapter;
import com.jalsalio.activity.adapters.ReferenceAutoCompleteAdapter;
import com.jalsalio.activity.adapters.SearchResultAdapter2;
import com.jalsalio.activity.adapters.filters.BaseFilter;
import com.jalsalio.activity.adapters.filters.ReferenceSearchFilter;
import com.jalsalio.contactsync.ContactSync;
import com.jalsalio.gson.dao.ContactsFieldGrant;
import com.jalsalio.gson.dao.GrantBase;
import com.jalsalio.permissions.PermissionRequestCodes;
import com.jalsalio.permissions.PermissionSeeker;
import com.jalsalio.pojos.IReferenceSearch;

import java.util.ArrayList;
import java.util.List;

public class ReferenceSearchAssignerViewOld extends FrameLayout implements PickedItemsAdapter.PickedItemsListener, AdapterView.OnItemClickListener, View.OnFocusChangeListener, BaseFilter.FilterListener {

	public interface OnReferenceSearchesPickedListener {
		void onReferencesPicked(List<IReferenceSearch> pickedItems);
	}

	private static final String BUNDLE_KEY_TOP_SEARCHES = "com.jalsalio.referencesearches.TOP_REFERENCE_SEARCHES";

	private Context context;
	private PickedItemsAdapter pickedAdapter;
	private ListView resultsList;
	private GrantBase source;
	private boolean singlePick;
	private AutoCompleteTextView searchInput;
	private OnReferenceSearchesPickedListener listener;
	private SearchResultAdapter2 suggestionAdapter;
	private ReferenceSearchFilter filterAdapter;
	private List<IReferenceSearch> topSearches;
	/**
	 * Copy of the picked items, handed to a suggestion adapter that is created later, such as the
	 * one built after contacts load.
	 */
	private List<IReferenceSearch> pickedItems;
	/**
	 * True only when restoreState found no saved state; it decides whether contacts are loaded and
	 * whether an initial empty-query filter runs.
	 */
	private boolean firstLoad;
	private boolean connectionsMode;
	// 2 for low density screens, 3 for anything above
	private int densityLevel;

	public ReferenceSearchAssignerViewOld(Context context) {
		super(context);
		init(context, null, 0);
	}

	public ReferenceSearchAssignerViewOld(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public ReferenceSearchAssignerViewOld(Context context, AttributeSet attrs,
	                                      int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void selectItem(IReferenceSearch entry) {
		// The listener receives the adapter's full picked list, not only the new entry.
		suggestionAdapter.addPickedItem(entry);
		pickedAdapter.addItem(entry);
		if (listener != null) {
			listener.onReferencesPicked(pickedAdapter.getPickedItems());
		}
		updateViews();
	}

	private void updateViews() {
		// For the task_responsible target the hint shows the state: with nothing picked it shows
		// the assign_to_myself string in the default text colour, otherwise the assign_to string
		// in the hint colour.
		if (source.getTarget().equals("task_responsible")) {
			if (pickedAdapter.getCount() > 0) {
				searchInput.setHintTextColor(getResources().getColor(R.color.hint));
				searchInput.setHint(R.string.assign_to_dot);
			} else {
				searchInput.setHintTextColor(getResources().getColor(R.color.text_default));
				searchInput.setHint(R.string.assign_to_myself);
			}
		}

		// In single-pick mode the search box disappears once one item is picked and comes back
		// when it is removed.
		if (singlePick) {
			if (pickedAdapter.getCount() >= 1) {
				searchInput.setVisibility(View.GONE);
			} else {
				searchInput.setVisibility(View.VISIBLE);
			}
		}

		updateListVisibility();
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		this.context = context;
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.ReferenceSearchAssignerView, defStyle, 0);

		this.densityLevel = 3;
		// At or below the platform default density of 160 dpi the level is 2, so a 120 dpi screen
		// gets 2 and a 240 dpi screen keeps 3. The level is passed to the filter and to the
		// contact loader.
		if(this.getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_DEFAULT) {
			this.densityLevel = 2;
		}

		this.pickedItems = new ArrayList<IReferenceSearch>();

		LayoutInflater.from(context).inflate(
				R.layout.inf_reference_search_assigner_old, this);
		this.resultsList = (ListView) this.findViewById(R.id.reference_search_list);

		this.pickedAdapter = new PickedItemsAdapter(context, this);
		this.resultsList.setAdapter(pickedAdapter);
		// The styled attributes are read by index: a divider drawable, a divider height where 0
		// keeps the list's own, and a contact icon flag that defaults to hidden. The finally block
		// recycles the TypedArray even if a read throws.
		try {
			Drawable divider = a
					.getDrawable(0);
			if (divider != null) {
				this.resultsList.setDivider(divider);
			}
			int height = a.getDimensionPixelSize(
					1, 0);
			if (height != 0) {
				resultsList.setDividerHeight(height);
			}
			setContactIconVisible(a.getBoolean(
					2, false));
		} finally {
			a.recycle();
		}

		searchInput = (AutoCompleteTextView) this
				.findViewById(R.id.reference_search_picker_adder);
		// This adapter serves until bindReference or the contact load installs a
		// SearchResultAdapter2, whose items onItemClick reads.
		searchInput.setAdapter(new ReferenceAutoCompleteAdapter(context));
		searchInput.setOnItemClickListener(this);
		searchInput.setOnFocusChangeListener(this);
	}

	private void updateListVisibility() {
		if (pickedAdapter.getCount() > 0) {
			resultsList.setVisibility(View.VISIBLE);
		} else {
			resultsList.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemRemoved(IReferenceSearch item) {
		// Before a suggestion adapter exists, the item is removed from pickedItems, so the adapter
		// later built from that list does not mark it as picked.
		if(suggestionAdapter != null)
			suggestionAdapter.removePickedItem(item);
		else
			pickedItems.remove(item);
			
		if (listener != null)
			listener.onReferencesPicked(pickedAdapter.getPickedItems());
		
		updateViews();		
	}

	@Override
	public void onFilterResult(BaseFilter.FilterResult result) {
		// Top searches are copied from the filter only while the cached list is empty, so the
		// first non-empty result is kept. topSearches must already be set by restoreState.
		if(topSearches.isEmpty())
			topSearches = filterAdapter.getTopSearches();
	}
	
	public ArrayList<IReferenceSearch> getPickedReferenceSearches() {
		return pickedAdapter.getPickedItems();
	}

	@Override
	public void onFocusChange(View view, boolean focused) {
		// Gaining focus swaps in a connections or members prompt. Losing focus brings back the
		// assign_to_myself hint only when nothing is picked and otherwise keeps the picked-state
		// hint.
		if (source.getTarget().equals("task_responsible")) {
			if (focused) {
				searchInput.setHintTextColor(getResources().getColor(R.color.hint));
				
				if (connectionsMode)
					searchInput.setHint(R.string.connections);
				else 
					searchInput.setHint(R.string.members);
				
			} else {				
				if (pickedAdapter.getCount() == 0)
				{
					searchInput.setHintTextColor(getResources().getColor(R.color.text_default));
					searchInput.setHint(R.string.assign_to_myself);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		IReferenceSearch chosenItem = suggestionAdapter.getItem(position);

		// Only these result types can be picked
		switch (chosenItem.getReferenceSearchType()) {
		// Any other type value, such as 5, falls to the default branch and the click does nothing.
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 6:
			selectItem(chosenItem);
			break;
		default:
			break;
		}
	}

	public void bindReference(GrantBase source, boolean singlePick, boolean lockInput, boolean connectionsMode) {
		this.source = source;
		this.singlePick = singlePick;
		this.connectionsMode = connectionsMode;

		// A locked input cannot take focus, so it cannot be typed into.
		searchInput.setFocusable(!lockInput);

		if (this.source.getTarget().equals("conversation"))
			searchInput.setHint(R.string.add_a_connection_dot);
		else if (this.source.getTarget().equals("item_field")) {
			// Email assignment is checked before the contacts-field case, so a field that allows
			// email shows the members-or-email hint even when it is a ContactsFieldGrant. Targets
			// not named here keep the layout's hint.
			if (this.source.getAllowEmailAssign())
				searchInput.setHint(R.string.find_members_or_email);
			else if (this.source instanceof ContactsFieldGrant) {
				if (((ContactsFieldGrant) this.source).getSupportsSpaceContacts())
					searchInput.setHint(R.string.find_contacts);
				else
					searchInput.setHint(R.string.pick_memebers);
			} else
				searchInput.setHint(R.string.select_or_type_to_search);
		} else if (this.source.getTarget().equals("grant"))
			searchInput.setHint(R.string.search_for_connection_or_enter_email);

		//Should request system contacts on permission
		if (firstLoad && source.getAllowEmailAssign()) {
			// On a first load that allows email assignment, the filter and suggestion adapter are
			// built only after contacts load in the background.
			new ContactLoadTask().execute();
		}
		else {
			// Otherwise the filter starts from topSearches, which is empty on a first load and
			// holds the saved list after a restore.
			this.filterAdapter = new ReferenceSearchFilter(context, this.topSearches, this.source, this.densityLevel, this.connectionsMode);
			filterAdapter.setAutoFilter(false);
			filterAdapter.setFilterListener(this);

			this.suggestionAdapter = new SearchResultAdapter2(context, filterAdapter);
			this.pickedItems = new ArrayList<IReferenceSearch>(pickedAdapter.getPickedItems());
			suggestionAdapter.addPickedItems(this.pickedItems);
			searchInput.setAdapter(suggestionAdapter);

			// A first load runs an empty-query filter to fill the suggestions; after a restore the
			// filter is only marked as restored.
			if (firstLoad)
				filterAdapter.filter("");
			else
				filterAdapter.setRestored(true);
		}

		updateViews();
	}

	public void restoreState(Bundle savedInstanceState) {
		// Saved state is recognised by the top-searches key alone; the saved picked items go into
		// pickedAdapter and are copied into pickedItems.
		if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_KEY_TOP_SEARCHES)) {
			this.topSearches = savedInstanceState
					.getParcelableArrayList(BUNDLE_KEY_TOP_SEARCHES);
			this.pickedAdapter.restoreState(savedInstanceState);
			this.pickedItems = new ArrayList<IReferenceSearch>(pickedAdapter.getPickedItems());
			this.firstLoad = false;
		} else {
			this.topSearches = new ArrayList<IReferenceSearch>();
			this.firstLoad = true;
		}
	}

	public void saveState(Bundle outState) {
		// Nothing is written until a filter exists, so saving while contacts are still loading
		// makes the next restoreState treat the view as a first load.
		if (filterAdapter != null) {

			outState.putParcelableArrayList(BUNDLE_KEY_TOP_SEARCHES, filterAdapter.getTopSearches());
			this.pickedAdapter.saveState(outState);
		}
	}

	public void setContactIconVisible(boolean enabled) {
		if (!enabled) {
			findViewById(R.id.contact_icon).setVisibility(View.GONE);
		} else {
			findViewById(R.id.contact_icon).setVisibility(View.VISIBLE);
		}
	}
	
	public void setOnReferenceSearchesPickedListener(OnReferenceSearchesPickedListener listener) {
		this.listener = listener;
	}
	
	public void setPickedReferenceSearch(IReferenceSearch item) {
		// Unlike selectItem, this does not notify the listener; it keeps pickedAdapter,
		// pickedItems and, once built, the suggestion adapter in step.
		this.pickedAdapter.setItem(item);
		this.pickedItems.add(item);
		
		if (suggestionAdapter != null)
			this.suggestionAdapter.addPickedItem(item);
		
		updateViews();
	}

	public void setPickedReferenceSearches(List<IReferenceSearch> items) {
		// As with setPickedReferenceSearch, the listener is not notified of these items.
		this.pickedAdapter.setItems(items);
		this.pickedItems.addAll(items);

		if (suggestionAdapter != null)
			this.suggestionAdapter.addPickedItems(items);

		updateViews();
	}

	private class ContactLoadTask extends AsyncTask<Void, Void, List<IReferenceSearch>> {

		@Override
		protected List<IReferenceSearch> doInBackground(Void... param) {
			// Runs the contacts permission request off the UI thread. When it is granted, contacts
			// are loaded only while the context is an Activity that is not finishing; when it is
			// denied, the result is an empty list. The result is cast to the list type without a
			// check.
			return (List<IReferenceSearch>) new PermissionSeeker.Builder()
					.setRequestCode(100)
					.setPermissions(PermissionRequestCodes.CONTACTS_PERMISSIONS)
					.setGrantedSupplier(() -> {
						List<IReferenceSearch> contacts = new ArrayList<>();
						if ((context instanceof Activity) && !((Activity) context).isFinishing()) {
							contacts.addAll(ContactSync.loadContacts(context.getContentResolver(), densityLevel));
						}
						return contacts;
					})
					.setDeniedSupplier((deniedPermissions) -> new ArrayList<IReferenceSearch>())
					.build()
					.getResult();
		}

		@Override
		protected void onPostExecute(List<IReferenceSearch> systemContacts) {
			// Runs on the UI thread and checks again that the Activity is still alive before
			// touching views. The loaded contacts take the place of topSearches as the filter's
			// starting list, and pickedItems carries any picks made while loading.
			if ((context instanceof Activity) && !((Activity) context).isFinishing()) {
				filterAdapter = new ReferenceSearchFilter(context, systemContacts, source, densityLevel, connectionsMode);
				filterAdapter.setAutoFilter(false);
				filterAdapter.setFilterListener(ReferenceSearchAssignerViewOld.this);
				suggestionAdapter = new SearchResultAdapter2(context, filterAdapter);
				searchInput.setAdapter(suggestionAdapter);
				suggestionAdapter.addPickedItems(pickedItems);
				updateViews();
				filterAdapter.filter("");
			}
		}
	}
}
