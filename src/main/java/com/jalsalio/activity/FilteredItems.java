package com.jalsalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.dialogs.DialogFactory;
import com.jalsalio.mvvm.appviewer.AppViewerFragment;
import com.jalsalio.mvvm.appviewer.AppViewerListViewModel;
import com.jalsalio.mvvm.appviewer.AppViewerProvider;
import com.jalsalio.mvvm.appviewer.GroupByPresenter;
import com.jalsalio.mvvm.appviewer.ItemsPresenter;
import com.jalsalio.mvvm.appviewer.groupbydialog.GroupByViewModel;
import com.jalsalio.mvvm.appviewer.viewsdialog.ViewSelectionModel;
import com.jalsalio.mvvm.appviewer.viewsdialog.ViewSelectionPresenter;
import com.jalsalio.mvvm.appviewer.viewsdialog.ViewsDialogFragment;

/**
 * The items of the app named by the "app_id", "app_name" and "app_icon_id" extras, in the app's
 * chosen view and grouping. The action bar opens the views dialog, which leads to the group-by
 * dialog.
 */
public class FilteredItems extends ToolbarActivity implements AppViewerProvider,
		ViewsDialogFragment.ViewsDialogListener {

	public static final String[] FILTERED_ITEMS_PROJECTIONS = new String[] { "_id", "item_id", "title",
			"created_on", "created_by", "rights" };

	private long appId;
	private String appName;
	private AppViewerListViewModel presenter;
	private ViewSelectionPresenter viewsDialog;
	private GroupByViewModel groupByDialog;

	@Override
	public int getLayoutId() {
		return 0;
	}

	public void startAPIService(Intent intent) {
		handleIntent(intent);
	}

	@Override
	public AppViewerListViewModel getPresenter() {
		return presenter;
	}

	@Override
	public ViewSelectionPresenter getViewsDialog() {
		return viewsDialog;
	}

	@Override
	public GroupByViewModel getGroupByDialog() {
		return groupByDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		appId = intent.getLongExtra("app_id", 0);
		appName = intent.getStringExtra("app_name");
		showMessage(appName);

		ItemsPresenter items = new ItemsPresenter(appId, getContentResolver());
		presenter = new AppViewerListViewModel(appId, intent.getLongExtra("app_icon_id", 0), appName, items);
		viewsDialog = new ViewSelectionPresenter(appId, appName, new ViewSelectionModel(appId, getContentResolver(), items), this);
		groupByDialog = new GroupByViewModel(appName, new GroupByPresenter(appId, getContentResolver(), items), this);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.activity_main_content, new AppViewerFragment())
					.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_app_viewer, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.actionbar_views) {
			ViewsDialogFragment dialog = DialogFactory.newViewsDialog(appId, appName);
			dialog.setListener(this);
			dialog.show(getSupportFragmentManager(), ViewsDialogFragment.class.getName());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onGroupByClicked() {
		DialogFactory.newGroupByDialog(appId, appName).show(getSupportFragmentManager(), "group_by");
	}

	@Override
	public void onDismissed() {
	}

	@Override
	protected boolean isCustomUpHandled() {
		if (getIntent().getBooleanExtra("is_navigation_up_a_back_behaviour", false)) {
			finish();
			return true;
		}
		return false;
	}
}
