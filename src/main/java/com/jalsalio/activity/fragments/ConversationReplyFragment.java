/*
 * Runs a reply box for a conversation: a text field, a send button and an attachment panel backed
 * by a FilesAdder model kept in the shared store. Typing enables the send button and reports the
 * length to an optional count listener. Tapping the clip button hides the keyboard and opens the
 * panel, while focusing the text field closes it. The send button notifies the host activity
 * through ReplyCallbacks and, only when sending is enabled, posts the text and file ids as a
 * reply, clearing the box once the result code is below 400. Back presses close the panel first,
 * then ask before discarding a non-empty draft, and the draft text, line count, panel visibility
 * and keyboard flag are carried across recreation in the saved state bundle.
 */
package com.jalsalio.activity.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.dialogs.AlertDialogFragment;
import com.jalsalio.activity.fragments.dialogs.DialogFactory;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.jsons.MessageJson;
import com.jalsalio.mvvm.files.FilesAdder;
import com.jalsalio.mvvm.files.FilesAdderView;
import com.jalsalio.service.ApiIntents;
import com.jalsalio.service.receiver.MessageHandlerReceiver;

import java.util.List;

import org.codehaus.jackson.JsonNode;

public class ConversationReplyFragment extends BaseFragment implements
        TextWatcher, View.OnFocusChangeListener, View.OnClickListener, FilesAdderView.ItemCountListener {
    /**
     * Bundle keys written in onSaveInstanceState and read back in onActivityCreated.
     */
    private static final String FILE_PICKER_VISIBLE_KEY = "file_picker_visible";
    private static final String OLD_LINE_COUNT_KEY = "comment_text_old_line_count_key";
    private static final String COMMENT_TEXT_KEY = "comment_text_key";
    private static final String SET_HIDE_KEYBOARD_KEY = "set_hilde_keyboard_on_comment_add";
    private ImageButton showFileButton;
    private EditText commentText;
    private ImageButton addCommentButton;
    /**
     * Last seen line count of the comment field; afterTextChanged compares against it so a
     * relayout is requested only when the number of lines changes.
     */
    private int lineCount;
    private View separator;
    /**
     * Left, top, right and bottom padding of the comment field, captured in onActivityCreated;
     * showCommentInput reapplies the last three with a left padding of zero.
     */
    private int[] paddings;
    private boolean keyboardHidden;
    private View filesContainer;
    private ImageView addFileButton;
    private ReplyCallbacks callbacks;
    private String referenceType;
    /**
     * Conversation id from setReference; sendComment passes it to the service as a decimal string.
     */
    private int referenceId;
    private FilesAdderView filesAdder;
    /**
     * Looked up in the fragment store under the FilesAdder class name in onActivityCreated and
     * created only if absent, so a model already in the store is reused.
     */
    private FilesAdder filesModel;
    private View fileAddHint;
    private ApiIntents service;
    private String pendingComment;
    /**
     * When false, a send tap still runs the callbacks and hides the panel but never calls
     * sendComment; when true, onActivityCreated also sets the reply hint.
     */
    private boolean sendEnabled;
    private CommentCountListener countListener;
    /**
     * Defaults to true, so the keyboard is hidden on send unless setKeyboardOnAdd or restored
     * state turns it off.
     */
    private boolean keyboardOnAdd = true;

    public ConversationReplyFragment() {
        // Zeros only until onActivityCreated reads the real paddings of the comment field.
        paddings = new int[] { 0, 0, 0, 0 };
    }

    private void hideFilesContainer() {
        if (filesContainer.getVisibility() != View.GONE) {
            filesContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns whether the input method reports having hidden the keyboard; HIDE_NOT_ALWAYS leaves
     * in place a keyboard the user opened explicitly.
     */
    private boolean hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean wasHidden = inputMethodManager.hideSoftInputFromWindow(
                commentText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        return wasHidden;
    }

    private void pickFile() {
        filesAdder.pickFile();
    }

    /**
     * Calls showCommentInput, which hides the attachment panel, then focuses the text field with a
     * visible cursor; gaining focus also triggers onFocusChange, and the restore path follows this
     * with showFilesContainer to reopen the panel.
     */
    private void showFilePicker() {
        showCommentInput();
        commentText.setCursorVisible(true);
        commentText.requestFocus();
    }

    private void showFilesContainer() {
        filesContainer.requestLayout();
        if (filesContainer.getVisibility() != View.VISIBLE) {
            filesContainer.setVisibility(View.VISIBLE);
            // The cursor is hidden only when the panel actually changes to visible, so the text
            // field does not show a blinking cursor behind it.
            commentText.setCursorVisible(false);
        }
    }

    /**
     * Accepting closes the panel if it was open, clears text and files through refreshHost, then
     * reports onReplyReset with whether the panel had been open; declining keeps the draft
     * untouched.
     */
    private void confirmAbandon() {
        final String title = getString(R.string.abandon_item_title);
        final String message = getString(R.string.abandon_chat_message);
        final String ok = getString(R.string.abandon_accept);
        final String cancel = getString(R.string.abandon_decline);
        final FragmentManager fm = getFragmentManager();
        DialogFactory.newConfirmDialog(title, message, ok, cancel,
                new AlertDialogFragment.ButtonListener() {

                    @Override
                    public void onAccept() {
                        boolean wasFilePickerVisible = false;
                        if (isFilePickerVisible()) {
                            hideFilesContainer();
                            wasFilePickerVisible = true;
                        }
                        refreshHost();
                        callbacks.onReplyReset(wasFilePickerVisible);
                    }

                    @Override
                    public void onDecline() {
                    }
                }).show(fm, "backConfirmDialog");
    }

    private void sendComment(String text, List<Long> fileIds) {
        // Null or empty text sends nothing, even when files are attached.
        if (text != null && text.length() > 0) {
            // The button stays disabled afterwards: refreshHost clears the text, and
            // afterTextChanged only re-enables it once non-blank text is typed again.
            addCommentButton.setEnabled(false);
            MessageJson json = new MessageJson();
            json.setTextAndFileIds(text, fileIds);
            openHostScreen(service.replyToConversation(Integer.toString(referenceId),
                    json.toJsonString(), new MessageHandlerReceiver(new Handler(), getActivity()) {
                        @Override
                        public void onResult(int resultCode, String resultData) {
                            // A 201 logs the creation event and clears the box, a 302 clears
                            // without logging, and a 404 leaves the draft in place.
                            if (resultCode >= 200 && resultCode < 300) {
                                PodioApplication.logMessageWithArgs("create.create", "create",
                                        "podio.type", "message_reply");
                            }
                            if (resultCode < 400) {
                                refreshHost();
                            }
                        }

                        @Override
                        public void onSuccess(JsonNode data) {
                        }

                        @Override
                        public boolean handleError(boolean willRetry, JsonNode data) {
                            return false;
                        }
                    }));
        }
    }

    /**
     * Setting empty text fires afterTextChanged, which disables send and reports a count of 0
     * before the files are cleared and the base refresh runs.
     */
    @Override
    public void refreshHost() {
        commentText.setText("");
        filesModel.clearFiles();
        super.refreshHost();
    }

    public int getCommentLength() {
        return commentText.length();
    }

    public boolean isFilePickerVisible() {
        return filesContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns true when the press was handled here; while the panel is open, closing it takes
     * priority and no discard dialog is shown even if a draft exists. The local flag shadows the
     * field of the same name.
     */
    public boolean handleBackPress() {
        boolean filesEmpty = filesModel.isEmpty();
        boolean keyboardHidden = true;
        if (isFilePickerVisible()) {
            hideFilesContainer();
            callbacks.onReplyReset(true);
        } else {
            String text = commentText.getText().toString();
            String t = text != null ? text.trim() : "";
            // The dialog appears for text or attached files. Only blank text without files
            // returns false.
            if (t.length() > 0 || !filesEmpty) {
                // Confirm abandon first
                confirmAbandon();
            } else {
                keyboardHidden = false;
            }
        }
        return keyboardHidden;
    }

    public void openFilePicker() {
        showFilePicker();
    }

    public void refresh() {
    }

    /**
     * The host activity must implement this; onAttach rejects any activity that does not.
     */
    public interface ReplyCallbacks {
        void onReplyReset(boolean filePickerHidden);

        void onCommentFocused();

        void onReplySubmitted();

        void onAttachClicked();
    }

    /**
     * Optional listener set through setCountListener; afterTextChanged passes it the current
     * character count.
     */
    public interface CommentCountListener {
        void onReset();

        void onCountChanged(int itemCount);
    }

    /**
     * Send is enabled only for non-whitespace text, so "  " keeps it disabled while "hi" enables
     * it.
     */
    @Override
    public void afterTextChanged(Editable s) {
        final String text = commentText.getText().toString();
        String t = text != null ? text.trim() : "";
        addCommentButton.setEnabled(t.length() > 0);
        if (commentText.getLineCount() != lineCount) {
            commentText.requestLayout();
            lineCount = commentText.getLineCount();
        }
        if (countListener != null) {
            countListener.onCountChanged(commentText.length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void setReference(String type, int id) {
        referenceType = type;
        referenceId = id;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * The padding and the send controls are touched only when their views are not already visible.
     */
    public void showCommentInput() {
        hideFilesContainer();
        if (showFileButton.getVisibility() != View.VISIBLE) {
            showFileButton.setVisibility(View.VISIBLE);
            commentText.setPadding(0, paddings[1], paddings[2], paddings[3]);
        }
        if (addCommentButton.getVisibility() != View.VISIBLE) {
            separator.setVisibility(View.VISIBLE);
            addCommentButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called with the attached file count: with 1 or more files the hint becomes INVISIBLE, still
     * taking its space, and the clip turns green; with 0 the hint shows and the clip is grey.
     */
    @Override
    public void onCountChanged(int added) {
        boolean showHint = added > 0;
        fileAddHint.setVisibility(showHint ? View.INVISIBLE : View.VISIBLE);
        showFileButton.setImageResource(showHint ? R.drawable.clip_green : R.drawable.clip_grey);
    }

    public void setCountListener(CommentCountListener countListener) {
        this.countListener = countListener;
    }

    public void setKeyboardOnAdd(boolean keyboard) {
        this.keyboardOnAdd = keyboard;
    }

    public void setSendEnabled(boolean sendEnabled) {
        this.sendEnabled = sendEnabled;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Baseline of one line, replaced by the saved value when state is restored.
        lineCount = 1;
        paddings[0] = commentText.getPaddingLeft();
        paddings[1] = commentText.getPaddingTop();
        paddings[2] = commentText.getPaddingRight();
        paddings[3] = commentText.getPaddingBottom();
        // The text listener is added before the saved text is set below, so restoring text also
        // updates the send button and the count listener.
        commentText.addTextChangedListener(this);
        commentText.setOnFocusChangeListener(this);
        addCommentButton.setOnClickListener(this);
        showFileButton.setOnClickListener(this);
        fileAddHint.setOnClickListener(this);
        filesContainer.setOnClickListener(this);
        filesModel = (FilesAdder) getStore().get(FilesAdder.class.getName());
        if (filesModel == null) {
            filesModel = new FilesAdder(FilesAdder.FileFilter.ALL);
            getStore().put(FilesAdder.class.getName(), filesModel);
        }
        if (sendEnabled) {
            commentText.setHint(R.string.message_write_reply);
        }
        if (savedInstanceState != null) {
            final String text = savedInstanceState.getString(COMMENT_TEXT_KEY);
            commentText.setText(text);
            lineCount = savedInstanceState.getInt(OLD_LINE_COUNT_KEY);
            // Falls back to true when the bundle lacks the key.
            keyboardOnAdd = savedInstanceState.getBoolean(SET_HIDE_KEYBOARD_KEY, true);
            final boolean filePickerVisible = savedInstanceState
                    .getBoolean(FILE_PICKER_VISIBLE_KEY, false);
            if (filePickerVisible) {
                showFilePicker();
                showFilesContainer();
            }
        }
    }

    /**
     * A failed cast is rethrown as IllegalArgumentException naming the activity class.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (ReplyCallbacks) activity;
        } catch (final ClassCastException e) {
            throw new IllegalArgumentException(activity.getClass().getName()
                    + " doesn't implement " + ReplyCallbacks.class.getName(), e);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == addCommentButton) {
            // File ids and text are read before the panel is hidden and callbacks run, so the
            // values sent are the ones present at the tap.
            final List<Long> fileIds = filesModel.getFileIds();
            final String text = commentText.getText().toString();
            if (keyboardOnAdd) {
                hideKeyboard();
            }
            hideFilesContainer();
            callbacks.onReplySubmitted();
            // Without sendEnabled the text and files stay in place, since only a sent reply clears
            // them through refreshHost.
            fileAddHint.setVisibility(View.VISIBLE);
            if (sendEnabled) {
                sendComment(text, fileIds);
            }
        } else if (v == showFileButton) {
            callbacks.onAttachClicked();
            keyboardHidden = hideKeyboard();
            showFilesContainer();
        } else if (v == addFileButton || v == fileAddHint) {
            pickFile();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is obtained here, before any view exists to trigger sendComment.
        service = PodioApplication.getService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fra_conversation_reply, container, false);
        fileAddHint = layout.findViewById(R.id.file_add_hint);
        commentText = (EditText) layout.findViewById(R.id.comment_text);
        separator = layout.findViewById(R.id.separator_add_message);
        addCommentButton = (ImageButton) layout.findViewById(R.id.add_comment_button);
        // Send starts disabled until afterTextChanged sees non-blank text.
        addCommentButton.setEnabled(false);
        showFileButton = (ImageButton) layout.findViewById(R.id.show_file_container);
        addFileButton = (ImageView) layout.findViewById(R.id.button_add_file);
        addFileButton.setOnClickListener(this);
        filesAdder = (FilesAdderView) layout.findViewById(R.id.files_adder_view);
        filesContainer = layout.findViewById(R.id.files_container);
        return layout;
    }

    /**
     * Losing focus hides the keyboard with flags 0; gaining focus closes the attachment panel and
     * tells the host.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
        } else {
            hideFilesContainer();
            callbacks.onCommentFocused();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        filesAdder.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        commentText.setCursorVisible(false);
        // The attachment view is bound to the shared model on every resume, with this fragment
        // passed for both listener arguments.
        filesAdder.bind(filesModel, this, this);

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(COMMENT_TEXT_KEY, commentText.getText().toString());
        outState.putInt(OLD_LINE_COUNT_KEY, lineCount);
        // Saves the panel state as a boolean so onActivityCreated can reopen it.
        outState.putBoolean(FILE_PICKER_VISIBLE_KEY, filesContainer.getVisibility() == View.VISIBLE);
        outState.putBoolean(SET_HIDE_KEYBOARD_KEY, keyboardOnAdd);
        super.onSaveInstanceState(outState);
    }

}
