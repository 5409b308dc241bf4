/*
 * Runs searches across all workspaces or within one space and lists the results under a header
 * with a filter spinner. The launching intent's content_type chooses the scope, and SearchFilters
 * maps spinner positions to filter names and result counts for it. search shows progress, stores
 * the query and passes a PagedSearchJson to executeSearch, which adds the selected filter and
 * opens the matching search intent. The receiver built in onCreate parses the response, installs a
 * fresh endless adapter, updates the header and notifies the callback; choosing a spinner entry
 * reruns the search, and tapping a result opens it by type.
 */
package com.jalsalio.activity.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsalio.R;
import com.jalsalio.activity.adapters.SearchEndlessAdapter;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.activity.builders.FilteredItemsExtrasException;
import com.jalsalio.activity.builders.ItemAppIdException;
import com.jalsalio.activity.builders.SpaceExtrasException;
import com.jalsalio.gson.ReferenceJsonParser;
import com.jalsalio.gson.dto.ResultCounts;
import com.jalsalio.gson.dto.SearchResponse;
import com.jalsalio.gson.dto.SearchResult2;
import com.jalsalio.jsons.PagedSearchJson;
import com.jalsalio.sdk.domain.ObjectType;
import com.jalsalio.service.ApiIntents;
import com.jalsalio.service.receiver.MessageHandlerReceiver;
import com.jalsalio.service.receiver.PodioResultReceiver;
import com.jalsalio.tracking.SearchTracker;

import java.util.ArrayList;

import org.codehaus.jackson.JsonNode;

import analytics2.SearchEvents;

public class SearchListFragment extends BaseListFragment implements SearchActivity.SearchResultsFragment,
		AdapterView.OnItemSelectedListener {

	/**
	 * Spinner positions index these names directly: in global scope they run null, item, app,
	 * status, task, file, conversation, profile, while space scope omits conversation so profile
	 * sits at index 6.
	 */
	class SearchFilters {
		private String[] filterNames;
		private int globalScope;

		public SearchFilters(int globalScope) {
			this.globalScope = globalScope;
			buildFilterNames();
		}

		private void buildFilterNames() {
			ArrayList<String> filterNameList = new ArrayList<String>();
			filterNameList.add(null);
			filterNameList.add("item");
			filterNameList.add("app");
			filterNameList.add("status");
			filterNameList.add("task");
			filterNameList.add("file");
			if (globalScope == 0) {
				filterNameList.add("conversation");
			}
			filterNameList.add("profile");
			filterNames = new String[filterNameList.size()];
			filterNameList.toArray(filterNames);
		}

		/**
		 * The string array chosen here is expected to list its entries in the same order as
		 * filterNames.
		 */
		public int getFilterArrayResource() {
			if (globalScope == 0) {
				return R.array.global_search_filters;
			}
			return R.array.space_search_filters;
		}

		/**
		 * An index outside the list throws ArrayIndexOutOfBoundsException.
		 */
		public String getFilterName(int index) {
			if (index == 0) {
				return null;
			}
			return filterNames[index];
		}

		/**
		 * A null or unrecognised name falls through to the total count; for example index 3 gives
		 * "status" and so the status count.
		 */
		public long getCount(ResultCounts counts, int index) {
			String name = getFilterName(index);
			if (TextUtils.equals(name, "item")) {
				return counts.getItemCount();
			}
			if (TextUtils.equals(name, "task")) {
				return counts.getTaskCount();
			}
			if (TextUtils.equals(name, "file")) {
				return counts.getFileCount();
			}
			if (TextUtils.equals(name, "status")) {
				return counts.getStatusCount();
			}
			if (TextUtils.equals(name, "conversation")) {
				return counts.getConversationCount();
			}
			if (TextUtils.equals(name, "profile")) {
				return counts.getProfileCount();
			}
			if (TextUtils.equals(name, "app")) {
				return counts.getAppCount();
			}
			return counts.getAllCount();
		}

	}

	private TextView infoView;
	private TextView countView;
	private int contentType;
	private ReferenceJsonParser gson;
	private SearchActivity.SearchResultsFragment.SearchResultsListener callback;
	private String query;
	private MessageHandlerReceiver searchReceiver;
	private SearchEndlessAdapter resultsAdapter;
	private int spaceId;
	private String spaceName;
	private Spinner filterSpinner;
	private SearchTracker tracker;
	private SearchFilters filterTypes;
	/**
	 * Null means no filter, which executeSearch then leaves off the request.
	 */
	private String selectedFilter = null;
	/**
	 * Spinner position of the current filter, used by showResults to pick which count to display.
	 */
	private int filterIndex;

	private void openByType(String type, long id) {
		Intent intent = ActivityIntents.streamObjectIntent(ObjectType.getType(type), id);
		startActivity(intent);
	}

	private void setupFilterSpinner(View headerView) {
		filterSpinner = (Spinner) headerView.findViewById(R.id.filter_spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
				filterTypes.getFilterArrayResource(), R.layout.search_filter_spinner_item);
		adapter.setDropDownViewResource(R.layout.search_filter_spinner_dropdown_item);
		filterSpinner.setAdapter(adapter);
		filterSpinner.setOnItemSelectedListener(this);
	}

	private void showUnsupportedToast() {
		final Context context = getActivity();
		final String unsupported = context.getString(R.string.notification_unsupported);
		Toast.makeText(context, unsupported, Toast.LENGTH_SHORT).show();
	}

	private void showResults(SearchResponse response) {
		// The receiver can deliver after the fragment has been detached, so results are dropped in
		// that case.
		if (!isAdded()) {
			return;
		}
		// Each response replaces the adapter instead of appending to it.
		resultsAdapter = new SearchEndlessAdapter(0, getActivity(), response.getResults(), query,
				this);
		setAdapterRestoring(resultsAdapter, false);
		updateInfoTitle();
		// Formats the count as, for example, "(12)".
		countView.setText(String.format("(%d)", filterTypes.getCount(response.getCounts(),
				filterIndex)));
		showList();
	}

	private void updateInfoTitle() {
		if (contentType == 0) {
			infoView.setText(getString(R.string.all_workspaces));
		} else {
			infoView.setText(spaceName);
		}
	}

	@Override
	protected CharSequence getEmptyTitle() {
		return getText(R.string.list_empty_title_search);
	}

	@Override
	protected CharSequence getEmptyDescription() {
		return getText(R.string.list_empty_description_search);
	}

	@Override
	protected View createHeaderView() {
		final View headerView = View.inflate(getActivity(), R.layout.inf_search_header, null);
		headerView.setVisibility(View.VISIBLE);
		infoView = (TextView) headerView.findViewById(R.id.results_info);
		countView = (TextView) headerView.findViewById(R.id.result_count);
		setupFilterSpinner(headerView);
		return headerView;
	}

	@Override
	public void search(PagedSearchJson search) {
		showProgress();
		query = search.getQuery();
		executeSearch(search, searchReceiver);
		setContainerVisibility(View.VISIBLE);
	}

	@Override
	public void setCallback(SearchActivity.SearchResultsFragment.SearchResultsListener callback) {
		this.callback = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = new SearchTracker();
		final Intent intent = getActivity().getIntent();
		// A missing extra gives 0, which is the all-workspaces scope; only 1 reads the space id
		// and name.
		contentType = intent.getIntExtra("content_type", 0);
		filterTypes = new SearchFilters(contentType);
		if (contentType == 1) {
			spaceId = intent.getIntExtra("space_id", 0);
			spaceName = intent.getStringExtra("space_name");
		}
		gson = new ReferenceJsonParser();
		// Both the success and error paths call the callback without a null check, so setCallback
		// must run before a response arrives.
		searchReceiver = new MessageHandlerReceiver(new Handler(), getActivity()) {

			@Override
			public void onSuccess(JsonNode data) {
				final SearchResponse results = gson.getSearchV2Results(data.toString());
				showResults(results);
				callback.onResultsLoaded();
				tracker.trackSearch(contentType, selectedFilter);
			}

			@Override
			public boolean handleError(boolean willRetry, JsonNode data) {
				callback.onSearchFailed();
				return false;
			}

			@Override
			public void onResult(int resultCode, String resultData) {
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rv = super.onCreateView(inflater, container, savedInstanceState);
		// The list container stays hidden until the first search makes it visible.
		setContainerVisibility(View.GONE);
		return rv;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The result object is read from the row's tag under key -24.
		final SearchResult2 tag = (SearchResult2) view.getTag(-24);
		try {
			// Each exception from referenceIntent selects a fallback: no matching activity opens
			// the stream intent by type, FilteredItemsExtrasException opens the app,
			// ItemAppIdException opens the item within its app, and SpaceExtrasException shows a
			// toast.
			startActivity(ActivityIntents.referenceIntent(ObjectType.getType(tag.getType()),
					tag.getId()));
		} catch (final ActivityNotFoundException e) {
			openByType(tag.getType(), tag.getId());
		} catch (final FilteredItemsExtrasException e) {
			startActivity(ActivityIntents.appIntent(tag.getApp().getAppId(), tag.getApp()
					.getConfig().getIconId(), tag.getApp().getConfig().getAppName()));
		} catch (final ItemAppIdException e) {
			startActivity(ActivityIntents.viewItemIntent(tag.getApp().getAppId(), tag.getId()));
		} catch (final SpaceExtrasException e) {
			showUnsupportedToast();
		}
		// Tracking runs after every branch, including the toast.
		tracker.trackResultClick(position);
		SearchEvents.logSelectResult(query, ObjectType.getType(tag.getType()).name(), position);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The spinner's first selection is position 0, whose null filter equals the initial
		// selectedFilter, so no extra search starts.
		final String newFilter = filterTypes.getFilterName(position);
		if (TextUtils.equals(selectedFilter, newFilter)) {
			return;
		}
		selectedFilter = newFilter;
		filterIndex = position;
		// Builds a new PagedSearchJson from the stored query with the arguments 20 and 0,
		// replacing the current results.
		search(new PagedSearchJson(query, 20, 0));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void executeSearch(final PagedSearchJson search, PodioResultReceiver receiver) {
		// The filter is set only when one is selected, so "all" sends none.
		if (selectedFilter != null) {
			search.setFilter(selectedFilter);
		}
		// Scope 0 searches everywhere; any other value searches within spaceId.
		if (contentType == 0) {
			openHostScreen(ApiIntents.SearchIntents.searchAll(search, receiver));
		} else {
			openHostScreen(ApiIntents.SearchIntents.searchInSpace(search, spaceId, receiver));
		}
		Log.v("SearchListFragment", "Doing a search: " + search.toJsonString());
	}

}
