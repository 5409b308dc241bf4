/*
 * Displays the view model's items in a swipe list whose header shows the title and the filter
 * counts. The fragment gets the view model from its host activity and registers for its updates.
 * It turns each update into either a refresh, which drops the adapter and requests page 0, or an
 * adapter update. The endless adapter it builds calls back into the same view model to request
 * further pages. A successful return from an opened item also triggers a refresh.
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

import analytics2.ContentEvents;

import com.jalsalio.R;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.activity.fragments.SwipeListFragment;
import com.jalsalio.mvvm.DataListener;
import com.jalsalio.mvvm.appviewer.AppViewerListViewModel.ViewModelUpdate;
import com.jalsalio.mvvm.appviewer.AppViewerListViewModel.ViewModelUpdate.UpdateType;
import com.jalsalio.utils.AppUtils;

import java.util.List;

/**
 * Shows an app's items. An ITEMS update of the first page creates the endless adapter, and later
 * ones feed it.
 */
public class AppViewerFragment extends SwipeListFragment implements
        DataListener<ViewModelUpdate> {

    private AppViewerProvider viewModelBinder;

    private AppViewerListViewModel viewModel;

    private AppViewerEndlessAdapter adapter;

    private ImageView appIcon;

    private TextView filterNameView;

    private TextView filterInfoView;

    private void appendItems(final int offset,
                             final List<ListEntry> entries) {
        // Later pages keep the current scroll position, while a new adapter restores the saved
        // position state, which markRefreshed replaces with a fresh SwipeListPositionState.
        SwipeScrollRestoreMode mode = SwipeScrollRestoreMode.RETAIN_CURRENT_POSITION;
        if (adapter == null || offset == 0) {
            mode = SwipeScrollRestoreMode.RETAIN_ORIENTATION_STATE_POSITION;
            // The view model also serves as the adapter's page callback, so reaching the end of
            // the list asks it for the next page number.
            adapter = new AppViewerEndlessAdapter(getActivity(), entries, viewModel);
        } else {
            // Each ITEMS update carries every entry loaded so far, not just the new page, so the
            // adapter replaces its items rather than appending them.
            adapter.addItems(entries);
        }

        // Runs for both branches, so a reused adapter is also reattached, with
        // RETAIN_CURRENT_POSITION.
        setAdapterWithMode(adapter, mode);
        showList();
        openHostSecondary();
    }

    private void updateHeader() {
        filterNameView.setText(viewModel.getTitle2());
        // With a total of 0 the count line is blanked instead of formatting the counts.
        if (viewModel.getTotalCount2() > 0) {
            filterInfoView.setText(getString(R.string.filter_amount,
                    viewModel.getFilteredCount2(),
                    viewModel.getTotalCount2()));
        } else {
            filterInfoView.setText("");
        }
    }

    @Override
    public void markRefreshed() {
        super.markRefreshed();
        // Without an adapter nothing is on screen, so progress is shown; otherwise the adapter is
        // dropped so the next first-page update builds a new one, and the position state is reset
        // so the old position is not restored.
        if (adapter == null) {
            showProgress();
        } else {
            adapter = null;

            setPositionState(new SwipeListPositionState());
        }
        
        // Requests page 0 in every case, and its ITEMS update arrives later through onDataChanged.
        viewModel.onPositionSelected(0);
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
    protected View createHeaderView() {
        View view = View.inflate(getActivity(), R.layout.inf_list_header_app_viewer, null);

        appIcon = (ImageView) view.findViewById(R.id.app_icon);
        filterNameView = (TextView) view.findViewById(R.id.filter_view_name);
        filterInfoView = (TextView) view.findViewById(R.id.filter_view_info);

        return view;
    }

    @Override
    public void onDataChanged(ViewModelUpdate update) {
        // View and group-by changes show progress before refreshing, while a cache initialization
        // refreshes directly; markRefreshed still shows progress itself when no adapter exists.
        if (update.getType() == UpdateType.CACHE_INITIALIZED) {
            markRefreshed();
        } else if (update.getType() == UpdateType.CURRENT_VIEW_ID) {
            showProgress();
            markRefreshed();
        } else if (update.getType() == UpdateType.CURRENT_GROUP_BY) {
            showProgress();
            markRefreshed();
        } else if (update.getType() == UpdateType.ITEMS) {
            // The view model copies the filtered and total counts before it publishes, so the
            // header reads current values here.
            appendItems(update.getOffset(), update.getItems());
            updateHeader();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModel = viewModelBinder.getPresenter();
        viewModel.addListener(this);
        appIcon.setImageResource(AppUtils.getIconResIdFromNumber(viewModel.getSpaceId()));
        updateHeader();
        // When the cache is ready and holds pages, reload republishes them at offset 0, which
        // builds a new adapter without requesting page 0; a ready but empty cache requests page 0,
        // and an unready one shows progress until CACHE_INITIALIZED arrives.
        if (viewModel.isCacheReady()) {
            if (viewModel.hasCachedPages()) {
                viewModel.reload();
            } else {
                markRefreshed();
            }
        } else {
            showProgress();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 987 is the request code used in onItemClick, so only a successful return from the item
        // screen refreshes the list.
        if (requestCode == 987 && resultCode == Activity.RESULT_OK) {
            markRefreshed();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement AppViewerProvider, because onActivityCreated takes
            // the view model from it.
            viewModelBinder = (AppViewerProvider) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IAppViewerActivityViewModelBinder");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ListView listView = (ListView) view.findViewById(android.R.id.list);
        // Dividers are removed by clearing both the drawable and its height.
        listView.setDivider(null);
        listView.setDividerHeight(0);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewModel.removeListener();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row must carry its item view model under this tag id, since the id lookups
        // below use it directly.
        AppViewerItemViewModel member = (AppViewerItemViewModel) view.getTag(R.id.app_viewer_item_list_item_view_model);

        Intent intent = ActivityIntents.viewItemIntent(member.getAppId(), member.getItemId());
        intent.putExtra("is_navigation_up_a_back_behaviour", true);

        ContentEvents.logSelectContent(ContentEvents.ContentType.item);
        // Uses request code 987 so that the check in onActivityResult matches.
        startActivityForResult(intent, 987);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves long clicks unhandled.
        return false;
    }

}
