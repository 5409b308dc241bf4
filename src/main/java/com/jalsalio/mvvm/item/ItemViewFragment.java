/*
 * Receives the view model's events in onDataChanged and switches on their type. An ITEM event
 * rebuilds the adapter from the fields that ViewFieldFactory produced, then binds the comment
 * input. The options menu is rebuilt from the view model's access rights, grants and like state.
 * Menu actions either open another screen, whose OK result triggers markRefreshed, or show a
 * dialog whose accept button calls the view model. Back presses go to the comment input first. Up
 * may open the item's app before the activity finishes.
 */
package com.jalsalio.mvvm.item;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.SwipeListFragment;
import com.jalsalio.activity.fragments.dialogs.AlertDialogFragment;
import com.jalsalio.activity.fragments.dialogs.DialogFactory;
import com.jalsalio.activity.fragments.dialogs.SharedWithDialogFragment;
import com.jalsalio.mvvm.Event2;
import com.jalsalio.mvvm.comments.CommentsViewModel;
import com.jalsalio.mvvm.comments.CreateCommentView;
import com.jalsalio.mvvm.item.factories.FieldViewFactoryImpl;
import com.jalsalio.mvvm.utils.Expirable;
import com.jalsalio.mvvm.utils.TimeoutTimer;
import com.jalsalio.pojos.RecentItem;
import com.jalsalio.sdk.domain.ObjectType;

import java.util.ArrayList;

/**
 * View-mode item fragment: shows the item's header, fields, votes, files, related items and
 * comments, and offers like, add task, edit, share, shared-with, delete and a comment input as the
 * item's rights allow.
 */
public class ItemViewFragment extends ItemBaseFragment implements CreateCommentView.CommentInputListener
{
    /**
     * The argument key matches the intent extra name that ItemActivity reads the same object from.
     */
    private static final String KEY_SHARED_INFO = "grant_message";
    private static final String KEY_USE_BACKSTACK = "use_backstack";

    /**
     * Both request codes are matched in onActivityResult. Any other code is ignored there.
     */
    private static final int REQUEST_ADD_TASK = 987;
    private static final int REQUEST_SHARE = 988;

    private ViewFieldFactory fieldFactory;
    private MenuItem likeMenuItem;
    private SharedWithDialogFragment sharedWithDialog;
    private CommentsViewModel commentsModel;
    private CreateCommentView createComment;

    /**
     * useBackstack is read by consumeBack. sharedInfo may be null and reaches the header through
     * getPresenter.
     */
    public static ItemViewFragment newInstance(long appId, long itemId, @Nullable RecentItem sharedInfo, boolean useBackstack)
    {
        ItemViewFragment fragment = new ItemViewFragment();
        Bundle args = new Bundle();
        args.putLong("app_id", appId);
        args.putLong("item_id", itemId);
        args.putParcelable(KEY_SHARED_INFO, sharedInfo);
        args.putBoolean(KEY_USE_BACKSTACK, useBackstack);
        fragment.setArguments(args);
        return fragment;
    }

    private void onItemLoaded(ItemViewModel.ItemLoadedEvent event)
    {
        openHostSecondary();

        // With no field list, the content is shown without setting an adapter or binding the
        // comment input.
        if (event.getFields() == null)
        {
            showContent();
            return;
        }

        // The first load has no adapter yet, so the position saved across a rotation is restored.
        // Later reloads, such as after a posted comment, keep the current scroll position.
        SwipeListFragment.SwipeScrollRestoreMode mode = SwipeListFragment.SwipeScrollRestoreMode.RETAIN_CURRENT_POSITION;
        if (getAdapter() == null)
        {
            mode = SwipeListFragment.SwipeScrollRestoreMode.RETAIN_ORIENTATION_STATE_POSITION;
        }
        // The adapter gets its own copy of the event's list.
        ItemAdapter itemAdapter = new ItemAdapter(new ArrayList<>(event.getFields()),
                new FieldViewFactoryImpl(this, getFragmentManager(), getFileHost()));
        setAdapterAndRestore(itemAdapter, mode);
        // The comment input is bound after the adapter on every load, so its visibility follows
        // the access rights as they stand now.
        bindCommentInput();

        showContent();
    }

    private void bindCommentInput()
    {
        // The comments model is created once and reused across reloads; later loads only rebind
        // the view to it.
        if (commentsModel == null)
        {
            commentsModel = new CommentsViewModel(ObjectType.item, getArguments().getLong("item_id"), true);
        }
        createComment = (CreateCommentView) getView().findViewById(R.id.create_comment);
        createComment.bind(commentsModel, this, this, getChildFragmentManager());
        // GONE rather than INVISIBLE, so the hidden input takes no space.
        createComment.setVisibility(getViewModel().getAccessRights().getCanComment() ? View.VISIBLE : View.GONE);
    }

    /**
     * The item is loaded again and, once shown, scrolled to its last entry, the new comment.
     */
    @Override
    public void onCommentPosted()
    {
        // setReadOnly(true) is called before markRefreshed, which also calls openHostPrimary.
        getViewModel().setReadOnly(true);
        markRefreshed();
    }

    @Override
    public void onAbandon()
    {
        getActivity().finish();
    }

    private void showAttentionDialog(ItemViewModel.AttentionDialogEvent event)
    {
        showContent();
        DialogFragment dialog = DialogFactory.newMessageDialog(getString(R.string.attention), event.getMessage(), getString(R.string.ok), null);
        dialog.show(getFragmentManager(), "attentionDialog");
    }

    /**
     * The null check covers an event that arrives after the fragment was detached. RESULT_OK is
     * set before finishing so the caller gets it.
     */
    private void onItemDeleted()
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    private void updateLikeIcon()
    {
        // The menu may not exist yet, or the view model may be missing, when a like event arrives.
        if (likeMenuItem != null && getViewModel() != null)
        {
            likeMenuItem.setIcon(getViewModel().isLiked() ? R.drawable.actionbar_like : R.drawable.actionbar_like_light);
        }
    }

    private void openEdit()
    {
        // The navigator is passed this class and true, and returns the edit fragment it shows. The
        // host is then told, so back and up go to that fragment.
        ItemBaseFragment edit = getItemHost().getNavigator().showEditFragment(ItemViewFragment.class, true);
        getItemHost().showFragment(edit);
    }

    private void showSharedWithDialog()
    {
        // The dialog is kept in a field so that the accept callback can read its selected grants.
        // Declining does nothing.
        sharedWithDialog = getViewModel().createSharedWithDialog(new AlertDialogFragment.ButtonListener()
        {
            @Override
            public void onAccept()
            {
                getViewModel().updateGrants(sharedWithDialog.getSelectedGrants());
            }

            @Override
            public void onDecline()
            {
            }
        });
        sharedWithDialog.show(getFragmentManager(), "sharedWithDialog");
    }

    private void showDeleteDialog()
    {
        // On accept, progress shows until a later event replaces it, such as ITEM_DELETED
        // finishing the activity or ATTENTION_DIALOG calling showContent.
        AlertDialogFragment dialog = getViewModel().createDeleteDialog(new AlertDialogFragment.ButtonListener()
        {
            @Override
            public void onAccept()
            {
                showProgress();
                getViewModel().deleteGrants();
            }

            @Override
            public void onDecline()
            {
            }
        });
        dialog.show(getFragmentManager(), "deleteItemDialog");
    }

    @Override
    public void markRefreshed()
    {
        // The base refresh runs first, then openHostPrimary.
        super.markRefreshed();

        openHostPrimary();
    }

    @Override
    public FieldFactory getPresenter()
    {
        // Built once, on first call. With no arguments the header gets null shared info.
        if (fieldFactory == null)
        {
            Bundle args = getArguments();
            RecentItem sharedInfo = args != null ? (RecentItem) args.getParcelable(KEY_SHARED_INFO) : null;
            fieldFactory = new ViewFieldFactory(sharedInfo);
        }
        return fieldFactory;
    }

    @Override
    public ItemActivity.Mode getMode()
    {
        return ItemActivity.Mode.VIEW;
    }

    @Override
    public Expirable getStateHelper()
    {
        // A new timer on each call; nothing keeps it between calls.
        return new TimeoutTimer();
    }

    @Override
    public String getFragmentTag()
    {
        return ItemViewFragment.class.getName();
    }

    /**
     * Up goes back to the app of the item and closes the screen; when the screen was opened to act
     * like back, or on a back stack, it only closes.
     */
    @Override
    public boolean consumeBack()
    {
        Activity activity = getActivity();
        if (activity == null)
        {
            // Without an activity the up press is left unhandled.
            return false;
        }
        // An open comment input takes the press first, and nothing else happens.
        if (onBackPressed())
        {
            return true;
        }

        Bundle args = getArguments();
        // Either the fragment argument or the activity's intent extra makes up act as back.
        boolean upIsBack = (args != null && args.getBoolean(KEY_USE_BACKSTACK, false))
                || activity.getIntent().getBooleanExtra("is_navigation_up_a_back_behaviour", false);

        ItemViewModel presenter = getViewModel();
        // The app is opened only when the item has been loaded. Whether or not it opens, the
        // activity finishes and true is returned.
        if (!upIsBack && presenter != null && presenter.hasItem())
        {
            presenter.openSpace(this);
        }
        activity.finish();
        return true;
    }

    @Override
    public boolean onBackPressed()
    {
        // Returns true only when a comment input exists and it consumed the press.
        return createComment != null && createComment.handleBackPressed();
    }

    @Override
    public void onDataChanged(Event2 event)
    {
        switch (event.getType())
        {
            case ITEM:
                onItemLoaded((ItemViewModel.ItemLoadedEvent) event);
                break;
            case ITEM_ACCESS_RIGHTS_UPDATE:
                refreshOptionsMenu();
                break;
            case LIKE_STATE_CHANGE:
                updateLikeIcon();
                break;
            case ITEM_DELETED:
                onItemDeleted();
                break;
            case ATTENTION_DIALOG:
                showAttentionDialog((ItemViewModel.AttentionDialogEvent) event);
                break;
            case FORBIDDEN_ACCESS:
                // The access rights supply the message, and the screen closes after the toast.
                Toast.makeText(getActivity(), getViewModel().getAccessRights().getNoAccessMessage(), Toast.LENGTH_SHORT).show();
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or unknown result does nothing. An OK result from add task or share is
        // passed up to the caller and the item is reloaded.
        if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_ADD_TASK || requestCode == REQUEST_SHARE))
        {
            if (getActivity() != null)
            {
                getActivity().setResult(Activity.RESULT_OK);
            }
            markRefreshed();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.actionbar_app_item, menu);
        // The like item is kept so updateLikeIcon can change its icon without rebuilding the menu.
        likeMenuItem = menu.findItem(R.id.actionbar_like);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        ItemViewModel presenter = getViewModel();
        // Before the view model exists, the inflated menu is left as it is.
        if (presenter == null)
        {
            return;
        }

        ItemAccessRights rights = presenter.getAccessRights();
        boolean loaded = presenter.hasItem();
        // Like shows only once the item is loaded. The other actions follow the item's access
        // rights.
        menu.findItem(R.id.actionbar_like).setVisible(loaded);
        menu.findItem(R.id.actionbar_add_task).setVisible(rights.getCanAddTask());
        menu.findItem(R.id.actionbar_edit).setVisible(rights.getCanUpdate());
        menu.findItem(R.id.actionbar_share).setVisible(rights.getCanGrant());
        menu.findItem(R.id.actionbar_delete_item).setVisible(rights.getCanDelete());

        MenuItem sharedWith = menu.findItem(R.id.actionbar_shared_with);
        sharedWith.setVisible(presenter.hasGrants());
        // The title is replaced only when there are grants; otherwise the item is hidden anyway.
        if (presenter.hasGrants())
        {
            sharedWith.setTitle(presenter.getSharedWithText());
        }

        updateLikeIcon();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.actionbar_like:
                getViewModel().toggleLike();
                // The icon is updated at once from the view model's like state, and the caller
                // gets RESULT_OK.
                updateLikeIcon();
                if (getActivity() != null)
                {
                    getActivity().setResult(Activity.RESULT_OK);
                }
                return true;
            case R.id.actionbar_add_task:
                // The screen opened here reports back under REQUEST_ADD_TASK, which
                // onActivityResult matches.
                getViewModel().openSharedWith(this, REQUEST_ADD_TASK);
                return true;
            case R.id.actionbar_edit:
                openEdit();
                return true;
            case R.id.actionbar_share:
                getViewModel().openShare(this, REQUEST_SHARE);
                return true;
            case R.id.actionbar_shared_with:
                showSharedWithDialog();
                return true;
            case R.id.actionbar_delete_item:
                showDeleteDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
