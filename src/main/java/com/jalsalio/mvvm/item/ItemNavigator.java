/*
 * Switches the item activity's content area between the view and edit fragments through a
 * FragmentManager. Each fragment is tagged with its mode's tag so that later calls can find it.
 * The navigator holds the ids passed to new fragments, the back-stack name that pops return to,
 * and an active flag that starts true and is read and cleared by ItemBaseFragment.initPresenter.
 * Opening a view fragment first tries to pop back to an existing one, while edit fragments are
 * always created anew. Navigating back records a back-stack entry named after the fragment class
 * to return to.
 */
package com.jalsalio.mvvm.item;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalsalio.R;
import com.jalsalio.pojos.RecentItem;

public class ItemNavigator
{
    private String backStackName;

    private RecentItem item;
    private long itemId;
    private long appId;
    private FragmentManager fragmentManager;

    private boolean active;


    public ItemNavigator(FragmentManager fragmentManager, @Nullable RecentItem item, long appId, long itemId, String backStackName)
    {
        this.fragmentManager = fragmentManager;
        this.item = item;
        this.appId = appId;
        this.itemId = itemId;
        this.backStackName = backStackName;

        this.active = true;
    }

    public boolean isActive()
    {
        return active;
    }

    public long getItemId()
    {
        return itemId;
    }

    public String getBackStackName()
    {
        return backStackName;
    }

    public ItemBaseFragment openMode(ItemActivity.Mode mode)
    {
        return openModeWithStack(mode, false);
    }

    public ItemBaseFragment openModeWithStack(ItemActivity.Mode mode, boolean useBackstack)
    {
        // Flags 0 pops the entries above the named one but keeps it; with a null name only the top
        // entry is popped.
        fragmentManager.popBackStackImmediate(backStackName, 0);

        // Reuse the fragment of this mode if it still exists
        ItemBaseFragment existing = (ItemBaseFragment) fragmentManager.findFragmentByTag(mode.getTag());
        // A missing fragment for the requested mode is created fresh, not navigating back.
        if (existing == null)
        {
            if (mode == ItemActivity.Mode.VIEW)
            {
                existing = showViewFragment(null, false, useBackstack);
            }
            else
            {
                existing = showEditFragment(null, false);
            }
        }

        return existing;
    }

    public ItemBaseFragment openViewFragment(Class<? extends ItemBaseFragment> backTo, boolean isNavigatingBack)
    {
        return showViewFragment(backTo, isNavigatingBack, false);
    }

    public ItemBaseFragment showViewFragment(Class<? extends ItemBaseFragment> backTo, boolean isNavigatingBack, boolean useBackstack)
    {
        String fragmentName;

        fragmentName = ItemActivity.Mode.VIEW.getTag();
        ItemViewFragment itemView;

        // Flag 1 is POP_BACK_STACK_INCLUSIVE, so the named entry is popped too. When anything was
        // popped, the view fragment underneath is looked up by tag instead of being built anew.
        if (!fragmentManager.popBackStackImmediate(backStackName, 1))
        {
            itemView = ItemViewFragment.newInstance(appId, itemId, item, useBackstack);

            FragmentTransaction transaction;
            transaction = fragmentManager.beginTransaction().replace(R.id.activity_main_content, itemView, fragmentName);

            if (isNavigatingBack)
            {
                // Update the back-stack name and add this op to the back-stack
                backStackName = backTo != null ? backTo.getName() : null;

                transaction.addToBackStack(backStackName);
            }
            transaction.commit();
        }
        else
        {
            itemView = (ItemViewFragment) fragmentManager.findFragmentByTag(fragmentName);
        }

        return itemView;
    }

    public ItemBaseFragment showEditFragment(Class<? extends ItemBaseFragment> backTo, boolean isNavigatingBack)
    {
        String fragmentName = ItemActivity.Mode.EDIT.getTag();
        // Unlike the view fragment, an edit fragment is never reused here.
        ItemEditFragment fragment = ItemEditFragment.newInstance(appId, itemId);

        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(R.id.activity_main_content, fragment, fragmentName);

        if (isNavigatingBack)
        {
            // Update the back-stack name and add this op to the back-stack
            backStackName = backTo != null ? backTo.getName() : null;

            transaction.addToBackStack(backStackName);
        }

        transaction.commit();

        return fragment;
    }

    // Pops the back-stack and returns the fragment of the given mode; finishes the activity if there is none
    public ItemBaseFragment findExistingFragment(Activity activity, ItemActivity.Mode mode)
    {
        // Pops inclusively and looks up the mode's fragment only if something was popped. A null
        // result finishes the activity, so the caller gets null only when the screen is closing.
        boolean transaction = fragmentManager.popBackStackImmediate(backStackName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ItemBaseFragment existing = transaction ? (ItemBaseFragment) fragmentManager.findFragmentByTag(mode.getTag()) : null;

        if (existing == null)
        {
            if (activity != null)
            {
                activity.finish();
            }
        }

        return existing;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public void setItemId(long itemId)
    {
        // Set after a new item is saved, so fragments created afterwards load the saved id.
        this.itemId = itemId;
    }
}
