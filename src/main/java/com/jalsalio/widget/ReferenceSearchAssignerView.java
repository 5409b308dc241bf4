/*
 * A compound view that joins an autocomplete input with a list of chosen entries. Entries move
 * between a picker adapter of suggestions and a picked adapter. onCreateView must run before
 * initView, because it sets the top-entry list and whether top contacts still need loading.
 * initView builds the filter and picker adapter either at once or after a background phonebook
 * fetch. Clicks on suggestions either move an entry into the picked list or start a contact or
 * item creation screen. The results of those screens come back through onActivityResult. Removing
 * an entry hands it back to the picker adapter. Entries picked before the picker adapter exists
 * are kept aside so they can be excluded from it later.
 */
package com.jalsalio.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jalsalio.PodioLog;
import com.jalsalio.R;
import com.jalsalio.activity.AppItemAdd;
import com.jalsalio.activity.adapters.ReferenceAutoCompleteAdapter;
import com.jalsalio.activity.adapters.ReferenceSearchAdapter;
import com.jalsalio.activity.adapters.ReferenceSearchPickedAdapter;
import com.jalsalio.activity.adapters.filters.PodioFilter;
import com.jalsalio.activity.adapters.filters.ReferenceSearchFilter;
import com.jalsalio.activity.builders.ActivityIntentBuilder;
import com.jalsalio.activity.fragments.dialogs.AppPickerDialogFragment;
import com.jalsalio.activity.fragments.dialogs.ConfirmDialogFragment;
import com.jalsalio.activity.fragments.dialogs.DialogFragmentFactory;
import com.jalsalio.activity.interfacas.OnActivityResultListener;
import com.jalsalio.auth.contactsync.ContactManager;
import com.jalsalio.gson.dao.TargetParamsContactItemFieldDAO;
import com.jalsalio.gson.dao.TargetParamsDAO;
import com.jalsalio.gson.dao.TargetParamsItemFieldDAO;
import com.jalsalio.gson.dao.TargetParamsReferenceFieldDAO;
import com.jalsalio.gson.dto.AppDTO;
import com.jalsalio.gson.dto.ItemDTO;
import com.jalsalio.gson.dto.SpaceContactDTO;
import com.jalsalio.pojos.ContactItem;
import com.jalsalio.pojos.IReferenceSearch;
import com.jalsalio.pojos.ReferenceSearchButton;
import com.jalsalio.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ReferenceSearchAssignerView extends FrameLayout implements
        ReferenceSearchPickedAdapter.PickedReferenceSearcheRemovedCallback, AdapterView.OnItemClickListener,
        View.OnFocusChangeListener, PodioFilter.FilterResultsListener, OnActivityResultListener {

    public interface OnReferenceSearchesPicked {
        public void onReferenceSearchPickedChanged(List<IReferenceSearch> pickedReferenceSearches);
    }
	
	private Context mContext;
	
	private ListView mPickedList;
	private AutoCompleteTextView mPickerAdder;
	private ReferenceSearchPickedAdapter mPickedAdapter;
	private ReferenceSearchAdapter mPickerAdapter;
	/**
	 * Set by onCreateView, either restored from saved state or empty. If empty, it is filled from
	 * the filter's first results.
	 */
	private List<IReferenceSearch> mTopReferenceSearches;
	private static final String TOP_REFERENCE_SEARCHES = "com.jalsalio.referencesearches.TOP_REFERENCE_SEARCHES";
	private ReferenceSearchFilter mFilter;
	/**
	 * True only when there was no saved state. It makes initView load top entries, either by a
	 * phonebook fetch or by filtering on an empty string.
	 */
	private boolean mInitializeTopContacts;
	/**
	 * Entries already picked, removed from each picker adapter as soon as that adapter is built.
	 */
	private List<IReferenceSearch> mPreePickedReferenceSearches;
	private OnReferenceSearchesPicked mReferenceSearchesPickedListener;

	private boolean mAllowSpaceContactCreate;

	private AppItemAdd mAppItemAddActivity;

	private TargetParamsDAO mTargetParams;
	private int mSpaceId;

    /**
     * Caps the number of top entries passed to the filter and the phonebook fetch. It is 3, or 2
     * on screens of medium density or lower.
     */
    private int mLimit;

	private boolean mAllowOnlyOnePickedReferenceSearch;

    private AppPickerDialogFragment mAppPickerDialog;

	public ReferenceSearchAssignerView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public ReferenceSearchAssignerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public ReferenceSearchAssignerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/*
	 * Moves a reference search from the picker adapter to the picked adapter, notifies the listener
	 * and updates the layout state.
	 */
	private void addToPickedReferenceSearches(IReferenceSearch referenceSearch) {
		// The entry leaves the suggestions before it joins the picked list. The listener then sees
		// the list with the entry added.
		mPickerAdapter.removeReferenceSearchToAddToSelectedAdapter(referenceSearch);
		mPickedAdapter.addReferenceSearch(referenceSearch);
		if (mReferenceSearchesPickedListener != null) {
			mReferenceSearchesPickedListener.onReferenceSearchPickedChanged(
					mPickedAdapter.getPickedReferenceSearches());
		}
		checkAndFixLayoutState();
	}

	/*
	 * Does some extra stuff in the layout when needed. Sets the hint to assign to dot for tasks if the picked list
	 * has a size greater than 0. Otherwise sets the hint to assign to myself.
	 */
	private void checkAndFixLayoutState() {
		// Needs mTargetParams, so initView must have run before any path reaches this method.
		if (mTargetParams.getTarget().equals("task_responsible")) {
			if (mPickedAdapter.getCount() > 0) {
				mPickerAdder.setHintTextColor(this.getResources().getColor(R.color.hint));
				mPickerAdder.setHint(R.string.assign_to_dot);
			}
			else {
				mPickerAdder.setHintTextColor(this.getResources().getColor(R.color.text_beast));
				mPickerAdder.setHint(R.string.assign_to_myself);
			}
		}
		// In single-pick mode the input disappears once one entry is picked. It returns when a
		// removal brings the count back to 0.
		if (mAllowOnlyOnePickedReferenceSearch) {
			if (mPickedAdapter.getCount() >= 1)
				mPickerAdder.setVisibility(View.GONE);
			else {
				mPickerAdder.setVisibility(View.VISIBLE);
			}
		}
		updatePickedListVisibility();
	}

	public ArrayList<IReferenceSearch> getPickedReferenceSearches() {
		return mPickedAdapter.getPickedReferenceSearches();
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		this.mContext = context;
		// Attributes are read by index: 0 is the divider height, 1 the divider drawable and 2
		// whether to show the contact icon. The list keeps its defaults when the drawable is null
		// or the height is 0.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.ReferenceSearchAssignerView, defStyle, 0);
		mLimit = 3;
        if (getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            mLimit = 2;
        }
		mPreePickedReferenceSearches = new ArrayList<IReferenceSearch>();
		inflate(context, R.layout.inf_reference_search_assigner, this);
		findViewById(R.id.reference_search_assigner).setVisibility(View.GONE);
		mPickedList = (ListView) findViewById(R.id.reference_search_list);
		mPickedAdapter = new ReferenceSearchPickedAdapter(context, this);
		mPickedList.setAdapter(mPickedAdapter);
		try {
			Drawable d = a.getDrawable(1);
			if (d != null) {
				mPickedList.setDivider(d);
			}
			int dividerHeight = a.getDimensionPixelSize(0, 0);
			if (dividerHeight != 0) {
				mPickedList.setDividerHeight(dividerHeight);
			}
			boolean showContactIcon = a.getBoolean(2, false);
			setContactIconVisible(showContactIcon);
		} finally {
			// Recycling in finally returns the TypedArray even if one of the reads throws.
			a.recycle();
		}
		mPickerAdder = (AutoCompleteTextView) findViewById(R.id.reference_search_picker_adder);
		// Placeholder adapter, replaced by mPickerAdapter once initView or the phonebook fetch
		// builds it.
		mPickerAdder.setAdapter(new ReferenceAutoCompleteAdapter(context));
		mPickerAdder.setOnItemClickListener(this);
		mPickerAdder.setOnFocusChangeListener(this);
	}

	private void initCreateContactActivity(ReferenceSearchButton referenceSearchButton) {
		// Assumes an item-field target. The view registers itself under the field id so that the
		// activity routes the result back to onActivityResult, where request code 1001 is matched.
		TargetParamsItemFieldDAO targetParams = (TargetParamsItemFieldDAO) mTargetParams;
		mAppItemAddActivity.setActiveResultFieldId(targetParams.getFieldId());
		mAppItemAddActivity.addActivityResultListener(targetParams.getFieldId(), this);
		Intent createIntent = ActivityIntentBuilder.buildCreateContactIntent(
				referenceSearchButton.getTypedText(), mSpaceId, mContext);
		mAppItemAddActivity.startActivityForResult(createIntent, 1001);
	}

	/**
	 * Example: target "item_field" without email assign, with a contact target that supports space
	 * contacts, gets the find-contacts hint. With email assign on fresh state, the filter is built
	 * later in PhonebookContactFetcher rather than here.
	 */
	public void initView(TargetParamsDAO targetParams,
			boolean allowOnlyOnePickedReferenceSearch, boolean disablePicking) {
		mTargetParams = targetParams;
		mAllowOnlyOnePickedReferenceSearch = allowOnlyOnePickedReferenceSearch;
		mPickerAdder.setFocusable(!disablePicking);
		if (mTargetParams.getTarget().equals("conversation")) {
			mPickerAdder.setHint(R.string.add_a_contact_dot);
		}
		else if (mTargetParams.getTarget().equals("item_field")) {
			if (mTargetParams.getAllowEmailAssign()) {
				mPickerAdder.setHint(R.string.find_members_or_email);
			}
			else if (mTargetParams instanceof TargetParamsContactItemFieldDAO) {
				TargetParamsContactItemFieldDAO targetParamsContacts = (TargetParamsContactItemFieldDAO) mTargetParams;
				if (targetParamsContacts.getSupportsSpaceContacts()) {
					mPickerAdder.setHint(R.string.find_contacts);
				}
				else {
					mPickerAdder.setHint(R.string.pick_memebers);
				}
			}
			else {mPickerAdder.setHint(R.string.select_or_type_to_search);}
		}
		else if (mTargetParams.getTarget().equals("grant")) {
			mPickerAdder.setHint(R.string.search_for_contact_or_enter_email);
		}
		if (mInitializeTopContacts && targetParams.getAllowEmailAssign()) {
			PhonebookContactFetcher contactFecther = new PhonebookContactFetcher();
			contactFecther.execute();
		}
		else {
			mFilter = new ReferenceSearchFilter(mContext, mTopReferenceSearches, mTargetParams, mLimit);
			mFilter.setAllowSpaceContactCreate(mAllowSpaceContactCreate);
			mFilter.addFilterResultsListener(this);
			mPickerAdapter = new ReferenceSearchAdapter(mContext, mFilter);
			// Copies the entries picked so far so they are left out of the new suggestions.
			mPreePickedReferenceSearches = new ArrayList<IReferenceSearch>(
					mPickedAdapter.getPickedReferenceSearches());
			mPickerAdapter.removeReferenceSearchesToAddToPickedAdapter(mPreePickedReferenceSearches);
			mPickerAdder.setAdapter(mPickerAdapter);
			// Fresh state loads the top entries by filtering on an empty string. Restored state
			// already has them, so the filter is only told they are fetched.
			if (mInitializeTopContacts) {
				mFilter.filter("");
			}
			else {
				mFilter.setTopReferenceSearchesFetched(true);
			}
		}
		checkAndFixLayoutState();
	}

    private void launchAppPickingDialog(List<AppDTO> apps) {
        // The dialog opens only when the context is a FragmentActivity. Accepting creates an item
        // in the picked app, and declining does nothing.
        if (mContext instanceof FragmentActivity) {
            FragmentManager manager = mAppItemAddActivity.getSupportFragmentManager();
            mAppPickerDialog = DialogFragmentFactory.instantiateAppPicking(R.string.pick_an_app,
                    R.string.next, R.string.cancel, apps, new ConfirmDialogFragment.OnConfirmDialogListener() {
                        @Override
                        public void onAcceptConfirmDialog() {
                            launchCreateItem(mAppPickerDialog.getPickedApp());
                        }

                        @Override
                        public void onDeclineConfirmDialog() {}
                    });
            mAppPickerDialog.show(manager, "appPickerDialog");
        }
    }

	private void launchCreateItem(AppDTO app) {
        // Clears the app's selected flag before the create screen opens. Request code 985 goes
        // both to the intent builder and to startActivityForResult, and onActivityResult matches
        // it.
        app.setSelected(false);
        TargetParamsReferenceFieldDAO targetParams = (TargetParamsReferenceFieldDAO) mTargetParams;
        Intent i = ActivityIntentBuilder.buildAppItemAddIntent(mContext, app.getAppId(), 985);
        mAppItemAddActivity.setActiveResultFieldId(targetParams.getFieldId());
        mAppItemAddActivity.addActivityResultListener(targetParams.getFieldId(), this);
        mAppItemAddActivity.startActivityForResult(i, 985);
    }

	/**
	 * Returns true when the result belongs to this view. Successful results for the same field add
	 * the new contact or item to the picked list. A cancelled 1001 result, or any 985 result not
	 * handled above, is consumed without changes.
	 */
	@Override
	public boolean onActivityResult(long fieldId, int requestCode, int resultCode, Intent data) {
		TargetParamsItemFieldDAO targetParams = (TargetParamsItemFieldDAO) mTargetParams;
		boolean status = false;
		if (resultCode == Activity.RESULT_OK && targetParams.getFieldId() == fieldId
				&& requestCode == 1001) {
			ContactItem createdContactitem = data.getExtras().getParcelable(
					"com.jalsalio.contact_item");
			if (createdContactitem == null) {
				PodioLog.printError("ContactsPickerAdapter",
						"Was not able to retrieve the created contact from the ContactAdd intent");
				Toast.makeText(mContext, mContext.getString(R.string.something_went_wrong),
						Toast.LENGTH_SHORT).show();
			}
			else {
				// An empty avatar id becomes "0", so parseInt gives avatar 0 rather than throwing
				// on an empty string.
				String s = AppUtils.isEmptyText(createdContactitem.avatarId) ? "0"
						: createdContactitem.avatarId;
				SpaceContactDTO spaceContact = new SpaceContactDTO(createdContactitem.profileId,
						Integer.parseInt(s), createdContactitem.name);
				addToPickedReferenceSearches(spaceContact);
			}
			status = true;
		}
		else if (resultCode == Activity.RESULT_OK && targetParams.getFieldId() == fieldId
				&& requestCode == 985) {
			ItemDTO item = data.getParcelableExtra("com.jalsalio.item_created");
			addToPickedReferenceSearches(item);
			status = true;
		}
		else if ((resultCode == Activity.RESULT_CANCELED && requestCode == 1001) || requestCode == 985) {
			status = true;
		}
		else {
			status = false;
		}
		return status;
	}

	public void onCreateView(Bundle savedInstanceState) {
		// A bundle holding the key means state was saved by onSaveInstanceState. The picked
		// adapter is restored from it and the top entries are not fetched again.
		if (savedInstanceState != null && savedInstanceState.containsKey(TOP_REFERENCE_SEARCHES)) {
			mTopReferenceSearches = savedInstanceState.getParcelableArrayList(TOP_REFERENCE_SEARCHES);
			mPickedAdapter.onCreate(savedInstanceState);
			mPreePickedReferenceSearches = new ArrayList<IReferenceSearch>(
					mPickedAdapter.getPickedReferenceSearches());
			mInitializeTopContacts = false;
		}
		else {
			mTopReferenceSearches = new ArrayList<IReferenceSearch>();
			mInitializeTopContacts = true;
		}
	}

	@Override
	public void onFilterResults(PodioFilter.PodioFilterResults results) {
		if (mTopReferenceSearches.isEmpty()) {
			mTopReferenceSearches = mFilter.getTopReferenceSearches();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only task_responsible targets change the hint on focus. Losing focus with picks present
		// keeps the "assign to" hint.
		if (mTargetParams.getTarget().equals("task_responsible")) {
			if (hasFocus) {
				mPickerAdder.setHintTextColor(this.getResources().getColor(R.color.hint));
				mPickerAdder.setHint(R.string.assign_to_dot);
			}
			else {
				if (mPickedAdapter.getCount() == 0) {
					mPickerAdder.setHintTextColor(this.getResources().getColor(R.color.text_beast));
					mPickerAdder.setHint(R.string.assign_to_myself);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		IReferenceSearch referenceSearch = (IReferenceSearch) mPickerAdapter.getItem(position);
		// Types 0 to 4 and 6 are picked directly. Type 7 is a button entry, and any other type is
		// ignored.
		switch (referenceSearch.getReferenceSearchType()) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 6:
				addToPickedReferenceSearches(referenceSearch);
				break;
			case 7:
				ReferenceSearchButton referenceSearchButton = (ReferenceSearchButton) referenceSearch;
                // Button type 0 opens contact creation. Button type 1 on a reference field creates
                // an item. Example: one allowed app launches creation in it directly, two or more
                // open the app picker, and none does nothing.
                if (referenceSearchButton.getButtonType() == 0) {
                    initCreateContactActivity(referenceSearchButton);
                } else if (referenceSearchButton.getButtonType() == 1
                        && mTargetParams instanceof TargetParamsReferenceFieldDAO) {
                    TargetParamsReferenceFieldDAO targetParams = (TargetParamsReferenceFieldDAO) mTargetParams;
                    List<AppDTO> apps = targetParams.getApps();

                    if (apps.size() > 1) {
                        launchAppPickingDialog(targetParams.getApps());
                    } else if (!targetParams.getApps().isEmpty()) {
                        launchCreateItem((AppDTO) targetParams.getApps().get(0));
                    }
                }
				break;
		}
	}

	/**
	 * The picked reference search removed call back from the picked adapter. This means that a reference search has been removed from the picked adapter 
	 * and will be set to the picker adapter to enable it to be selected again.
	 */
	@Override
	public void onReferenceSearchRemovedFromPicked(IReferenceSearch referenceSearch) {
		// Before the picker adapter exists, the entry is dropped from the pre-picked list so it
		// will not be excluded once the adapter is built.
		if (mPickerAdapter != null)
			mPickerAdapter.unremoveReferenceSearchFromSelectedAdapter(referenceSearch);
		else mPreePickedReferenceSearches.remove(referenceSearch);
	
		if (mReferenceSearchesPickedListener != null) {
			mReferenceSearchesPickedListener.onReferenceSearchPickedChanged(
					mPickedAdapter.getPickedReferenceSearches());
		}
	
		checkAndFixLayoutState();
	}

	public void onSaveInstanceState(Bundle outState) {
		// Nothing is saved until a filter exists. The top list and the picked adapter state are
		// written together, and onCreateView reads both back.
		if (mFilter != null) {
			outState.putParcelableArrayList(TOP_REFERENCE_SEARCHES, mFilter.getTopReferenceSearches());
			mPickedAdapter.onSaveInstanceState(outState);
		}
	}

	public void setAllowSpaceContactCreate(boolean allowSpaceContactCreate, int spaceId,
			AppItemAdd activity) {
		this.mAllowSpaceContactCreate = allowSpaceContactCreate;
		mSpaceId = spaceId;
		setAppItemAddActivity(activity);
	}

	public void setAppItemAddActivity(AppItemAdd activity) {
		this.mAppItemAddActivity = activity;
	}

	public void setContactIconVisible(boolean showContactIcon) {
		if (!showContactIcon) {
			findViewById(R.id.contact_icon).setVisibility(View.GONE);
		}
		else {
			findViewById(R.id.contact_icon).setVisibility(View.VISIBLE);
		}
	}

	public void setOnReferenceSearchesPickedListener(OnReferenceSearchesPicked listener) {
		mReferenceSearchesPickedListener = listener;
	}

	/**
	 * Does not notify the picked listener. The entry is recorded as pre-picked so a picker adapter
	 * built later leaves it out, and an existing adapter drops it now.
	 */
	public void setPickedReferenceSearch(IReferenceSearch pickedReferenceSearch) {
		mPickedAdapter.setPickedReferenceSearch(pickedReferenceSearch);
	
		mPreePickedReferenceSearches.add(pickedReferenceSearch);
		if (mPickerAdapter != null) {
			mPickerAdapter.removeReferenceSearchToAddToSelectedAdapter(pickedReferenceSearch);
		}
	
		checkAndFixLayoutState();
	}
	
	/**
	 * Same as the single variant, but for a whole list, appended to the pre-picked entries.
	 */
	public void setPickedReferenceSearches(List<IReferenceSearch> pickedReferenceSearches) {
		mPickedAdapter.setPickedReferenceSearches(pickedReferenceSearches);
		mPreePickedReferenceSearches.addAll(pickedReferenceSearches);
		if (mPickerAdapter != null) {
			mPickerAdapter.removeReferenceSearchesToAddToPickedAdapter(pickedReferenceSearches);
		}
		checkAndFixLayoutState();
	}

	private void updatePickedListVisibility() {
		if (mPickedAdapter.getCount() > 0) {
			mPickedList.setVisibility(View.VISIBLE);
		}
		else mPickedList.setVisibility(View.GONE);
	}
	
	/**
	 * Loads up to mLimit phonebook contacts that have email addresses and makes them the filter's
	 * top entries. A context that is not a live Activity yields an empty list.
	 */
	private class PhonebookContactFetcher extends AsyncTask<Void, Void, List<IReferenceSearch>> {
	
		@Override
		protected List<IReferenceSearch> doInBackground(Void... params) {
			List<IReferenceSearch> topPhonebookContacts = new ArrayList<IReferenceSearch>();
			if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) { 
				topPhonebookContacts.addAll(ContactManager.getGoogleContactsWithEmail(
						mContext.getContentResolver(), mLimit));
			}
			return topPhonebookContacts;
		}
	
		@Override
		protected void onPostExecute(List<IReferenceSearch> result) {
			// Checked again because the activity may finish while the fetch runs. In that case no
			// filter or adapter is built.
			if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
				mFilter = new ReferenceSearchFilter(mContext, result, mTargetParams, mLimit);
				mFilter.setAllowSpaceContactCreate(mAllowSpaceContactCreate);
				mFilter.addFilterResultsListener(ReferenceSearchAssignerView.this);
				mPickerAdapter = new ReferenceSearchAdapter(mContext, mFilter);
				mPickerAdder.setAdapter(mPickerAdapter);
				// Pre-picked entries are removed before the empty-string filter runs, so they do
				// not appear among the first suggestions.
				mPickerAdapter
						.removeReferenceSearchesToAddToPickedAdapter(mPreePickedReferenceSearches);
				checkAndFixLayoutState();
				mFilter.filter("");
			}
		}
	}
}
