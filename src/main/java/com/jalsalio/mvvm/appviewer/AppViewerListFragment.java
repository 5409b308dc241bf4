/*
 * Shows an application's items as a list under a header with the app icon, the view name and the
 * filtered and total counts, driven by a list view model. setAppViewerListVM registers the
 * fragment and reads the header views, so the header from getScrollableListHeader must already be
 * inflated by then. In onViewModelChanged, CURRENT_VIEW_ID and CURRENT_GROUP_BY results show the
 * loader. ITEMS results either rebuild the adapter, for page 0, or append to the existing one.
 * Tapping an item opens it with request code 987, and an OK result from it reloads the list.
 */
package com.jalsalio.mvvm.appviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.activity.PodioActionBarActivity;
import com.jalsalio.activity.builders.ActivityIntentBuilder;
import com.jalsalio.activity.fragments.PodioListFragment;
import com.jalsalio.mvvm.ViewModelObserver;
import com.jalsalio.utils.AppUtils;

import java.util.List;

public class AppViewerListFragment extends PodioListFragment
	implements ViewModelObserver<AppViewerListViewModel.AppViewerListVMResults> {
	
	private AppViewerListViewModel		mViewModel;
	private AppViewerEndlessAdapter		mAdapter;
	
	// App view.
	private ImageView					mAppIcon;
	private TextView					mViewName;
	private TextView					mViewInfo;
	
	public void fetchPage(int pageIndex, boolean fetchAll) {
		mViewModel.fetchPage(pageIndex, fetchAll);
	}

	@Override
	protected CharSequence getEmptyDescription() {
		return getText(R.string.list_empty_description_items);
	}

	@Override
	protected CharSequence getEmptyTitle() {
		return getString(R.string.list_empty_title_items_new);
	}

	@Override
	protected View getScrollableListHeader() {
		// Keeps references to the header views; updateListHeader and setAppViewerListVM write into
		// them.
		View listHeader = View.inflate(getActivity(), R.layout.inf_list_header_app_viewer, null);
		
		mAppIcon = (ImageView) listHeader.findViewById(R.id.app_icon);
		mViewName = (TextView) listHeader.findViewById(R.id.filter_view_name);
		mViewInfo = (TextView) listHeader.findViewById(R.id.filter_view_info);
		
		return listHeader;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 987 is the request code used in onItemClick; only a RESULT_OK return triggers a reload.
		if (requestCode == 987 
				&& resultCode == Activity.RESULT_OK) {
			refresh();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		ListView lv = (ListView) v.findViewById(android.R.id.list);
		// Clears both the divider drawable and its height, so rows sit with no gap between them.
		lv.setDivider(null);
		lv.setDividerHeight(0);
		
		return v;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the addListener from setAppViewerListVM so the view model stops calling back into
		// this fragment.
		mViewModel.removeListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked row's view model is read from the R.id.tag_vm tag on the row view.
		AppViewerContentRowViewModel itemRow = (AppViewerContentRowViewModel) view.getTag(R.id.tag_vm);
		Intent intent = ActivityIntentBuilder.buildAppItemIntent(itemRow.getItemId());
		
		// Tells the opened activity that navigating up should act like back.
		intent.putExtra("is_navigation_up_a_back_behaviour", true);
		startActivityForResult(intent, 987);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false leaves long clicks unconsumed.
		return false;
	}
	
	@Override
	public void onViewModelChanged(AppViewerListViewModel.AppViewerListVMResults results) {
		if (results.getType() == AppViewerListViewModel.AppViewerListVMResults.Type.CURRENT_VIEW_ID) {
			showListProgressLoader();
			
		} else if (results.getType() == AppViewerListViewModel.AppViewerListVMResults.Type.CURRENT_GROUP_BY) {
			showListProgressLoader();
			
		} else if (results.getType() == AppViewerListViewModel.AppViewerListVMResults.Type.ITEMS) {
			updateListAdapter(results.getPageIndex(), results.getItemRows());
			updateListHeader();
		}
	}
	
	@Override
	public void refresh() {
		super.refresh();
		
		showListProgressLoader();
		// A manual refresh restarts at page 0 with fetchAll true, whereas the first load in
		// setAppViewerListVM uses false.
		fetchPage(0, true);
	}
	
	public void setAppViewerListVM(AppViewerListViewModel viewModel) {
		mViewModel = viewModel;
		mViewModel.addListener(this);
		
		// Update app icon and list header.
		mAppIcon.setImageResource(AppUtils.findAppIconSmallResourceIdByName(mViewModel.getAppIconId()));
		updateListHeader();
		
		// When the cache is not ready, no fetch is made here and the loader stays until an ITEMS
		// result arrives.
		if (mViewModel.isCacheInitialized()) {
			fetchPage(0, false);
			
		} else {
			showListProgressLoader();
		}
	}
	
	private void updateListAdapter(int currentPageIndex, List<IAppViewerRowViewModel> allPages) {
		// Page 0 replaces the adapter entirely; later pages append to the existing adapter, so
		// page 0 has to have arrived first.
		if (currentPageIndex == 0) {
			mAdapter = new AppViewerEndlessAdapter(getActivity(), allPages, mViewModel);
			
			setListAdapter(mAdapter, false);
			hideListProgressLoader();
			
			// Also update refresh animation when necessary.
			Activity activity = getActivity();
			// The refresh animation can only be stopped when the host is that activity type.
			if (activity instanceof PodioActionBarActivity) {
				((PodioActionBarActivity) activity).stopRefreshAnimation();
			}
			
		} else {
			mAdapter.insertPendingAllPage(allPages);
		}
	}
	
	private void updateListHeader() {
		mViewName.setText(mViewModel.getViewName());
		
		// For example, a filter count of 3 and a total of 10 are formatted with filter_amount;
		// with a total of zero the info line is blanked.
		if (mViewModel.getTotalCount() > 0) {
			mViewInfo.setText(getString(R.string.filter_amount, mViewModel.getFilterCount(), mViewModel.getTotalCount()));
		} else {
			mViewInfo.setText("");
		}
	}
}
