/*
 * Shows a dialog that lets the user pick or clear the field used to group an app's items. onAttach
 * takes the host activity as the AppViewerProvider, and onCreateView builds the list, progress
 * switcher and title. onActivityCreated then fetches the GroupByViewModel from that provider and
 * listens to it. A cache-ready state triggers markActive, which asks for the app to be loaded, and
 * an application state fills the list. A tap hands the item to the view model, redraws the check
 * marks and dismisses the dialog 200 ms later, after which the DismissListener is told.
 */
package com.jalsalio.mvvm.appviewer.groupbydialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.dialogs.PodioDialogFragment;
import com.jalsalio.mvvm.DataListener;
import com.jalsalio.mvvm.appviewer.AppViewerProvider;
import com.jalsalio.mvvm.appviewer.groupbydialog.GroupByViewModel.ViewState;

import analytics2.AppSelectionEvents;

import java.util.List;

public class GroupByDialogFragment extends PodioDialogFragment implements AdapterView.OnItemClickListener, DataListener<ViewState> {

    /**
     * Bundle key for the ListView's saved scroll state, written in onSaveInstanceState and read in
     * restoreListState.
     */
    private static final String LIST_STATE_KEY = "listViewStateKey";

    /**
     * Set in onAttach; onActivityCreated depends on it to obtain the view model.
     */
    private AppViewerProvider binder;
    /**
     * Cleared in onStop during a configuration change, so a dismissal while the activity is being
     * recreated does not reach it.
     */
    private DismissListener listener;
    private GroupByViewModel viewModel;
    private GroupByAdapter adapter;
    private ViewSwitcher switcher;
    private ListView listView;
    private TextView titleView;
    
    public GroupByItem getSelectedItem() {
        return viewModel.getSelected();
    }

    /**
     * Child 0 of the switcher is the list and child 1 the progress view, as showProgress uses.
     */
    public void showList() {
        switcher.setDisplayedChild(0);
    }
    
    /**
     * Builds a new adapter on each call rather than updating the old one. A non-null adapter also
     * tells markActive that a list is already on screen.
     */
    public void setItems(List<GroupByItem> items) {
        adapter = new GroupByAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        showList();
    }

    @Override
    public void onDataChanged(ViewState data) {
        if (data.getType() == ViewState.StateType.CACHE_INITIALIZED) {
            markActive();
        } else if (data.getType() == ViewState.StateType.APPLICATION) {
            setItems(data.getItems());
        }
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    public void showProgress() {
        switcher.setDisplayedChild(1);
    }

    /**
     * Runs from onCreateView, before any adapter is set. A null bundle or a missing key leaves the
     * list as it is.
     */
    private void restoreListState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            final Parcelable listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
            if (listState != null) {
                listView.onRestoreInstanceState(listState);
            }
        }
    }

    private void trackSelection(GroupByItem item) {
        String fieldText = null;
        // Each link is checked, so a null item, field or label logs a null label.
        if (item != null && item.getField() != null && item.getField().getLabel() != null) {
            fieldText = item.getField().getLabel();
        }
        // App Selection Analytics
        AppSelectionEvents.logItemSorting(fieldText);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = binder.getGroupByDialog();
        titleView.setText(viewModel.getTitle());
        viewModel.addListener(this);
        // When the presenter has not loaded yet, only the progress view shows. It stays until a
        // CACHE_INITIALIZED state arrives through onDataChanged and calls markActive.
        if (viewModel.isDataReady()) {
            markActive();
        } else {
            showProgress();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            binder = (AppViewerProvider) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IAppViewerActivityViewModelBinder");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Drops the dialog's title bar. Window features must be requested before the dialog's
        // content is set, so this comes first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final View view = inflater.inflate(R.layout.fra_dialog_app_viewer_group_by, container, false);
        this.switcher = (ViewSwitcher)view.findViewById(R.id.list_progress_switcher);
        this.listView = (ListView)view.findViewById(android.R.id.list);
        this.listView.setOnItemClickListener(this);
        this.titleView = (TextView)view.findViewById(R.id.group_by_title);
        restoreListState(savedInstanceState);
        
        final View emptyView = view.findViewById(R.id.list_empty_layout);
        listView.setEmptyView(emptyView);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in onActivityCreated, so the view model stops calling back into a
        // destroyed fragment.
        viewModel.removeListener();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (listener != null) {
            listener.onDismissed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Reads the item from the tag GroupByAdapter set, not by position. selectGroupBy changes
        // checked flags on it and on the previous choice, so the list is redrawn afterwards.
        final GroupByItem item = (GroupByItem) view.getTag(-24);
        viewModel.selectGroupBy(item);
        adapter.notifyDataSetChanged();

        // Analytics
        trackSelection(item);

        // Dismiss after a short delay
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                dismiss();
            }
        }, 200L);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(LIST_STATE_KEY, listView.onSaveInstanceState());
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getActivity().isChangingConfigurations()) {
            listener = null;
        }
    }

    @Override
    public void markActive() {
        super.markActive();
        // With no adapter yet, the progress view shows. With one, the old list stays visible while
        // the app reloads, until setItems swaps in a new adapter.
        if (adapter == null) {
            showProgress();
        }
        viewModel.reloadApplication();
    }

    public static interface DismissListener {
        public void onDismissed();
    }
}
