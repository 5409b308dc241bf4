/*
 * Runs the comment composer: a mention-aware text field, a Send button and a files panel that
 * slides in over the text row. A CommentsViewModel presenter, set in bind, checks the text, holds
 * the attachments and keeps an inProgress flag that records whether the files panel is open. Send
 * passes the text to presenter.createComment, and the outcome returns through onDataChanged. That
 * either offers to add a missing space member and resubmit, or clears the input and tells the
 * CommentInputListener. Opening and closing the panel animate componentContainer vertically while
 * the parent's first child is temporarily re-anchored by a bottom margin. Several handlers read
 * presenter without a null check, so bind must run before the user interacts.
 */
package com.jalsalio.mvvm.comments;

import android.animation.Animator;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.dialogs.AlertDialogFragment;
import com.jalsalio.activity.fragments.dialogs.DialogFactory;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.ActivityHost;
import com.jalsalio.mvvm.DataListener;
import com.jalsalio.mvvm.files.FilesAdderView;
import com.jalsalio.mvvm.mentions.MentionAutoCompleteTextView;

public class CreateCommentView extends FrameLayout implements TextWatcher, View.OnClickListener,
        DataListener<CommentsViewModel.CreateResultBase>, View.OnTouchListener,
        FilesAdderView.ItemCountListener {

    private MentionAutoCompleteTextView commentText;
    private ImageButton attachButton;
    private ImageButton sendButton;
    private ImageView addFileButton;
    private FilesAdderView filesAdder;
    private LinearLayout componentContainer;
    private RelativeLayout commentTextContainer;

    private RelativeLayout filesContainer;
    private View fileAddHint;

    private CommentInputListener listener;
    private FragmentManager fragmentManager;

    /**
     * Set in bind; its inProgress flag is the only record of whether the files panel is open, and
     * bind reads it again on rebind.
     */
    private CommentsViewModel presenter;

    public CreateCommentView(Context context) {
        super(context);
        initViews();
    }

    public CreateCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CreateCommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Toggles the panel: an open panel closes; otherwise the keyboard is hidden and the panel
     * opens with animation.
     */
    private void onAttachClicked() {
        if (presenter.isInProgress()) {
            hideFilesPanel();
        } else {
            showFilesAndHideKeyboard(true);
        }
    }

    /**
     * Measures the natural height of filesContainer and slides componentContainer down by that
     * amount over 100 ms, so a 180 px panel moves it from 0 to 180 px. When the animation ends,
     * the translation is reset, the panel is gone and the sibling re-anchored. inProgress becomes
     * false at once, before the animation ends.
     */
    private void hideFilesPanel() {
        // With UNSPECIFIED, the panel is measured without a width or height limit.
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.UNSPECIFIED);

        // Re-anchors the sibling before the slide starts; resetBottomMargin undoes this when the
        // animation ends.
        applyFilesPanelMargin();

        filesContainer.measure(widthSpec, heightSpec);

        componentContainer
                .animate()
                .translationY(filesContainer.getMeasuredHeight())
                .setDuration(100)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        // Clearing the translation before hiding lets the next show start from the
                        // resting position.
                        componentContainer.setTranslationY(0);
                        filesContainer.setVisibility(GONE);

                        resetBottomMargin();
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {
                    }
                });

        presenter.setInProgress(false);
    }

    /**
     * Every caller in this class ignores the boolean from InputMethodManager.
     */
    private boolean hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        return inputManager.hideSoftInputFromWindow(commentText.getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.inf_create_comment, this);
        componentContainer = (LinearLayout) findViewById(R.id.create_comment_component_container);
        commentTextContainer = (RelativeLayout) findViewById(R.id.comment_text_container);
        attachButton = (ImageButton) findViewById(R.id.show_file_container);
        attachButton.setOnClickListener(this);

        commentText = (MentionAutoCompleteTextView) findViewById(R.id.comment_text);
        commentText.addTextChangedListener(this);

        sendButton = (ImageButton) findViewById(R.id.add_comment_button);
        // Send starts disabled; afterTextChanged enables it only once a presenter is bound and the
        // text is not blank.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(this);

        filesContainer = (RelativeLayout) findViewById(R.id.files_container);
        // filesContainer also reports clicks here, but onClick has no branch for it, so such
        // clicks do nothing.
        filesContainer.setOnClickListener(this);

        fileAddHint = findViewById(R.id.file_add_hint);
        fileAddHint.setOnClickListener(this);

        filesAdder = (FilesAdderView) findViewById(R.id.file_adder_view);

        addFileButton = (ImageView) findViewById(R.id.button_add_file);
        addFileButton.setOnClickListener(this);
    }

    private void openFilePicker() {
        filesAdder.pickFile();
    }

    // Detaches the first sibling from this view and keeps it above the comment text
    private void applyFilesPanelMargin() {
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.UNSPECIFIED);

        // Requires the parent to be a RelativeLayout; its first child is the view being
        // re-anchored.
        RelativeLayout containerLayout = (RelativeLayout) getParent();
        commentTextContainer.measure(widthSpec, heightSpec);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) containerLayout.getChildAt(0)
                .getLayoutParams();
        // An anchor id of 0 clears the ABOVE rule, and a bottom margin equal to the measured
        // height of the text row takes its place.
        params.addRule(RelativeLayout.ABOVE, 0);
        params.bottomMargin = commentTextContainer.getMeasuredHeight();

        containerLayout.getChildAt(0).setLayoutParams(params);
    }

    private void resetBottomMargin() {
        RelativeLayout containerLayout = (RelativeLayout) getParent();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) containerLayout.getChildAt(0)
                .getLayoutParams();
        // Restores the rule that places the first child above this view, which needs this view to
        // have an id.
        params.addRule(RelativeLayout.ABOVE, getId());
        params.bottomMargin = 0;

        containerLayout.getChildAt(0).setLayoutParams(params);
    }

    /**
     * Accepting resubmits the current text with textOnly true; declining does nothing, and
     * onDataChanged has already re-enabled Send.
     */
    private void showAddMemberDialog(String spaceName) {
        DialogFactory
                .newConfirmDialog(
                        getContext().getString(R.string.add_to_workspace),
                        getContext().getString(R.string.not_space_member_add_them, spaceName),
                        getContext().getString(R.string.add),
                        getContext().getString(R.string.cancel),
                        new AlertDialogFragment.ButtonListener() {

                            @Override
                            public void onDecline() {
                            }

                            @Override
                            public void onAccept() {
                                String comment = commentText.getTextWithMentions().toString();
                                submitComment(comment, true);
                            }
                        })
                .show(fragmentManager, "deleteConfirmDialog");
    }

    /**
     * Sets inProgress true whether or not it animates; without animation the panel just becomes
     * visible, which bind uses to restore an open panel.
     */
    private void showFilesPanel(boolean animate) {
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.UNSPECIFIED);

        filesContainer.measure(widthSpec, heightSpec);
        filesContainer.setVisibility(VISIBLE);

        if (animate) {
            applyFilesPanelMargin();

            // Starting the container shifted down by the panel height and animating to 0 makes it
            // slide up into place.
            componentContainer.setTranslationY(filesContainer.getMeasuredHeight());
            componentContainer
                    .animate()
                    .translationY(0)
                    .setDuration(100)
                    .setListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animator arg0) {
                            resetBottomMargin();
                        }

                        @Override
                        public void onAnimationCancel(Animator arg0) {
                        }
                    });
        }

        presenter.setInProgress(true);
    }

    private void showFilesAndHideKeyboard(boolean animate) {
        hideKeyboard();
        showFilesPanel(animate);
    }

    /**
     * Accepting hands control to listener.onAbandon; declining keeps the typed text and
     * attachments.
     */
    private void showAbandonDialog() {
        DialogFactory
                .newConfirmDialog(
                        getContext().getString(R.string.abandon_item_title),
                        getContext().getString(R.string.abandon_chat_message),
                        getContext().getString(R.string.abandon_accept),
                        getContext().getString(R.string.abandon_decline),
                        new AlertDialogFragment.ButtonListener() {

                            @Override
                            public void onDecline() {
                            }

                            @Override
                            public void onAccept() {
                                listener.onAbandon();
                            }
                        })
                .show(fragmentManager, "backConfirmDialog");
    }

    /**
     * Rejects null or empty text; otherwise Send stays disabled until onDataChanged re-enables it
     * for the result.
     */
    private void submitComment(String comment, boolean textOnly) {
        if (comment != null && comment.length() > 0) {
            sendButton.setEnabled(false);
            presenter.createComment(comment, textOnly);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (presenter != null) {
            // Before bind, presenter is null, so text typed then leaves Send disabled.
            sendButton.setEnabled(presenter.isNotBlank(commentText.getText().toString()));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onCountChanged(int newCount) {
        // A count of 0 shows the hint and the grey clip; a count of 2 makes the hint invisible,
        // keeping its space, and the clip green.
        boolean hasFiles = (newCount > 0);
        fileAddHint.setVisibility(hasFiles ? INVISIBLE : VISIBLE);
        attachButton.setImageResource(hasFiles ? R.drawable.clip_green : R.drawable.clip_grey);
    }

    public void dismissMentions() {
        commentText.clearAdapter();
    }

    public void showMentions() {
        commentText.restoreAdapter();
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity; the Send path submits with textOnly false.
        if (v == sendButton) {
            submitComment(commentText.getTextWithMentions().toString(), false);
        } else if (v == attachButton) {
            onAttachClicked();
        } else if (v == addFileButton || v == fileAddHint) {
            openFilePicker();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // An open files panel closes first; returning false leaves the touch unconsumed, so the
        // text field still handles it normally.
        if (presenter.isInProgress()) {
            hideFilesPanel();
        }
        return false;
    }

    public boolean handleBackPressed() {
        boolean isConsumed = false;
        // Back is consumed, and the abandon dialog shown, only when the text is not blank or
        // attachments exist; without a presenter it returns false.
        if (presenter != null
                && (presenter.isNotBlank(commentText.getText().toString()) || !presenter
                        .getAttachments().isEmpty())) {
            showAbandonDialog();
            isConsumed = true;
        }

        return isConsumed;
    }

    @Override
    public void onDataChanged(CommentsViewModel.CreateResultBase result) {
        // Send is re-enabled for every result, even null; a null result changes nothing else.
        sendButton.setEnabled(true);
        if (result != null) {
            if (result.getType() == CommentsViewModel.CreateResultBase.ResultType.CREATE_COMMENT_ERROR) {
                // The cast assumes that CREATE_COMMENT_ERROR results are CreateError instances
                // carrying the space name.
                showAddMemberDialog(((CommentsViewModel.CreateError) result).getSpaceName());
            } else {
                PodioApplication.logMessageWithArgs("create.create", "create", "podio.type",
                        "comment");
                // Any other result counts as a successful post: the keyboard and panel are hidden,
                // the hint shown, the mentions and text cleared, and only then is the listener
                // told.
                hideKeyboard();
                hideFilesPanel();
                fileAddHint.setVisibility(VISIBLE);
                commentText.clearMentions();
                commentText.setText("");
                listener.onCommentPosted();
            }
        }
    }

    public void bind(CommentsViewModel viewModel, CommentInputListener listener, ActivityHost host,
            FragmentManager fm) {
        presenter = viewModel;
        // Registers this view for create results; clearInput removes the listener again.
        presenter.addListener(this);
        filesAdder.bind(presenter.getAttachments(), host, this);

        this.listener = listener;
        this.fragmentManager = fm;

        // detach is called before setup with the current presenter's mention helper, and touches
        // on the field go to onTouch.
        commentText.detach();
        commentText.setup(viewModel.getMentionHelper());
        commentText.setOnTouchListener(this);

        // A presenter whose panel was open gets it reopened here without animation.
        if (presenter.isInProgress()) {
            showFilesAndHideKeyboard(false);
        }
    }

    /**
     * Unregisters from the presenter and refreshes the files adder; the text itself is not cleared
     * here.
     */
    public void clearInput() {
        commentText.detach();
        if (presenter != null) {
            presenter.removeListener();
        }
        filesAdder.refresh();
    }

    /**
     * onCommentPosted follows a successful create; onAbandon follows acceptance of the abandon
     * dialog.
     */
    public interface CommentInputListener {
        void onCommentPosted();

        void onAbandon();
    }
}
