/*
 * A fragment that lets the user write a comment, or a reply when mIsConversation is set, attach
 * files, and send them to the API for the reference type and id passed to newInstance. The hosting
 * activity must implement OnCommentAddListener; onAttach casts it, and the fragment reports send
 * clicks, file clicks, added comments and finish requests through it. Lifecycle order matters:
 * onCreate gets the API and the pending-result list, onCreateView binds the views, and
 * onActivityCreated wires listeners, reads the arguments and restores saved text, files and queued
 * activity results. A successful response clears the draft through refreshEverything.
 */
package com.jalsalio.activity.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.jalsalio.R;
import com.jalsalio.activity.adapters.MentionsPickerAdapter;
import com.jalsalio.activity.adapters.filters.MentionsFilter;
import com.jalsalio.activity.fragments.dialogs.ConfirmDialogFragment;
import com.jalsalio.activity.fragments.dialogs.ConfirmDialogFragment.OnConfirmDialogListener;
import com.jalsalio.activity.fragments.dialogs.DialogFragmentFactory;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.jsons.Comments;
import com.jalsalio.jsons.ConversationEventMessage;
import com.jalsalio.pojos.PendingActivityResult;
import com.jalsalio.pojos.UploadingFile;
import com.jalsalio.service.API;
import com.jalsalio.service.handler.CommentsHandler;
import com.jalsalio.service.receiver.DataReceiver;
import com.jalsalio.service.receiver.LiveDataReceiver;
import com.jalsalio.widget.FileAdderViewer;
import com.jalsalio.widget.MentionAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;

/**
 * Acts as its own text watcher, focus listener, file-adder callback and click listener. Clicks on
 * mFilesContainer match no branch in onClick and do nothing.
 */
public class CommentAddFragment extends PodioFragment implements TextWatcher, OnClickListener, FileAdderViewer.OnFileAdderInfoCallback,
        OnFocusChangeListener {

    /**
     * Argument keys written by newInstance and read back in onActivityCreated.
     */
    private static final String BUNDLE_EXTRA_REF_TYPE = "BUNDLE_EXTRA_REF_TYPE";
    private static final String BUNDLE_EXDTRA_REF_ID = "BUNDLE_EXDTRA_REF_ID";

    /**
     * Saved-state keys, written in onSaveInstanceState and read in onActivityCreated.
     */
    private static final String COMMENT_TEXT_KEY = "comment_text_key";
    private static final String COMMENT_TEXT_OLD_LINE_COUNT = "comment_text_old_line_count_key";
    private static final String FILE_PICKER_VISIBLE = "file_picker_visible";
    private static final String TEMPORARY_FILE_PATH_KEY = "temporary_file_path_key";
    private static final String UPLOADING_FILES_AND_IMAGES_ARRAY_KEY = "uploading_files_and_images_array_key";
    private static final String PENDING_ACTIVITY_RESULT_KEYS = "pending_activity_result_keys";
    private static final String SET_HIDE_KEYBOARD_ON_COMMENT_ADD = "set_hilde_keyboard_on_comment_add";

    private OnCommentAddListener mCommentAddListener;
    private EditText mCommentText;
    private ImageButton mAddCommentButton;
    private ImageButton mShowFileContainer;
    private View mFileAddHint;
    private View mFilesContainer;
    private View mAddCommentSeparator;
    private ImageView mAddFileButton;
    private FileAdderViewer mFileAdderViewer;
    /**
     * Last line count seen, so afterTextChanged relayouts only when the number of lines changes.
     * It starts at 1 and is restored from saved state.
     */
    private int mCommentTextOldLineCount;
    private String refType;
    private int refId;
    /**
     * When false, sending leaves the keyboard and the send and clip buttons as they are. This
     * value is kept across recreation.
     */
    private boolean setHideKeyboardOnCommentAdd = true;
    private API mApi;
    /**
     * Holds the result of hiding the keyboard when the file container opens. The next
     * hideCommentButtons call only resets it and hides nothing, so the buttons stay up once after
     * the keyboard is dismissed for the picker.
     */
    private boolean mDoPreventHideButtons;
    /**
     * Filled from the error parameters of a failed comment add and shown in the add-to-workspace
     * dialog.
     */
    private String mSpaceName;
    /**
     * Read in onActivityCreated for the hint and mentions, and again at each send to pick the
     * reply endpoint and plain text instead of the comment endpoint and text with mentions.
     */
    private boolean mIsConversation;

    // Activity results received before the file adder view exists
    private ArrayList<PendingActivityResult> mPendingActivityResults;

    /**
     * Original padding of the comment field as left, top, right, bottom, captured in
     * onActivityCreated. showCommentButtons zeroes the left value and hideCommentButtons restores
     * all four.
     */
    private int[] mCommentPadding = { 0, 0, 0, 0 };
    
   	/**
   	 * Created in onActivityCreated for non-conversations, or by enableMentions.
   	 */
   	private MentionsPickerAdapter mMentionsAdapter;
   	private MentionsFilter mMentionsFilter;
    

    /**
     * Keeps refType and refId in the arguments so they survive recreation. They are read only in
     * onActivityCreated, so sending depends on that having run.
     */
    public static CommentAddFragment newInstance(String refType, int refId) {
        CommentAddFragment fragment = new CommentAddFragment();
        Bundle b = new Bundle();
        b.putString(BUNDLE_EXTRA_REF_TYPE, refType);
        b.putInt(BUNDLE_EXDTRA_REF_ID, refId);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Enable the send button only when there is text
        String commentText = mCommentText.getText().toString();
        if (commentText != null) {
            commentText = commentText.trim();
        } else {
            commentText = "";
        }
        // The trimmed text decides the button, so "   " gives length 0 and the button stays
        // disabled.
        mAddCommentButton.setEnabled(commentText.length() > 0);

        // When wrapping takes the field from 1 to 2 lines, a relayout is requested and 2 is
        // stored, so later keystrokes on the same line cause no relayout.
        if (mCommentText.getLineCount() != mCommentTextOldLineCount) {
            mCommentText.requestLayout();
            mCommentTextOldLineCount = mCommentText.getLineCount();
        }
    }
    
    /**
     * Raw, untrimmed length of the field, unlike the check that enables the send button.
     */
    public int getTextLength() {
    	return this.mCommentText.length();
    }

    /**
     * Delegates to the file viewer, so it needs onCreateView to have run.
     */
    public List<Integer> getUploadedFileIds() {
        return mFileAdderViewer.getUploadedFileIds();
    }
    
    /**
     * The cast relies on onCreateView binding the field as a MentionAutoCompleteTextView. A null
     * adapter turns suggestions off.
     */
    public void disableMentions() {
		((MentionAutoCompleteTextView)mCommentText).setAdapter((MentionsPickerAdapter) null);
    }

    /**
     * Builds a new filter and adapter on each call, replacing any earlier pair. It needs an
     * attached activity.
     */
    public void enableMentions() {
        mMentionsFilter = new MentionsFilter(getActivity());
        mMentionsAdapter = new MentionsPickerAdapter(getActivity(), mMentionsFilter);
        ((MentionAutoCompleteTextView)mCommentText).setAdapter(mMentionsAdapter);
    }
    

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Runs after onCreateView, so every bound view is non-null here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mCommentTextOldLineCount = 1;
        // Padding is captured before any show or hide call changes it, so it holds the layout's
        // own values.
        mCommentPadding[0] = mCommentText.getPaddingLeft();
        mCommentPadding[1] = mCommentText.getPaddingTop();
        mCommentPadding[2] = mCommentText.getPaddingRight();
        mCommentPadding[3] = mCommentText.getPaddingBottom();

        mCommentText.addTextChangedListener(this);
        mCommentText.setOnFocusChangeListener(this);
        mAddCommentButton.setOnClickListener(this);
        mShowFileContainer.setOnClickListener(this);
        mFileAddHint.setOnClickListener(this);
        mFilesContainer.setOnClickListener(this);
        mFileAdderViewer.setFileAdderInfoCallback(this);
        
        // Replies get their own hint and no mentions adapter.
        if (mIsConversation) {
        	mCommentText.setHint(R.string.message_write_reply);
        } else {
        	mMentionsFilter = new MentionsFilter(getActivity());
        	mMentionsAdapter = new MentionsPickerAdapter(getActivity(), mMentionsFilter);
    		((MentionAutoCompleteTextView)mCommentText).setAdapter((MentionsPickerAdapter) mMentionsAdapter);
        }
    	
        Bundle b = getArguments();
        refType = b.getString(BUNDLE_EXTRA_REF_TYPE);
        refId = b.getInt(BUNDLE_EXDTRA_REF_ID);

        // Restores only on recreation. A first start leaves the field empty and the send button
        // disabled.
        if (savedInstanceState != null) {
            // Restore the state of the view
            mCommentText.setText(savedInstanceState.getString(COMMENT_TEXT_KEY));
            mCommentTextOldLineCount = savedInstanceState.getInt(COMMENT_TEXT_OLD_LINE_COUNT);
            // Defaults to true when the key is missing.
            setHideKeyboardOnCommentAdd = savedInstanceState.getBoolean(SET_HIDE_KEYBOARD_ON_COMMENT_ADD, true);
            String temporaryFilePath = savedInstanceState.getString(TEMPORARY_FILE_PATH_KEY);
            ArrayList<UploadingFile> uploadingFilesAndImages = savedInstanceState
                    .getParcelableArrayList(UPLOADING_FILES_AND_IMAGES_ARRAY_KEY);
            // The viewer is restored first, so queued results below are applied on top of the
            // restored file list.
            mFileAdderViewer.restoreView(temporaryFilePath, uploadingFilesAndImages);

            // Each queued result is replayed into the viewer and removed, leaving the list empty
            // for the next save.
            if (savedInstanceState.containsKey(PENDING_ACTIVITY_RESULT_KEYS)) {
                mPendingActivityResults = savedInstanceState.getParcelableArrayList(PENDING_ACTIVITY_RESULT_KEYS);
                Iterator<PendingActivityResult> iterator = mPendingActivityResults.iterator();
                while (iterator.hasNext()) {
                    PendingActivityResult pendingActivityResult = iterator.next();
                    mFileAdderViewer.onActivityResult(pendingActivityResult.requestCode, pendingActivityResult.resultCode,
                            pendingActivityResult.data);
                    iterator.remove();
                }
            }

            // showCommentButtons closes the picker, so it must run before showFilePicker or the
            // picker would end up hidden.
            if (savedInstanceState.getBoolean(FILE_PICKER_VISIBLE, false)) {
                showCommentButtons();
                showFilePicker();
            }

        }

    }
    
    /**
     * Results that arrive before onCreateView are queued. The queue is saved in
     * onSaveInstanceState and replayed only when onActivityCreated restores from saved state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // If mFileAdderViewer is null we can assume that it has not been created
        // We add the activity result to the list
        if (mFileAdderViewer != null) {
            mFileAdderViewer.onActivityResult(requestCode, resultCode, data);
        } else {
            mPendingActivityResults.add(new PendingActivityResult(0, requestCode, resultCode, data));
        }

    }

    /**
     * Returns false for every alert and does nothing else.
     */
    @Override
    public boolean onAlertInfo(String alertInfo) {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the activity implements the
        // callback interface. If not, it throws an exception.
        try {
            // A host that does not implement the interface fails here with
            // IllegalArgumentException, naming its class and wrapping the ClassCastException.
            mCommentAddListener = (OnCommentAddListener) activity;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(activity.getClass().getName() + " doesn't implement "
                    + OnCommentAddListener.class.getName(), e);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mAddCommentButton) {

            // File ids and text are read before anything is hidden or cleared.
            List<Integer> uploadedFileIds = mFileAdderViewer.getUploadedFileIds();
        	
        	String text; 
        	
        	if (!mIsConversation) {
        		// Comments send the text with mentions encoded by the field. Replies send the
        		// plain text.
        		text = ((MentionAutoCompleteTextView)mCommentText).getTextWithMentions().toString();
        	} else {
        		text = mCommentText.getText().toString();
        	}

            if (setHideKeyboardOnCommentAdd) {
                hideSoftKeyboard();
                hideCommentButtons();
            }

            // The picker is always closed and the hint shown again, and the host is notified
            // before the upload starts.
            hideFilePicker();
            mCommentAddListener.onCommentAddClick();
            mFileAddHint.setVisibility(View.VISIBLE);
            if (mIsConversation) {
            	uploadConversationEvent(text, uploadedFileIds);
            } else {
            	uploadComment(text, uploadedFileIds, false);
            }

        } else if (view == mShowFileContainer) {
            mCommentAddListener.onFileAddClick();
            // hideSoftKeyboard returns true only if a keyboard was actually hidden, and that skips
            // the next hideCommentButtons call.
            mDoPreventHideButtons = hideSoftKeyboard();
            showFilePicker();
        } else if (view == mAddFileButton || view == mFileAddHint) {
            // The add-file button and the hint both open the picker.
            launchFilePicker();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = PodioApplication.getAPI();
        // Created here so onActivityResult can queue into it before any view exists.
        mPendingActivityResults = new ArrayList<PendingActivityResult>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fra_comment_add, container, false);
        mFileAddHint = view.findViewById(R.id.file_add_hint);
        // Other casts to MentionAutoCompleteTextView depend on this binding.
        mCommentText = (MentionAutoCompleteTextView) view.findViewById(R.id.comment_text);
        mAddCommentSeparator = (View) view.findViewById(R.id.separator_add_message);
        mAddCommentButton = (ImageButton) view.findViewById(R.id.add_comment_button);
        // Disabled until afterTextChanged sees non-blank text.
        mAddCommentButton.setEnabled(false);
        mShowFileContainer = (ImageButton) view.findViewById(R.id.show_file_container);
        mAddFileButton = (ImageView) view.findViewById(R.id.button_add_file);
        // Only this listener is set here. The rest are wired in onActivityCreated.
        mAddFileButton.setOnClickListener(this);
        mFileAdderViewer = (FileAdderViewer) view.findViewById(R.id.file_adder_viewer);
        mFilesContainer = view.findViewById(R.id.files_container);

        return view;
    }

    @Override
    public void onFileCountChanged(int filesCount) {
        // With 2 files the hint becomes INVISIBLE (its space is kept) and the clip turns green.
        // With 0 files the hint shows and the clip is grey.
        boolean showWarningForNoFiles = filesCount > 0;

        // Hide file notification
        mFileAddHint.setVisibility(showWarningForNoFiles ? View.INVISIBLE : View.VISIBLE);

        // Change paper clip icon
        mShowFileContainer.setImageResource(showWarningForNoFiles ? R.drawable.clip_green : R.drawable.clip_grey);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Hides the keyboard whenever the comment field loses focus.
        if (!hasFocus) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCommentText.getWindowToken(), 0);
        }
    }

    /**
     * Returns true when the leave request was consumed. An open picker is closed first and the
     * host gets onFinishRequest(true). Otherwise non-blank text or attached files bring up the
     * confirm dialog. Blank text such as "  " with no files returns false, so the caller goes
     * ahead.
     */
    public boolean onLeaveActivity() {
        boolean handled = false;
        // Hide the file picker if it is visible instead of leaving the fragment
        if (isFilesContainerVisible()) {
            hideFilePicker();
            hideCommentButtons();
            mCommentAddListener.onFinishRequest(true);
            handled = true;
        } else if (mCommentText.getText().toString().trim().length() > 0 || mFileAdderViewer.getUploadedFileIds().size() > 0) {
            // Show confirm dialog
            showLeaveConfirmDialog();
            handled = true;
        }

        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cursor stays hidden until showCommentButtons makes it visible.
        mCommentText.setCursorVisible(false);
    }

    /**
     * This is a method that must be called by the activity whenever any root layout of the activity containing this
     * fragment is expanded.
     */
    public void onRootLayoutExpanded() {
        // This can be skipped once while mDoPreventHideButtons is set.
        hideCommentButtons();
    }

    /**
     * This is a method that must be called by the activity whenever any root layout of the activity containing this
     * fragment is compressed.
     */
    public void onRootLayoutCompressed() {
        // This also closes the file picker and focuses the field.
        showCommentButtons();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(COMMENT_TEXT_KEY, mCommentText.getText().toString());
        outState.putInt(COMMENT_TEXT_OLD_LINE_COUNT, mCommentTextOldLineCount);
        outState.putString(TEMPORARY_FILE_PATH_KEY, mFileAdderViewer.getTemporaryFilePath());
        outState.putParcelableArrayList(UPLOADING_FILES_AND_IMAGES_ARRAY_KEY,
                mFileAdderViewer.getUploadingFilesAndImages());
        outState.putParcelableArrayList(PENDING_ACTIVITY_RESULT_KEYS, mPendingActivityResults);
        // Only the VISIBLE state counts as open. INVISIBLE and GONE both restore as closed.
        outState.putBoolean(FILE_PICKER_VISIBLE, mFilesContainer.getVisibility() == View.VISIBLE);
        outState.putBoolean(SET_HIDE_KEYBOARD_ON_COMMENT_ADD, setHideKeyboardOnCommentAdd);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void refreshEverything() {
        // Clearing the text fires afterTextChanged, which disables the send button.
        mCommentText.setText("");
        mFileAdderViewer.clearView();
        super.refreshEverything();
    }

    /**
     * Takes effect at the next send.
     */
    public void setHideKeyboardOnCommentAdd(boolean b) {
        setHideKeyboardOnCommentAdd = b;
    }

	/**
	 * Must be called before onActivityCreated for the hint and mentions setup to follow it.
	 */
	public void setIsConversation(boolean b) {
		this.mIsConversation  = b;
	}
    
    public void setUploadedFilesAndImages(ArrayList<UploadingFile> uploadingFiles) {
        mFileAdderViewer.setUploadedFilesAndImages(uploadingFiles);
    }

    /**
     * When the flag is set this call only consumes it. Otherwise it restores the full padding,
     * hides the cursor and hides the clip, the send button and its separator. The visibility
     * checks skip redundant changes.
     */
    private void hideCommentButtons() {
        if (mDoPreventHideButtons) {
            mDoPreventHideButtons = false;
        } else {

            // Hide the buttons
            mCommentText.setPadding(mCommentPadding[0], mCommentPadding[1], mCommentPadding[2], mCommentPadding[3]);
            mCommentText.setCursorVisible(false);
            if (mShowFileContainer.getVisibility() != View.GONE) {
                mShowFileContainer.setVisibility(View.GONE);
            }

            if (mAddCommentButton.getVisibility() != View.GONE) {
                mAddCommentButton.setVisibility(View.GONE);
                mAddCommentSeparator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Mirrors hideCommentButtons: it closes the picker, shows the cursor, focuses the field and
     * drops the left padding when the clip button reappears.
     */
    private void showCommentButtons() {
        hideFilePicker();
        // Restore view
        mCommentText.setCursorVisible(true);
        mCommentText.requestFocus();
        if (mShowFileContainer.getVisibility() != View.VISIBLE) {
            mShowFileContainer.setVisibility(View.VISIBLE);
            mCommentText.setPadding(0, mCommentPadding[1], mCommentPadding[2], mCommentPadding[3]);
        }
        if (mAddCommentButton.getVisibility() != View.VISIBLE) {
            mAddCommentSeparator.setVisibility(View.VISIBLE);
            mAddCommentButton.setVisibility(View.VISIBLE);
        }
    }

    private void hideFilePicker() {
        if (mFilesContainer.getVisibility() != View.GONE) {
            mFilesContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the Android soft keyboard.
     */
    private boolean hideSoftKeyboard() {
        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly on screen. The return is
        // true only when the keyboard was actually hidden.
        return keyboard.hideSoftInputFromWindow(mCommentText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Indicates whether the file picker is being displayed.
     * 
     * @return true if the file picker is being displayed.
     */
    public boolean isFilesContainerVisible() {
        boolean visible = mFilesContainer.getVisibility() == View.VISIBLE;
        return visible;
    }

    private void launchFilePicker() {
        // The viewer starts the picker with request code 0, and the result returns through
        // onActivityResult.
        mFileAdderViewer.launchFilePicker(this, 0);
    }

    /**
     * Asks whether to add people to the workspace named by mSpaceName. Accepting resends the text
     * and files still in the field, with acceptedWarning true. Declining does nothing and keeps
     * the draft.
     */
    private void showConfirmDialogDelete() {
        String titleText = getString(R.string.add_to_workspace);
        String bodyText = getString(R.string.not_space_member_add_them, mSpaceName);
        String acceptText = getString(R.string.add);
        String declineText = getString(R.string.cancel);

        FragmentManager fm = getFragmentManager();
        ConfirmDialogFragment delete = DialogFragmentFactory.instantiateConfirm(titleText, bodyText, acceptText, declineText,
                new OnConfirmDialogListener() {

                    @Override
                    public void onDeclineConfirmDialog() {
                    }

                    @Override
                    public void onAcceptConfirmDialog() {

                        String text = ((MentionAutoCompleteTextView)mCommentText).getTextWithMentions().toString();

                        List<Integer> uploadedFileIds = mFileAdderViewer.getUploadedFileIds();

                        uploadComment(text, uploadedFileIds, true);

                    }
                });

        delete.show(fm, "deleteConfirmDialog");

    }

    private void showFilePicker() {
        if (mFilesContainer.getVisibility() != View.VISIBLE) {
            mFilesContainer.setVisibility(View.VISIBLE);
            // The cursor is hidden while the picker is open.
            mCommentText.setCursorVisible(false);
        }
    }

    /**
     * Accepting discards the draft: an open picker is closed, refreshEverything clears text and
     * files, and onFinishRequest gets true only when the picker had been open. Declining keeps
     * everything.
     */
    private void showLeaveConfirmDialog() {
        String titleText = getString(R.string.abandon_item_title);
        String bodyText = getString(R.string.abandon_chat_message);
        String acceptText = getString(R.string.abandon_accept);
        String declineText = getString(R.string.abandon_decline);

        FragmentManager fm = getFragmentManager();
        ConfirmDialogFragment delete = DialogFragmentFactory.instantiateConfirm(titleText, bodyText, acceptText, declineText,
                new OnConfirmDialogListener() {

                    @Override
                    public void onDeclineConfirmDialog() {
                    }

                    @Override
                    public void onAcceptConfirmDialog() {
                        boolean hideKeyboard = false;
                        // Hide the file picker if it is visible instead of returning to prev fragment
                        if (isFilesContainerVisible()) {
                            hideFilePicker();
                            hideCommentButtons();
                            hideKeyboard = true;
                        }
                        refreshEverything();
                        mCommentAddListener.onFinishRequest(hideKeyboard);
                    }
                });

        delete.show(fm, "backConfirmDialog");

    }

    private void uploadComment(String text, List<Integer> uploadedFileIds, boolean acceptedWarning) {
        // Null or empty text sends nothing, so files with no text are not sent.
        if (text != null && text.length() > 0) {

            // Disable the send button
            mAddCommentButton.setEnabled(false);

            // Upload comment
            final Comments comment = new Comments();
            comment.addCommentData(text, uploadedFileIds);
            // The Handler is created on the calling thread, and the receiver's callbacks run
            // through it. CommentsHandler receives the same refType and refId.
            startAPIService(mApi.addComment(comment.getComment(), refType, refId, acceptedWarning,
                    new DataReceiver(new Handler(), new CommentsHandler(refType, refId), getActivity()) {

                        @Override
                        public void onChildPostExecute(JsonNode result) {
                            // The host is told only through this callback. Replies never call
                            // onCommentAdded.
                            if (mCommentAddListener != null) {
                                mCommentAddListener.onCommentAdded();
                            }
                        }

                        @Override
                        public boolean onFailure(boolean expired, JsonNode result) {
                            boolean handled = false;

                            // Check if space member restriction is in play; if so, ask to warn user.
                            if (result != null && result.has("error")) {
                                if (result.get("error").asText().equals("alert.no_access.invite")) {
                                    JsonNode parameters = result.get("error_parameters");
                                    mSpaceName = parameters.get("space_name").asText();
                                    showConfirmDialogDelete();
                                    handled = true;
                                }
                            }

                            return handled;
                        }

                        @Override
                        public void onServerResponse(int statusCode, String resultJson) {
                            // Only 2xx responses record the event, clear mentions and clear the
                            // draft. Other codes keep the draft.
                            if (statusCode >= 200 && statusCode < 300) {
                                PodioApplication.trackEvent("create.create", "create",
                                        "podio.type", "comment");
                                
                                ((MentionAutoCompleteTextView)mCommentText).clearMentions();
                                
                                refreshEverything();
                            }
                        }
                    }));
        }
    }

    /**
     * Sends a reply to the conversation whose id is refId, passed as a string. Failures always
     * return false.
     */
    private void uploadConversationEvent(String text, List<Integer> uploadedFileIds) {

		if (text != null && text.length() > 0) {

			// Disable the send button
			mAddCommentButton.setEnabled(false);

			final ConversationEventMessage message = new ConversationEventMessage();
			message.addMessageData(text, uploadedFileIds);
			startAPIService(mApi.replyConversation(Integer.toString(refId), message.getMessage(),
					new LiveDataReceiver(new Handler(), getActivity()) {

						@Override
						public boolean onFailure(boolean expired, JsonNode result) {
							return false;
						}

						@Override
						public void onChildPostExecute(JsonNode result) {

						}

						@Override
						public void onServerResponse(int statusCode, String resultJson) {
							// Only 2xx responses record the event.
							if (statusCode >= 200 && statusCode < 300) {
								PodioApplication.trackEvent("create.create", "create",
										"podio.type", "message_reply");
							}

							// Any status below 400 clears the draft, so a 304 clears it without
							// recording the event. 4xx and 5xx keep it.
							if (statusCode < 400) {
								refreshEverything();
							}

						}
					}));
		}
	}

    /**
     * The host receives onCommentAddClick at each send and onFileAddClick when the clip is tapped.
     * onCommentAdded follows a successful comment add. onFinishRequest comes when leaving: true
     * after onLeaveActivity closes the picker, and from the discard dialog, true only if the
     * picker was open.
     */
    public interface OnCommentAddListener {
        public void onCommentAdded();

        public void onCommentAddClick();

        public void onFileAddClick();

        public void onFinishRequest(boolean nakedBackPress);
    }

}
