/*
 * Provides the shared lifecycle and list display for the item screens: a RecyclerView inside a
 * ViewSwitcher whose child 0 is the content and child 1 the progress view. The host activity must
 * implement ItemHost, which onAttach checks. onCreateView builds the list, then onActivityCreated
 * fetches or creates the ItemViewModel from the store under getFragmentTag(), so the view model
 * outlives the fragment across configuration changes. onResume registers this fragment as the view
 * model's listener and onPause removes it, so events arrive only while resumed. Subclasses supply
 * the field factory, state helper and tag, and hand new adapters to setAdapterAndRestore, which
 * keeps the scroll position.
 */
package com.jalsalio.mvvm.item;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.BaseFragment;
import com.jalsalio.activity.fragments.SwipeListFragment;
import com.jalsalio.mvvm.DataListener;
import com.jalsalio.mvvm.Event2;
import com.jalsalio.mvvm.utils.Expirable;

/**
 * The base class of the item view and edit fragments.
 */
public abstract class ItemBaseFragment extends BaseFragment implements DataListener<Event2>
{
    protected RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ViewSwitcher viewSwitcher;
    protected ItemAdapter adapter;

    private ItemViewModel presenter;
    private ItemHost host2;

    private void scrollToBottom()
    {
        //--- Scroll to the last entry once, when the view model asks for it.
        if (presenter.isReadOnly())
        {
            // Posting defers the scroll until the RecyclerView has taken the adapter just set.
            // Clearing the flag inside the runnable makes the jump happen once, so later adapter
            // swaps keep their restored position.
            recyclerView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                    presenter.setReadOnly(false);
                }
            });
        }
    }

    private void saveScrollState()
    {
        // Records the first visible row and its pixel offset so that scrollToPositionWithOffset
        // can put the list back exactly. For example, row 5 whose top is 40px above the edge is
        // stored as position 5, scroll top -40. An empty list gives NO_POSITION, which is stored
        // as 0.
        int position = layoutManager.findFirstVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION)
        {
            position = 0;
        }

        int top = 0;
        View view = layoutManager.getChildAt(0);
        if (view != null)
        {
            top = view.getTop();
        }

        // The state lives on the view model, which the store keeps across the configuration
        // change, so the recreated fragment can read it in setAdapterAndRestore.
        SwipeListFragment.SwipeListPositionState sharedState = presenter.getSharedState();
        sharedState.setPosition(position);
        sharedState.setScrollTop(top);
    }

    // Reuses the stored view model, or creates and stores a new one
    private void initPresenter()
    {
        // The store is keyed by the subclass's tag, so each mode keeps its own view model;
        // removing that key elsewhere forces a fresh one here.
        presenter = (ItemViewModel) getStore().get(getFragmentTag());
        Bundle bundle = getArguments();
        if (presenter == null)
        {
            // Missing arguments fall back to -1 for both ids.
            long itemId = bundle.getLong("item_id", -1);
            long appId = bundle.getLong("app_id", -1);
            presenter = new ItemViewModel(itemId, appId, getPresenter(), getStateHelper());
            getStore().put(getFragmentTag(), presenter);
        }

        // The navigator flag starts true and is set again after a new item is saved. The next
        // fragment to initialise resets its form once and clears the flag, so fragments created
        // later keep their form.
        if (getItemHost().getNavigator().isActive())
        {
            presenter.resetForm();
            getItemHost().getNavigator().setActive(false);
        }
    }

    @Override
    public void markRefreshed()
    {
        super.markRefreshed();

        // Without an adapter nothing has been shown yet, so the progress view covers the empty
        // list until the first load arrives.
        if (adapter == null)
        {
            showProgress();
        }

        presenter.applyDeletedGrants();
    }

    /**
     * The factory returned here and the state helper below are used only when initPresenter builds
     * a new view model.
     */
    public abstract FieldFactory getPresenter();

    public ItemHost getItemHost()
    {
        return host2;
    }

    public abstract ItemActivity.Mode getMode();

    public abstract Expirable getStateHelper();

    protected ItemAdapter getAdapter()
    {
        return adapter;
    }

    protected ItemViewModel getViewModel()
    {
        return presenter;
    }

    protected LinearLayoutManager createLayoutManager()
    {
        return new LinearLayoutManager(getActivity());
    }

    public abstract String getFragmentTag();

    public void showContent()
    {
        viewSwitcher.setDisplayedChild(0);
    }

    public boolean consumeBack()
    {
        return false;
    }

    protected void setAdapterAndRestore(ItemAdapter newAdapter, SwipeListFragment.SwipeScrollRestoreMode mode)
    {
        SwipeListFragment.SwipeListPositionState sharedState = presenter.getSharedState();
        String msg = "top:" + sharedState.getScrollTop() + " index:" + sharedState.getPosition();
        Log.d("ITEM", msg);

        switch (mode)
        {
            case RETAIN_CURRENT_POSITION:

                // The current row and offset must be read before setAdapter, because swapping the
                // adapter removes the child views they are read from.
                int index = layoutManager.findFirstVisibleItemPosition();
                if (index == RecyclerView.NO_POSITION)
                {
                    index = 0;
                }

                int top = 0;
                View view = layoutManager.getChildAt(0);
                if (view != null)
                {
                    top = view.getTop();
                }

                recyclerView.setAdapter(newAdapter);
                layoutManager.scrollToPositionWithOffset(index, top);
                break;

            case RETAIN_ORIENTATION_STATE_POSITION:

                recyclerView.setAdapter(newAdapter);

                // Uses the position that saveScrollState stored in onStop during the configuration
                // change.
                layoutManager.scrollToPositionWithOffset(sharedState.getPosition(), sharedState.getScrollTop());
                break;

            default:
                recyclerView.setAdapter(newAdapter);
                break;
        }

        adapter = newAdapter;

        // Runs last, so a requested jump to the final row overrides the restored position.
        scrollToBottom();
    }

    public void showProgress()
    {
        viewSwitcher.setDisplayedChild(1);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        initPresenter();

        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            this.host2 = (ItemHost) activity;
        }
        catch (ClassCastException e)
        {
            // Rethrown with the activity's description, so a host that does not implement ItemHost
            // fails at attach time rather than at first use.
            throw new ClassCastException(activity.toString() + " must implement interface: " + android.util.Log.getStackTraceString(e));
        }
    }

    public boolean onBackPressed()
    {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fra_item, null);

        viewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.main_progress_switcher);
        recyclerView = (RecyclerView) rootView.findViewById(android.R.id.list);

        recyclerView.setHasFixedSize(false);
        // Set layout manager
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setContentDescription("item fragment");

        return rootView;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        presenter.removeListener();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Registering before the expiry check lets events caused by markRefreshed reach this
        // fragment.
        presenter.setDataListener(this);

        // An expired form is loaded again; otherwise the kept fields are shown.
        if (presenter.isFormExpired())
        {
            markRefreshed();
        }
        else
        {
            presenter.postCloseAfterSave();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        //--- Keep the scroll position across a configuration change
        if (getActivity().isChangingConfigurations())
        {
            // Only a configuration change saves, so an ordinary stop leaves the earlier saved
            // position untouched.
            saveScrollState();
        }
    }

}
