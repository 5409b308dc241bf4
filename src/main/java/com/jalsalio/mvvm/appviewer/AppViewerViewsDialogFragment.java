/*
 * Shows a dialog that lists one app's views, lets the user pick one, and forwards a tap on the
 * group-by row to a listener. The view model must be set through setAppViewerViewsDialogVM before
 * onActivityCreated, which reads its group-by text and registers this fragment as its observer;
 * onDestroy unregisters it. Until a VIEWS result arrives, the ViewSwitcher shows its progress
 * child. Each VIEWS result rebuilds the adapter and switches back to the list. A row tap updates
 * the selection in the view model, redraws the list and closes the dialog after a short delay.
 */
package com.jalsalio.mvvm.appviewer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.PodioDialogFragment;
import com.jalsalio.mvvm.ViewModelObserver;

import java.util.List;

public class AppViewerViewsDialogFragment extends PodioDialogFragment implements AdapterView.OnItemClickListener,
		ViewModelObserver<AppViewerViewsDialogViewModel.AppViewerViewsDialogVMResults>, View.OnClickListener {
	public static final String EXTRA_APP_ID = "AppViewerViewsDialogFragment.APP_ID";
	public static final String EXTRA_APP_NAME = "AppViewerViewsDialogFragment.APP_NAME";
	/**
	 * Bundle key for the ListView state that onSaveInstanceState writes and
	 * restoreListViewScrollState reads back.
	 */
	private static final String LIST_VIEW_SCROLL_STATE_KEY = "listViewStateKey";

	/**
	 * Child 0 is the list and child 1 is the progress loader, as hideListProgressLoader and
	 * showListProgressLoader assume.
	 */
	private ViewSwitcher mProgressSwitcher;
	private ListView mListView;
	private AppViewerViewDialogAdapter mAdapter;
	private AppViewerViewsDialogViewModel mViewModel;
	private OnViewPickedListener mOnViewPickedListener;

	private RelativeLayout mGroupBy;
	private TextView mGroupByText;

	public static interface OnViewPickedListener {
		public void onGroupByClicked();
	}

	/**
	 * Returns null until a row has been checked, either by a tap or by a rebuilt row list that
	 * contains the current view id.
	 */
	public IAppViewerViewDialogRow getSelectedView() {
		return mViewModel.getSelectedView();
	}

	public void hideListProgressLoader() {
		mProgressSwitcher.setDisplayedChild(0);
	}

	/**
	 * Called again for every VIEWS result, so each fetch replaces the whole adapter; it needs
	 * mListView, so it only works once onCreateView has run.
	 */
	public void initAdapter(List<IAppViewerViewDialogRow> viewRows) {
		mAdapter = new AppViewerViewDialogAdapter(getActivity(), viewRows);
		mListView.setAdapter(mAdapter);
		hideListProgressLoader();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mGroupByText.setText(mViewModel.getGroupByText());

		mViewModel.registerObserver(this);
		if (mViewModel.isCacheInitialized()) {
			// Cached data was initialized together with the VM, hence we just do a network fetch
			refresh();
		} else {
			// The cache is still loading; the model's CACHE_INITIALIZED event makes the view model
			// call fetchViews itself, so only the spinner is needed here.
			showListProgressLoader();
		}
	}

	@Override
	public void onClick(View v) {
		// The listener is optional; with none set, a tap on the group-by row does nothing.
		if (mOnViewPickedListener != null) {
			mOnViewPickedListener.onGroupByClicked();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// A window feature has to be requested before the dialog's content is set, so this runs
		// before the layout is inflated and returned.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View v = inflater.inflate(R.layout.fra_dialog_app_viewer_views, null);

		mProgressSwitcher = (ViewSwitcher) v.findViewById(R.id.list_progress_switcher);
		mListView = (ListView) v.findViewById(android.R.id.list);
		mListView.setOnItemClickListener(this);

		mGroupBy = (RelativeLayout) v.findViewById(R.id.group_by);
		mGroupBy.setOnClickListener(this);
		mGroupByText = (TextView) v.findViewById(R.id.group_by_text);

		restoreListViewScrollState(savedInstanceState);

		View emptyLayout = v.findViewById(R.id.list_empty_layout);
		// The ListView shows this layout whenever the adapter holds zero rows, for example after a
		// fetch that returned no views.
		mListView.setEmptyView(emptyLayout);

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mViewModel.unRegisterObserver(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row is read from the view's tag rather than by position, so the adapter must tag
		// every row view with this key.
		IAppViewerViewDialogRow viewRow = (IAppViewerViewDialogRow) view.getTag(R.id.app_viewer_view_item_dialog_row_key);
		mViewModel.updateSelectedState(viewRow);
		mAdapter.notifyDataSetChanged();

		// Dismisses 200 ms after the tap, which leaves the notifyDataSetChanged redraw time to
		// show the new check mark before the dialog closes.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				AppViewerViewsDialogFragment.this.dismiss();
			}
		}, 200);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(LIST_VIEW_SCROLL_STATE_KEY, mListView.onSaveInstanceState());
	}

	@Override
	public void onViewModelChanged(AppViewerViewsDialogViewModel.AppViewerViewsDialogVMResults item) {
		// VIEWS is the only type the view model defines, so in practice every result rebuilds the
		// list.
		if (item.getType() == AppViewerViewsDialogViewModel.AppViewerViewsDialogVMResults.Type.VIEWS) {
			initAdapter(item.getViewsList());
		}
	}

	@Override
	public void refresh() {
		super.refresh();

		// The spinner appears only when nothing is shown yet; if an adapter exists, the old rows
		// stay visible while the fetch runs.
		if (mAdapter == null) {
			showListProgressLoader();
		}
		mViewModel.fetchViews();
	}

	private void restoreListViewScrollState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			Parcelable listViewState = savedInstanceState.getParcelable(LIST_VIEW_SCROLL_STATE_KEY);
			if (listViewState != null) {
				mListView.onRestoreInstanceState(listViewState);
			}
		}
	}

	/**
	 * Nothing here checks for null, so this must be called before the fragment's lifecycle reaches
	 * onActivityCreated.
	 */
	public void setAppViewerViewsDialogVM(AppViewerViewsDialogViewModel viewModel) {
		this.mViewModel = viewModel;
	}

	public void setOnViewPickedListener(OnViewPickedListener onViewPickedListener) {
		this.mOnViewPickedListener = onViewPickedListener;
	}

	public void showListProgressLoader() {
		mProgressSwitcher.setDisplayedChild(1);
	}
}
