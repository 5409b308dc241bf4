/*
 * Shows the calendar list and reacts to the pages the presenter delivers. On first creation it
 * builds the presenter, registers itself, asks for both time frames and keeps the presenter in the
 * store under its class name; later creations reuse it and ask for the page again. Each page
 * either creates the adapter, selection and scroll listener, or, once an adapter exists, swaps its
 * rows and restores the scroll. Pausing saves the scroll position and detaches. Resuming
 * reattaches, and the list reloads after a settings or time-zone change or a successful return
 * from an opened item.
 */
package com.jalsalio.mvvm.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.BaseFragment;
import com.jalsalio.activity.fragments.SwipeListFragment;
import com.jalsalio.mvvm.DataListener;
import com.jalsalio.widget.ProgressLoader;

public class CalendarFragment extends BaseFragment implements
		DataListener<CalendarPresenter.CalendarPage> {

	/**
	 * Forwards every scroll callback first to the sticky arrows and then to the edge listener,
	 * since a ListView holds only one scroll listener.
	 */
	public static class CalendarScrollListener implements
			AbsListView.OnScrollListener {

		private ScrollArrows stickyHelper;
		private EdgeScrollListener adapterListener;

		public CalendarScrollListener(ScrollArrows stickyHelper,
				EdgeScrollListener adapterListener) {
			this.stickyHelper = stickyHelper;
			this.adapterListener = adapterListener;
		}

		public ScrollArrows getStickyHelper() {
			return stickyHelper;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			stickyHelper.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
			adapterListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			stickyHelper.onScrollStateChanged(view, scrollState);
			adapterListener.onScrollStateChanged(view, scrollState);
		}
	}

	private CalendarPresenter model;
	private CalendarAdapter adapter;
	private CalendarScrollListener scrollListener;
	private ListView listView;
	private View rootView;
	private ProgressLoader progressLoader;

	/**
	 * Uses the space-scoped constructor only for positive ids; 0, the default when the extra is
	 * missing, gives the unscoped presenter.
	 */
	private CalendarPresenter createModel(int spaceId) {
		if (spaceId > 0) {
			return new CalendarPresenter(spaceId);
		}
		return new CalendarPresenter();
	}

	/**
	 * Builds a new adapter, jumps to today's index and installs a scroll listener bound to this
	 * adapter, so it must run again whenever the adapter is replaced.
	 */
	private void showContent(final CalendarPresenter.CalendarPage page) {
		progressLoader.setVisibility(View.GONE);
		adapter = new CalendarAdapter(this, model,
				page.getItems());
		listView.setAdapter(adapter);
		listView.setSelection(page.getTodayIndex());
		scrollListener = new CalendarScrollListener(new ScrollArrows(
				rootView.findViewById(R.id.sticky_top),
				rootView.findViewById(R.id.sticky_bottom)),
				new EdgeScrollListener(adapter));
		listView.setOnScrollListener(scrollListener);
	}

	/**
	 * Clearing the adapter sends the next page through showContent, which builds a new adapter and
	 * scroll listener. showContent must already have run, because scrollListener is read here.
	 */
	private void reloadContent(){
        progressLoader.setVisibility(View.VISIBLE);
        scrollListener.getStickyHelper().hideArrow();
        adapter = null;
        listView.setAdapter(null);
        model.reload();
    }

	public static CalendarFragment newInstance() {
		CalendarFragment fragment = new CalendarFragment();
		return fragment;
	}

	/**
	 * A saved position wins. Otherwise the list stays put when auto-scroll is off; when it is on,
	 * a nonzero offset is selected, else today's index. For example, offset 0 selects today and
	 * offset 12 selects row 12.
	 */
	private void restoreScroll(CalendarPresenter.CalendarPage page) {
		SwipeListFragment.SwipeListPositionState scrollState = page.getScrollState();
		if (scrollState != null) {
			listView.setSelectionFromTop(scrollState.getPosition(),
					scrollState.getScrollTop());
		} else {
			if (!page.isAutoScroll()) {
				return;
			}
			int offset = page.getOffset();
			if (offset != 0) {
				listView.setSelection(offset);
			} else {
				listView.setSelection(page.getTodayIndex());
			}
		}
	}

	private void applyState(CalendarPresenter.CalendarPage page) {
		if (adapter != null) {
			adapter.setRows(page.getItems());
			adapter.notifyDataSetChanged();
			restoreScroll(page);
		} else {
			showContent(page);
		}
	}

	/**
	 * Tapping the arrow jumps to today's row as given by this page and hides the arrow.
	 */
	private void bindScrollTarget(final CalendarPresenter.CalendarPage page) {
		scrollListener.getStickyHelper().setTarget(page.getTodayIndex(),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						listViewOf(CalendarFragment.this).setSelection(
								page.getTodayIndex());
						scrollListenerOf(CalendarFragment.this)
								.getStickyHelper().hideArrow();
					}
				});
	}

	static ListView listViewOf(CalendarFragment fragment) {
		return fragment.listView;
	}

	static CalendarScrollListener scrollListenerOf(
			CalendarFragment fragment) {
		return fragment.scrollListener;
	}

	/**
	 * applyState runs first because it may create the scroll listener that bindScrollTarget uses.
	 */
	@Override
	public void onDataChanged(CalendarPresenter.CalendarPage page) {
		applyState(page);
		bindScrollTarget(page);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		model = (CalendarPresenter) getStore().get(CalendarPresenter.class
				.getName());
		if (model == null) {
			int spaceId = getActivity().getIntent().getIntExtra(
					"space_id", 0);
			model = createModel(spaceId);
			model.addListener(this);
			model.switchTimeFrame(TimeFrame.BOTH);
			getStore().put(CalendarPresenter.class.getName(),
					model);
		} else {
			model.addListener(this);
			model.reloadPage();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 987 is the request code used when opening an item from the list
		if(resultCode == Activity.RESULT_OK && requestCode == 987) {
			reloadContent();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fra_calendar_list, null);
		progressLoader = (ProgressLoader) rootView
				.findViewById(R.id.progress_wheel);
		listView = (ListView) rootView.findViewById(android.R.id.list);
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves the first visible row and its top pixel offset (0 when no child is laid out), so
		// restoreScroll can return to them.
		int topItemPosition = listView.getFirstVisiblePosition();
		View firstChildElement = listView.getChildAt(0);
		int position = 0;
		if (firstChildElement != null) {
			position = firstChildElement.getTop();
		}
		model.saveScrollPosition(topItemPosition, position);
		// Detaches so pages are not delivered while paused; onResume registers again.
		model.removeListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		model.addListener(this);
		if(model.hasSettingsChanged()){
            reloadContent();
        }
        if(model.hasTimeZoneChanged()){
            reloadContent();
        }
	}

}
