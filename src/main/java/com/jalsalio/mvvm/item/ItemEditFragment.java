/*
 * Implements the edit mode of an item screen on top of ItemBaseFragment. View model events arrive
 * through onDataChanged and are routed by type. A loaded item replaces the adapter. A finished
 * save either returns the created item to the caller or switches to the view fragment. An
 * attention event shows a message. The save action disables its menu entry and shows progress
 * until one of those events re-enables it or navigates away. onBackPressed and consumeBack set the
 * view model's saving flag before possibly opening the abandon dialog, and onAccept reads that
 * flag to decide where confirming leads.
 */
package com.jalsalio.mvvm.item;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.SwipeListFragment;
import com.jalsalio.activity.fragments.dialogs.AlertDialogFragment;
import com.jalsalio.activity.fragments.dialogs.DialogFactory;
import com.jalsalio.mvvm.Event2;
import com.jalsalio.mvvm.item.factories.ReadOnlyFieldViewFactory;
import com.jalsalio.mvvm.utils.Expirable;
import com.jalsalio.mvvm.utils.FlagTimer;

import java.util.ArrayList;

public class ItemEditFragment extends ItemBaseFragment implements AlertDialogFragment.ButtonListener
{
    private AlertDialogFragment confirmDialog;

    private MenuItem saveMenuItem;
    /**
     * Built once per fragment; handed to the view model only when initPresenter creates a new one.
     */
    private EditFieldFactory fieldFactory = new EditFieldFactory();

    private void showAttentionDialog(ItemViewModel.AttentionDialogEvent event)
    {
        // Hides the progress view shown by the save action before the message appears.
        showContent();
        DialogFragment dialog = DialogFactory.newMessageDialog(getString(R.string.attention), event.getMessage(), getString(R.string.ok), null);
        dialog.show(getFragmentManager(), "attentionDialog");

        // Always re-enable once its disabled!
        saveMenuItem.setEnabled(true);
    }

    private void onItemLoaded(ItemViewModel.ItemLoadedEvent event)
    {
        // Only loads not flagged close-after-save call openHostSecondary.
        if (!event.isCloseAfterSave())
        {
            openHostSecondary();
        }

        // With no fields the current adapter stays as it is; only the progress view is removed.
        if (event.getFields() == null)
        {
            showContent();
            return;
        }

        // The first adapter restores the position saved across a configuration change
        SwipeListFragment.SwipeScrollRestoreMode mode = SwipeListFragment.SwipeScrollRestoreMode.RETAIN_CURRENT_POSITION;
        if (getAdapter() == null)
        {
            mode = SwipeListFragment.SwipeScrollRestoreMode.RETAIN_ORIENTATION_STATE_POSITION;
        }
        // The fields are copied into a new list, so the adapter does not share the event's list.
        ItemAdapter itemAdapter = new ItemAdapter(new ArrayList<>(event.getFields()), new ReadOnlyFieldViewFactory(getFragmentManager(), this));
        setAdapterAndRestore(itemAdapter, mode);

        showContent();
    }

    private void onAccessRightsUpdated(ItemViewModel.AccessRightsUpdatedEvent event)
    {
        refreshOptionsMenu();

        // Losing view access ends the screen after a short notice.
        if (!event.getAccessRights().getCanView())
        {
            Toast.makeText(getActivity(), event.getAccessRights().getNoAccessMessage(), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    private void onItemCreateDone(ItemViewModel.ItemUpdateCreateDone event)
    {
        // A non-null id means the save succeeded. A null id leaves the user on the form with the
        // save action usable again.
        if (event.getItemId() != null)
        {
            hideKeyboard();

            int requestCode = -1;
            if (getActivity() != null)
            {
                Intent intent = getActivity().getIntent();
                requestCode = intent.getIntExtra("com.jalsalio.request_code", -1);
            }
            // When the launching intent carries request code 985, the caller gets the saved item's
            // JSON back as the result and the screen closes. Any other code, or a missing one read
            // as -1, continues to the view fragment.
            if (requestCode == 985)
            {
                Intent callling = new Intent();
                callling.putExtra("com.jalsalio.item_created", event.getItemJson());
                getActivity().setResult(Activity.RESULT_OK, callling);
                getActivity().finish();
            }
            else
            {
                // Pointing the navigator at the saved id and marking it active makes the view
                // fragment's initPresenter reset its form once. Dropping this fragment's view
                // model from the store discards the edit state.
                getItemHost().getNavigator().setItemId(event.getItemId());
                getItemHost().getNavigator().setActive(true);
                getActivity().setResult(Activity.RESULT_OK);
                getStore().remove(getFragmentTag());

                ItemBaseFragment item;
                // Opened without navigating back, so no back-stack entry is recorded for this
                // switch.
                item = getItemHost().getNavigator().openViewFragment(ItemEditFragment.class, false);
                getItemHost().showFragment(item);
            }

            showContent();
        }
        else
        {
            saveMenuItem.setEnabled(true);
            showContent();
        }
    }

    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focus = getActivity().getCurrentFocus();
        if (focus != null)
        {
            // Without a focused view there is no window token, and the keyboard is left alone.
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    private boolean handleUpNavigation()
    {
        ItemViewModel presenter = getViewModel();
        // For an existing item, up opens the view fragment. If it has to be created, a back-stack
        // entry named after this class is recorded.
        if (presenter != null && presenter.isExisting())
        {
            ItemBaseFragment item;
            item = getItemHost().getNavigator().openViewFragment(ItemEditFragment.class, true);
            getItemHost().showFragment(item);

            return true;
        }

        Activity activity = getActivity();
        if (activity != null)
        {
            Intent intent = activity.getIntent();

            // For a new item the screen closes when the intent asks for back-like up behaviour or
            // the view model already has an item. Otherwise false lets the caller handle the
            // press.
            boolean askWhileClose = intent.getBooleanExtra("is_navigation_up_a_back_behaviour", false);

            boolean hasItem = presenter != null && presenter.hasItem();
            if (hasItem)
            {
                presenter.openSpace(this);
            }

            if (askWhileClose || hasItem)
            {
                activity.finish();
                return true;
            }
        }

        return false;
    }

    public static ItemEditFragment newInstance(long appId, long itemId)
    {
        ItemEditFragment fragment = new ItemEditFragment();
        Bundle args = new Bundle();
        // These keys match the ones initPresenter reads, where a missing key becomes -1.
        args.putLong("app_id", appId);
        args.putLong("item_id", itemId);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean handleAbandonOnBack()
    {
        ItemViewModel presenter = getViewModel();
        // Unsaved changes open the confirmation dialog and consume the back press; without changes
        // the caller proceeds.
        if (presenter != null && (presenter.hasChanges()))
        {
            showAbandonDialog();
            return true;
        }
        return false;
    }

    @Override
    public void markRefreshed()
    {
        super.markRefreshed();

        // An edit reload also calls openHostPrimary after the base class has shown progress and
        // applied grants.
        openHostPrimary();
    }

    @Override
    public FieldFactory getPresenter()
    {
        return fieldFactory;
    }

    @Override
    public ItemActivity.Mode getMode()
    {
        return ItemActivity.Mode.EDIT;
    }

    @Override
    public Expirable getStateHelper()
    {
        // Returns a new FlagTimer on each call; only the call made while creating the view model
        // uses it.
        return new FlagTimer();
    }

    @Override
    public String getFragmentTag()
    {
        // Also the store key, so onAccept and a finished save can discard this view model by
        // removing it.
        return ItemEditFragment.class.getName();
    }

    @Override
    public void onAccept()
    {
        ItemViewModel presenter = getViewModel();
        // A set saving flag comes from consumeBack, so after the abandon is confirmed, closing
        // continues via up navigation or the host's back handling. A cleared flag comes from
        // onBackPressed: the edit view model is dropped and the existing view fragment is shown,
        // and findExistingFragment finishes the activity if there is none.
        if (presenter != null && presenter.isSaving())
        {
            if (!handleUpNavigation())
            {
                host.onBackPressed2();
            }
        }
        else
        {
            getStore().remove(getFragmentTag());

            ItemBaseFragment existing = getItemHost().getNavigator().findExistingFragment(getActivity(), ItemActivity.Mode.VIEW);
            if(existing!=null)
            {
               getItemHost().showFragment(existing);
            }
        }
    }

    @Override
    public boolean consumeBack()
    {
        ItemViewModel presenter = getViewModel();
        if (presenter != null)
        {
            // Marks this as close navigation, so onAccept keeps closing after the user confirms
            // abandoning.
            presenter.setSaving(true);

            // Consider close-navigation if the abandon-dialog is not opened.
            boolean stillEditing = handleAbandonOnBack();
            if (!stillEditing)
            {
                stillEditing = handleUpNavigation();
            }

            return stillEditing;
        }
        return false;
    }

    @Override
    public void onDataChanged(Event2 event)
    {
        // Each case casts to the event class matching its type; other types are ignored.
        switch (event.getType())
        {
            case ITEM:
                ItemViewModel.ItemLoadedEvent e1 = (ItemViewModel.ItemLoadedEvent) event;
                onItemLoaded(e1);
                break;
            case ITEM_UPDATE_CREATE_DONE:
                ItemViewModel.ItemUpdateCreateDone e2 = (ItemViewModel.ItemUpdateCreateDone) event;
                onItemCreateDone(e2);
                break;
            case ATTENTION_DIALOG:
                ItemViewModel.AttentionDialogEvent e3 = (ItemViewModel.AttentionDialogEvent) event;
                showAttentionDialog(e3);
                break;

            case FORBIDDEN_ACCESS:
                getActivity().finish();
                break;

            case ITEM_ACCESS_RIGHTS_UPDATE:
                ItemViewModel.AccessRightsUpdatedEvent e4 = (ItemViewModel.AccessRightsUpdatedEvent) event;
                onAccessRightsUpdated(e4);
                break;
        }
    }

    public void showAbandonDialog()
    {
        confirmDialog = DialogFactory
                .newAlertDialog(R.string.abandon_item_title, R.string.abandon_item_message, R.string.abandon_accept, R.string.abandon_decline,
                        this);
        confirmDialog.show(getFragmentManager(), "confirmCloseContactCreateDialog");
    }

    @Override
    public void onDecline()
    {
        // Ignore
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // super.onActivityCreated has already set up the view model, so it is non-null here.
        setHostTitle(getViewModel().getTitleText());
        getHostCallbacks().setLoading(false);
    }

    @Override
    public boolean onBackPressed()
    {
        ItemViewModel presenter = getViewModel();
        if (presenter != null)
        {
            // Clearing the flag makes a confirmed abandon return to the view fragment instead of
            // closing the screen.
            presenter.setSaving(false);

            return handleAbandonOnBack();
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.actionbar_app_item_add, menu);
        // Kept so that event handlers can re-enable the save action after a failed save.
        this.saveMenuItem = menu.findItem(R.id.actionbar_save);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.actionbar_save:
                // Always disable the action, until callback
                saveMenuItem.setEnabled(false);

                showProgress();
                // The outcome arrives later as ITEM_UPDATE_CREATE_DONE or ATTENTION_DIALOG, and
                // both handlers bring the content view back.
                getViewModel().save();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // A pause closes any open abandon dialog, so the user has to press back again to see it.
        if (confirmDialog != null)
        {
            confirmDialog.dismiss();
        }
    }
}
