package com.jalsalio.mvvm.item;

import android.content.Intent;
import android.os.Bundle;

import com.jalsalio.R;
import com.jalsalio.activity.ToolbarActivity;
import com.jalsalio.pojos.RecentItem;

/**
 * Shows one item of an app, in view mode or in edit mode (a new item when no item id is given).
 * The mode, app id and item id come from the intent extras.
 */
public class ItemActivity extends ToolbarActivity implements ItemHost
{
    private static final String KEY_ITEM_ID = "item_id";
    private static final String KEY_BACK_STACK_NAME = "back_stack_name";

    public enum Mode
    {
        VIEW,
        EDIT;

        /**
         * The tag under which the fragment of this mode is added.
         */
        public String getTag()
        {
            // The tag is the class name plus the mode name, e.g.
            // com.jalsalio.mvvm.item.ItemActivity.EDIT.
            return ItemActivity.class.getName() + "." + name();
        }
    }

    private ItemNavigator navigator;
    private ItemBaseFragment fragment;

    @Override
    public int getLayoutId()
    {
        return 0;
    }

    @Override
    public ItemNavigator getNavigator()
    {
        return navigator;
    }

    @Override
    public void showFragment(ItemBaseFragment fragment)
    {
        // Recorded so that back and up presses are routed to the fragment on screen.
        this.fragment = fragment;
    }

    private Mode readMode(Intent intent)
    {
        Object mode = intent.getSerializableExtra("com.jalsalio.ITEM_ACTIVITY_MODE");
        // Any extra that is not a Mode, including a missing one, falls through to the item-id
        // rule.
        if (mode instanceof Mode)
        {
            return (Mode) mode;
        }
        // Without a mode an item id means an existing item to view, and none a new one to edit.
        return intent.getLongExtra("item_id", -1) > 0 ? Mode.VIEW : Mode.EDIT;
    }

    @Override
    protected boolean isCustomUpHandled()
    {
        return fragment != null && fragment.consumeBack();
    }

    @Override
    public void onBackPressed()
    {
        // The fragment gets the first chance; the default back runs only when it does not consume
        // the press.
        if (fragment == null || !fragment.onBackPressed())
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        long appId = intent.getLongExtra("app_id", -1);
        long itemId = intent.getLongExtra("item_id", -1);
        String backStackName = null;
        RecentItem grantMessage = intent.getParcelableExtra("grant_message");

        if (savedInstanceState != null)
        {
            // The saved id wins over the intent's, since onSaveInstanceState stores the
            // navigator's current id, which can differ from it.
            itemId = savedInstanceState.getLong(KEY_ITEM_ID, itemId);
            backStackName = savedInstanceState.getString(KEY_BACK_STACK_NAME);
        }

        navigator = new ItemNavigator(getSupportFragmentManager(), grantMessage, appId, itemId, backStackName);

        if (savedInstanceState == null)
        {
            // Only a fresh start opens a fragment; after a restore the fragment manager has
            // already re-added it.
            fragment = navigator.openMode(readMode(intent));
        }
        else
        {
            // The restored fragment keeps its view model in the store, so the form is not reset.
            navigator.setActive(false);
            fragment = (ItemBaseFragment) getSupportFragmentManager().findFragmentById(R.id.activity_main_content);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls, such as the view fragment's up
        // handling, read the newest extras.
        setIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_ITEM_ID, navigator.getItemId());
        outState.putString(KEY_BACK_STACK_NAME, navigator.getBackStackName());
    }
}
