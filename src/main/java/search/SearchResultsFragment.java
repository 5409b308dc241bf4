/*
 * Runs searches through the background service and shows the first page of each in an endless
 * adapter. A header above the results shows the scope, the count for the selected filter, and a
 * filter spinner. The scope is read once in onCreate. The selected filter is kept in
 * selectedFilter and filterIndex, and every request carries it. Results arrive on searchReceiver,
 * which replaces the adapter, tracks the search and tells the listener. A failed search shows the
 * list as it was and also tells the listener.
 */
package search;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import com.jalsalio.activity.fragments.SwipeListFragment;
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

import org.codehaus.jackson.JsonNode;

import analytics2.SearchEvents;

/**
 * Results of the search screen: a header with the scope, the result count and a type filter, then
 * the results, paged in by the endless adapter. content_type 0 in the activity's intent searches
 * everywhere, 1 only the space given by space_id and space_name.
 */
public class SearchResultsFragment extends SwipeListFragment implements AdapterView.OnItemSelectedListener {

	/**
	 * Implemented by the host. Keyboard hiding is requested at each new search, and the end of
	 * each search is reported whether it succeeded or failed.
	 */
	public interface SearchResultsListener {
		void onHideKeyboardRequested();

		void onSearchFinished();
	}

	/**
	 * Maps spinner positions to the API's type names; position 0 is "all", with no filter. The
	 * order follows the string array of getFilterArrayResource.
	 */
	private static class SearchFilters {
		/**
		 * The space list has no conversation entry, so profile sits at position 6 there and at 7
		 * in the global list.
		 */
		private final String[] filterNames;
		private final int contentType;

		SearchFilters(int contentType) {
			this.contentType = contentType;
			if (contentType == 0) {
				filterNames = new String[] { null, "item", "app", "status", "task", "file", "conversation", "profile" };
			} else {
				filterNames = new String[] { null, "item", "app", "status", "task", "file", "profile" };
			}
		}

		int getFilterArrayResource() {
			return contentType == 0 ? R.array.global_search_filters : R.array.space_search_filters;
		}

		String getFilterName(int index) {
			// Index 0 and out-of-range indexes give null, which means no filter. For example,
			// index 7 in space scope, with a length of 7, gives null.
			return index > 0 && index < filterNames.length ? filterNames[index] : null;
		}

		long getCount(ResultCounts counts, int index) {
			// A null name falls through every check to the total count. For example, index 3 gives
			// status, which reads getStatusCount.
			String name = getFilterName(index);
			if (TextUtils.equals(name, "item")) {
				return counts.getItemCount();
			}
			if (TextUtils.equals(name, "app")) {
				return counts.getAppCount();
			}
			if (TextUtils.equals(name, "status")) {
				return counts.getStatusCount();
			}
			if (TextUtils.equals(name, "task")) {
				return counts.getTaskCount();
			}
			if (TextUtils.equals(name, "file")) {
				return counts.getFileCount();
			}
			if (TextUtils.equals(name, "conversation")) {
				return counts.getConversationCount();
			}
			if (TextUtils.equals(name, "profile")) {
				return counts.getProfileCount();
			}
			return counts.getAllCount();
		}
	}

	private SearchResultsListener resultsListener;
	private SearchFilters filters;
	private SearchTracker tracker;
	private ReferenceJsonParser parser;
	/**
	 * Receives searches started by the one-argument search; it is null before onCreate.
	 */
	private MessageHandlerReceiver searchReceiver;

	private TextView infoView;
	private TextView countView;

	/**
	 * Read once in onCreate from the intent. Any value other than 0 searches the space held in
	 * spaceId.
	 */
	private int contentType;
	private int spaceId;
	private String spaceName;
	/**
	 * The last query run through the one-argument search. It stays null until then, which keeps
	 * filter changes from searching.
	 */
	private String query;
	/**
	 * The API type name of the spinner filter, or null for all types.
	 */
	private String selectedFilter;
	/**
	 * The spinner position behind selectedFilter, used to pick the count shown.
	 */
	private int filterIndex;

	public void setResultsListener(SearchResultsListener resultsListener) {
		this.resultsListener = resultsListener;
	}

	/**
	 * Runs a new search; its first page replaces the results shown.
	 */
	public void search(PagedSearchJson search) {
		// Stored so that a filter change can rerun the query and the adapter and click events can
		// use it.
		query = search.getQuery();
		showProgress();
		setContainerVisibility(View.VISIBLE);
		if (resultsListener != null) {
			resultsListener.onHideKeyboardRequested();
		}
		// Goes through the shared receiver so the results replace the list. Callers of the
		// two-argument form supply their own receiver.
		search(search, searchReceiver);
	}

	/**
	 * Requests one page of results with the selected filter and scope; the receiver gets them.
	 */
	public void search(PagedSearchJson search, PodioResultReceiver receiver) {
		// A null filter leaves any filter the search object already carries.
		if (selectedFilter != null) {
			search.setFilter(selectedFilter);
		}
		// Only 0 means global. Any other value searches spaceId, which stays 0 unless the intent
		// gave content_type 1.
		if (contentType == 0) {
			startBackgroundService(ApiIntents.SearchIntents.searchAll(search, receiver));
		} else {
			startBackgroundService(ApiIntents.SearchIntents.searchInSpace(search, spaceId, receiver));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getActivity().getIntent();
		contentType = intent.getIntExtra("content_type", 0);
		if (contentType == 1) {
			spaceId = intent.getIntExtra("space_id", 0);
			spaceName = intent.getStringExtra("space_name");
		}
		filters = new SearchFilters(contentType);
		tracker = new SearchTracker();
		parser = new ReferenceJsonParser();
		// On success the response is reparsed from its text into a SearchResponse, shown, and
		// tracked under the current scope and filter.
		searchReceiver = new MessageHandlerReceiver(new Handler(), getActivity()) {

			@Override
			public void onSuccess(JsonNode data) {
				showResults(parser.getSearchV2Results(data.toString()));
				tracker.trackSearch(contentType, selectedFilter);
				notifySearchFinished();
			}

			@Override
			public boolean handleError(boolean willRetry, JsonNode data) {
				// The fragment may have been detached while the request ran, but the listener is
				// still told the search ended.
				if (isAdded()) {
					showList();
				}
				notifySearchFinished();
				return false;
			}

			@Override
			public void onResult(int resultCode, String resultData) {
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		// The results container stays hidden until the first search makes it visible.
		setContainerVisibility(View.GONE);
		return view;
	}

	@Override
	protected View createTopView() {
		final View headerView = View.inflate(getActivity(), R.layout.inf_search_header, null);
		infoView = (TextView) headerView.findViewById(R.id.results_info);
		countView = (TextView) headerView.findViewById(R.id.result_count);

		final Spinner filterSpinner = (Spinner) headerView.findViewById(R.id.filter_spinner);
		// The string array must list its entries in the same order as filterNames, because
		// positions are mapped to names by index.
		final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
				filters.getFilterArrayResource(), R.layout.search_filter_spinner_item);
		adapter.setDropDownViewResource(R.layout.search_filter_spinner_dropdown_item);
		filterSpinner.setAdapter(adapter);
		filterSpinner.setOnItemSelectedListener(this);
		return headerView;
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows carry their result as a view tag under key -24. A click on a row without one is
		// ignored.
		final SearchResult2 result = (SearchResult2) view.getTag(-24);
		if (result == null) {
			return;
		}
		final ObjectType type = ObjectType.getType(result.getType());
		// Each exception picks another intent. ActivityNotFoundException, thrown while building or
		// starting the intent, opens the stream object. FilteredItemsExtrasException opens the
		// result's app, ItemAppIdException opens the item within its app, and SpaceExtrasException
		// only shows a toast.
		try {
			startActivity(ActivityIntents.referenceIntent(type, result.getId()));
		} catch (final ActivityNotFoundException e) {
			startActivity(ActivityIntents.streamObjectIntent(type, result.getId()));
		} catch (final FilteredItemsExtrasException e) {
			startActivity(ActivityIntents.appIntent(result.getApp().getAppId(), result.getApp().getConfig().getIconId(),
					result.getApp().getConfig().getAppName()));
		} catch (final ItemAppIdException e) {
			startActivity(ActivityIntents.viewItemIntent(result.getApp().getAppId(), result.getId()));
		} catch (final SpaceExtrasException e) {
			final Context context = getActivity();
			Toast.makeText(context, context.getString(R.string.notification_unsupported), Toast.LENGTH_SHORT).show();
		}
		// Runs after the normal path or any caught branch, including the toast case.
		tracker.trackResultClick(position);
		SearchEvents.logSelectResult(query, type.name(), position);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Maps the position to a type name, or to null for position 0.
		final String newFilter = filters.getFilterName(position);
		// The spinner reports position 0 once when it is set up; with no change there is nothing to
		// search again.
		if (TextUtils.equals(selectedFilter, newFilter)) {
			return;
		}
		selectedFilter = newFilter;
		// Kept so the count label of the next results matches this filter.
		filterIndex = position;
		// Before any search there is no query, so the filter is only stored and applies to the
		// first search.
		if (query != null) {
			// Reruns the stored query through the one-argument search, so the new results replace
			// the list.
			search(new PagedSearchJson(query, 20, 0));
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private void showResults(SearchResponse response) {
		// Results may arrive after the fragment is detached, when getActivity and getString cannot
		// be used.
		if (!isAdded()) {
			return;
		}
		// A new adapter replaces the previous results rather than appending to them.
		setAdapterRestoring(new SearchEndlessAdapter(0, getActivity(), response.getResults(), query, this), false);
		infoView.setText(contentType == 0 ? getString(R.string.all_workspaces) : spaceName);
		// For example, filterIndex 4 maps to task in both scopes, so when 12 tasks matched the
		// label reads (12).
		countView.setText(String.format("(%d)", filters.getCount(response.getCounts(), filterIndex)));
		showList();
	}

	private void notifySearchFinished() {
		if (resultsListener != null) {
			resultsListener.onSearchFinished();
		}
	}
}
