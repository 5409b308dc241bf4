/*
 * Shows a dialog listing an app's views for the user to pick one, plus a group-by button whose tap
 * goes to ViewsDialogListener. The host activity must be an AppViewerProvider, which supplies the
 * ViewSelectionPresenter in onActivityCreated; the fragment then listens to it. A cache-ready
 * state calls markActive, which asks the presenter to reload, and a views state fills the list. A
 * tap hands the entry to the presenter, redraws the rows and dismisses the dialog after 200 ms,
 * which then notifies the listener.
 */
package com.jalsalio.mvvm.appviewer.viewsdialog;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.dialogs.PodioDialogFragment;
import com.jalsalio.mvvm.DataListener;
import com.jalsalio.mvvm.appviewer.AppViewerProvider;
import com.jalsalio.mvvm.appviewer.viewsdialog.ViewSelectionPresenter.ViewListState;

import analytics2.AppSelectionEvents;

import java.util.List;

public class ViewsDialogFragment extends PodioDialogFragment implements AdapterView.OnItemClickListener, DataListener<ViewListState>, View.OnClickListener {

    public interface ViewsDialogListener {
        void onDismissed();

        void onGroupByClicked();
    }

    private static final String LIST_STATE_KEY = "listViewStateKey";

    /**
     * Dropped in onStop during a configuration change, so onDismissed and onGroupByClicked stop
     * reaching it from then on.
     */
    private ViewsDialogListener listener;
    private AppViewerProvider binder;
    private ViewSelectionPresenter viewModel;
    private ViewsAdapter adapter;
    private ViewSwitcher switcher;
    private RelativeLayout groupByButton;
    private ListView listView;
    private TextView groupByText;

    private void restoreListState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            final Parcelable listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
            if (listState != null) {
                listView.onRestoreInstanceState(listState);
            }
        }
    }

    private void trackOpen() {
        // App Viewer Analytics
        AppSelectionEvents.logViewSelected();
    }

    public void showList() {
        switcher.setDisplayedChild(0);
    }

    /**
     * Builds a new adapter on each call. Once one exists, markActive reloads without covering the
     * list with the progress view.
     */
    public void setItems(List<ViewItem2> items) {
        adapter = new ViewsAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        showList();
    }

    @Override
    public void onDataChanged(ViewListState result) {
        if (result.getType() == ViewListState.ListStateType.VIEWS) {
            List<ViewItem2> items = result.getItems();
            setItems(items);
        } else if (result.getType() == ViewListState.ListStateType.CACHE_INITIALIZED) {
            markActive();
        }
    }

    public void setListener(ViewsDialogListener listener) {
        this.listener = listener;
    }

    public void showProgress() {
        switcher.setDisplayedChild(1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = binder.getViewsDialog();
        // The group-by button's text shows the presenter's group name, set once here.
        groupByText.setText(viewModel.getGroupName());
        viewModel.addListener(this);
        // If not loaded yet, the progress view stays until a CACHE_INITIALIZED state calls
        // markActive.
        if (viewModel.isLoaded()) {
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
            // Fails fast with a clearer message when the host activity is not an
            // AppViewerProvider.
            throw new ClassCastException(activity.toString() + " must implement IAppViewerActivityViewModelBinder");
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onGroupByClicked();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is set, so this runs
        // first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final View view = inflater.inflate(R.layout.fra_dialog_app_viewer_views, container, false);
        switcher = (ViewSwitcher) view.findViewById(R.id.list_progress_switcher);
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        groupByButton = (RelativeLayout)view.findViewById(R.id.group_by);
        groupByButton.setOnClickListener(this);
        groupByText = (TextView) view.findViewById(R.id.group_by_text);
        // Restores the scroll position from the bundle saved in onSaveInstanceState, if there is
        // one.
        restoreListState(savedInstanceState);

        final View emptyView = view.findViewById(R.id.list_empty_layout);
        listView.setEmptyView(emptyView);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in onActivityCreated, so the presenter stops calling a destroyed
        // fragment.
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
        // Headers are disabled in ViewsAdapter, so the tagged entry here is of type 0 or 2. After
        // selectItem, the rows are redrawn from the entries' current state.
        final ViewItem2 item = (ViewItem2) view.getTag(-24);
        viewModel.selectItem(item);
        adapter.notifyDataSetChanged();

        // Analytics
        trackOpen();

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
        // Progress shows only before the first list arrives. Later reloads keep the current list
        // visible until setItems replaces it.
        if (adapter == null) {
            showProgress();
        }
        viewModel.reload();
    }

    public static final String APP_ID_ARG = "AppViewerViewsDialogFragment.APP_ID";
    public static final String APP_NAME_ARG = "AppViewerViewsDialogFragment.APP_NAME";
}
