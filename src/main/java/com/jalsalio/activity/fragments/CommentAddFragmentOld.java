/*
 * Posts either a comment on a referenced object or a reply to a conversation, from a text field
 * with file attachments. The host activity must implement OnCommentAddListenerOld. setReference
 * must be called before sending, and setIsConversation before onActivityCreated, which uses the
 * flag to choose between a reply hint and the mentions adapter. A click on the add button reads
 * the text (with mentions included outside conversations), collapses the input UI and starts
 * uploadComment or uploadConversationEvent, whose receiver clears the form through
 * refreshEverything when the response code shows success. Text, line count, attachment state and
 * queued activity results are saved in onSaveInstanceState and restored in onActivityCreated.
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.jalsalio.R;
import com.jalsalio.activity.adapters.MentionsPickerAdapter;
import com.jalsalio.activity.adapters.filters.MentionsFilter;
import com.jalsalio.activity.fragments.dialogs.ConfirmDialogFragment;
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

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;

/**
 * Acts as its own text watcher, click listener, focus listener and file-count callback, so each
 * handler tells its sources apart by comparing view references.
 */
public class CommentAddFragmentOld extends PodioFragment implements TextWatcher, View.OnClickListener, FileAdderViewer.OnFileAdderInfoCallback, View.OnFocusChangeListener {
	/**
	 * The host activity must implement this, which onAttach enforces. onCommentAddClick fires
	 * before an upload starts and onFileAddClick when the clip button opens the picker.
	 * onFinishRequest fires on leaving, with true when the file picker was open and has been
	 * closed.
	 */
	public interface OnCommentAddListenerOld {
		void onCommentAddClick();

		void onFileAddClick();

		void onFinishRequest(boolean reset);
	}

	/**
	 * Optional listener set through setCommentChangeListener. onTextChanged receives the untrimmed
	 * length after each edit. onCommentAdded is called only after a comment is posted, never after
	 * a conversation reply.
	 */
	public interface OnCommentChangeListenerOld {
		void onCommentAdded();

		void onTextChanged(int textLength);
	}

	/**
	 * Keys under which onSaveInstanceState writes state that onActivityCreated reads back, so the
	 * two sides must use the same constants.
	 */
	private static final String COMMENT_TEXT_KEY = "comment_text_key";

	private static final String COMMENT_TEXT_OLD_LINE_COUNT = "comment_text_old_line_count_key";

	private static final String TEMPORARY_FILE_PATH_KEY = "temporary_file_path_key";

	private static final String UPLOADING_FILES_AND_IMAGES_ARRAY_KEY = "uploading_files_and_images_array_key";

	private static final String FILE_PICKER_VISIBLE = "file_picker_visible";

	private static final String SET_HIDE_KEYBOARD_ON_COMMENT_ADD = "set_hilde_keyboard_on_comment_add";

	private static final String PENDING_ACTIVITY_RESULT_KEYS = "pending_activity_result_keys";

	private ImageButton mAddCommentButton;
	private EditText mCommentText;
	/**
	 * Last line count seen by afterTextChanged, so a relayout is requested only when the wrapped
	 * line count changes; it starts at 1.
	 */
	private int mCommentTextOldLineCount;
	/**
	 * Original left, top, right and bottom padding of the text field, captured in
	 * onActivityCreated; showCommentButtons zeroes the left value and hideCommentButtons restores
	 * all four.
	 */
	private int[] mCommentPadding;
	private ImageButton mShowFileContainer;
	private ImageView mAddFileButton;
	private FileAdderViewer mFileAdderViewer;
	private View mFileAddHint;

	private int mRefId;
	private String mRefType;
	private String mSpaceName;
	private API mApi;

	private OnCommentAddListenerOld mCommentAddListener;
	private OnCommentChangeListenerOld mCommentChangeListener;
	private View mAddCommentSeparator;
	private View mFilesContainer;

	/**
	 * Set from hideSoftKeyboard's result when the clip button is clicked; the next
	 * hideCommentButtons call consumes it and returns early, so exactly one collapse is skipped.
	 */
	private boolean mDoPreventHideButtons;

	/**
	 * When true, the default, posting also closes the keyboard and collapses the buttons; the
	 * value survives state save and restore.
	 */
	private boolean setHideKeyboardOnCommentAdd = true;

	private MentionsPickerAdapter mMentionsAdapter;

	private MentionsFilter mMentionsFilter;
	/**
	 * Activity results that arrived while mFileAdderViewer was null. The list is created in
	 * onCreate, saved with the instance state and replayed into the viewer after a restore.
	 */
	private ArrayList<PendingActivityResult> mPendingActivityResults;

	/**
	 * Selects the conversation path: raw text instead of mentions, a reply hint, and
	 * uploadConversationEvent instead of uploadComment.
	 */
	private boolean mIsConversation;

	public CommentAddFragmentOld() {
		// Four zeros until onActivityCreated reads the field's real padding.
		mCommentPadding = new int[] { 0, 0, 0, 0 };
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The send button is enabled only for non-blank text; three spaces, for example, trim to
		// length 0 and leave it disabled.
		String str = mCommentText.getText().toString();
		if (str != null) {
			str = str.trim();
		} else {
			str = "";
		}
		mAddCommentButton.setEnabled(str.length() > 0);

		// Relayout happens only when the line count changes, for example when wrapping from 1 to 2
		// lines, so the field can grow without a layout pass on every keystroke.
		if (mCommentText.getLineCount() != mCommentTextOldLineCount) {
			mCommentText.requestLayout();
			mCommentTextOldLineCount = mCommentText.getLineCount();
		}

		// Reports the untrimmed length, so whitespace-only text still gives a nonzero value.
		if (mCommentChangeListener != null)
			mCommentChangeListener.onTextChanged(mCommentText.length());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Prevents the corresponding MentionAutoCompleteTextView to perform mention
	 * "autocomplete" functionality.
	 */
	public void disableMentions() {
		((MentionAutoCompleteTextView) mCommentText).setAdapter(null);
	}

	/**
	 * Enables mention "autocomplete" functionality on the corresponding
	 * MentionAutoCompleteTextView
	 */
	public void enableMentions() {
		// Each call builds a new filter and adapter that replace any set before; mCommentText must
		// already be inflated.
		mMentionsFilter = new MentionsFilter(getActivity());
		mMentionsAdapter = new MentionsPickerAdapter(getActivity(),
				mMentionsFilter);
		((MentionAutoCompleteTextView) mCommentText)
				.setAdapter(mMentionsAdapter);
	}

	/**
	 * @return The length of the comment text
	 */
	public int getTextLength() {
		return mCommentText.length();
	}

	/**
	 * @return A list containing the Ids of the files which have been uploaded
	 */
	public List<Integer> getUploadedFileIds() {
		return mFileAdderViewer.getUploadedFileIds();
	}
	
	/**
	 * Hide the buttons which are present when a comment is added
	 */
	private void hideCommentButtons() {
		// The one-shot flag from the clip button click is consumed here, so only the first
		// collapse after that click is skipped.
		if (mDoPreventHideButtons) {
			mDoPreventHideButtons = false;
			return;
		}
		
		// Restores the padding captured in onActivityCreated, undoing the zero left padding set by
		// showCommentButtons.
		mCommentText.setPadding(mCommentPadding[0], mCommentPadding[1], mCommentPadding[2], mCommentPadding[3]);
		mCommentText.setCursorVisible(false);

		if (mShowFileContainer.getVisibility() != View.GONE) {
			mShowFileContainer.setVisibility(View.GONE);
		}

		// The separator is hidden together with the button, and both are touched only when the
		// button is not already gone.
		if (mAddCommentButton.getVisibility() != View.GONE) {
			mAddCommentButton.setVisibility(View.GONE);
			mAddCommentSeparator.setVisibility(View.GONE);
		}

	}

	/**
	 * Hide the view containing the file picker button
	 */
	private void hideFilePicker() {
		if (mFilesContainer.getVisibility() != View.GONE) {
			mFilesContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the input keyboard
	 * 
	 * @return true if the keyboard was hidden
	 */
	private boolean hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves a keyboard shown with SHOW_FORCED in place; onClick stores the
		// returned flag in mDoPreventHideButtons.
		return imm.hideSoftInputFromWindow(mCommentText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * @return Whether the file add container is visible or not
	 */
	public boolean isFilesContainerVisible() {
		// Only VISIBLE counts; INVISIBLE and GONE both return false.
		return mFilesContainer.getVisibility() == View.VISIBLE;
	}

	/**
	 * Send an action intent that will launch an action chooser in order to add
	 * a file
	 */
	private void launchFilePicker() {
		mFileAdderViewer.launchFilePicker(this, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * androidx.fragment.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// An empty field has one line; the saved state below may overwrite this.
		mCommentTextOldLineCount = 1;
		// Padding is captured before anything can call showCommentButtons, including the restore
		// block below, because that method changes the left padding.
		mCommentPadding[0] = mCommentText.getPaddingLeft();
		mCommentPadding[1] = mCommentText.getPaddingTop();
		mCommentPadding[2] = mCommentText.getPaddingRight();
		mCommentPadding[3] = mCommentText.getPaddingBottom();

		// Listeners are wired once the views exist; mAddFileButton already received its listener
		// in onCreateView.
		mCommentText.addTextChangedListener(this);
		mCommentText.setOnFocusChangeListener(this);
		mAddCommentButton.setOnClickListener(this);
		mShowFileContainer.setOnClickListener(this);
		mFileAddHint.setOnClickListener(this);
		mFilesContainer.setOnClickListener(this);
		mFileAdderViewer.setFileAdderInfoCallback(this);

		// Reads the flag from setIsConversation, so that call must come before this point.
		if (mIsConversation) {
			((EditText) mCommentText).setHint(R.string.message_write_reply);
		} else {
			// adding mentions support
			mMentionsFilter = new MentionsFilter(getActivity());
			mMentionsAdapter = new MentionsPickerAdapter(getActivity(),
					mMentionsFilter);

			((MentionAutoCompleteTextView) mCommentText).setAdapter(mMentionsAdapter);
		}
		
		// The order matters. The text is restored first, which fires afterTextChanged and updates
		// the button. The viewer state follows, and queued results are replayed last into the
		// restored viewer.
		if (savedInstanceState != null) {
			mCommentText.setText(savedInstanceState.getString(COMMENT_TEXT_KEY));
			mCommentTextOldLineCount = savedInstanceState.getInt(COMMENT_TEXT_OLD_LINE_COUNT);
			setHideKeyboardOnCommentAdd = savedInstanceState.getBoolean(SET_HIDE_KEYBOARD_ON_COMMENT_ADD, true);
			String temporaryFilePath = savedInstanceState.getString(TEMPORARY_FILE_PATH_KEY);
			ArrayList<UploadingFile> uploadingFilesAndImages = savedInstanceState.getParcelableArrayList(UPLOADING_FILES_AND_IMAGES_ARRAY_KEY);
			
			mFileAdderViewer.restoreView(temporaryFilePath, uploadingFilesAndImages);
			// Results that arrived before the viewer existed are fed to it now, then the list is
			// emptied so they are not replayed again.
			if (savedInstanceState.containsKey(PENDING_ACTIVITY_RESULT_KEYS)) {
				mPendingActivityResults = savedInstanceState.getParcelableArrayList(PENDING_ACTIVITY_RESULT_KEYS);
				for (PendingActivityResult pendingActivityResult : mPendingActivityResults) {
					mFileAdderViewer.onActivityResult(pendingActivityResult.requestCode, 
							pendingActivityResult.resultCode,
							pendingActivityResult.data);
				}
				mPendingActivityResults.clear();
			}
			
			// Reopens a picker that was open when the state was saved; showCommentButtons hides
			// the picker itself, so showFilePicker must follow it.
			if (savedInstanceState.getBoolean(FILE_PICKER_VISIBLE, false)) {
				showCommentButtons();
				showFilePicker();
			}
		}
		
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to the viewer when it exists; otherwise the result is queued so
		// onSaveInstanceState can save it and a later onActivityCreated can replay it.
		if (mFileAdderViewer != null) {
			mFileAdderViewer.onActivityResult(requestCode, resultCode, data);
		} else {
			mPendingActivityResults.add(new PendingActivityResult(0, requestCode, resultCode, data));
		}
    }

	@Override
	public boolean onAlertInfo(String serverMessage) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see androidx.fragment.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails with IllegalArgumentException when the activity lacks the interface, because
		// onClick and onLeaveActivity call mCommentAddListener without null checks.
		try {
			mCommentAddListener = (OnCommentAddListenerOld) activity;
		} catch (ClassCastException e) {
			throw new IllegalArgumentException(activity.getClass().getName()
					+ " doesn't implement "
					+ OnCommentAddListenerOld.class.getName(), e);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == mAddCommentButton) {
			// The file ids and text are captured before the UI collapses, so the values sent are
			// the ones shown at the moment of the click.
			List<Integer> uploadedFileIds = mFileAdderViewer.getUploadedFileIds();
			String commentText = null;
			
			// getTextWithMentions gives the text to send with its mentions included; conversation
			// replies send the field's raw text.
			if (!mIsConversation) {
				// need to parse the text of the CommentText component in case of "mentions" enabled
				commentText = ((MentionAutoCompleteTextView) mCommentText).getTextWithMentions().toString();
			} else {
				commentText = mCommentText.getText().toString();
			}
			
			// Closing the keyboard and collapsing the buttons depend on the setting, but the
			// picker is hidden and the hint shown again in either case.
			if (setHideKeyboardOnCommentAdd) {
				hideSoftKeyboard();
				hideCommentButtons();
			}
			hideFilePicker();
			mCommentAddListener.onCommentAddClick();
			mFileAddHint.setVisibility(View.VISIBLE);
			
			// Both upload methods return early on empty text, so nothing is sent for attachments
			// without text.
			if (mIsConversation) {
				uploadConversationEvent(commentText, uploadedFileIds);
			} else {
				uploadComment(commentText, uploadedFileIds, false);
			}
			
		} else if (view == mShowFileContainer) {
			mCommentAddListener.onFileAddClick();
			// If the keyboard really closed, the next hideCommentButtons call is skipped and the
			// buttons stay next to the opened picker.
			mDoPreventHideButtons = hideSoftKeyboard();
			showFilePicker();
		} else if (view == mAddFileButton
				|| view == mFileAddHint) {
			launchFilePicker();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see androidx.fragment.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The pending list is created here, before any views exist, so onActivityResult can queue
		// results from the start.
		mApi = PodioApplication.getAPI();
		mPendingActivityResults = new ArrayList<PendingActivityResult>();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * androidx.fragment.app.Fragment#onCreateView(android.view.LayoutInflater
	 * , android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching to the container; the add button starts disabled until
		// afterTextChanged sees non-blank text.
		View rootView = inflater.inflate(R.layout.fra_comment_add, container,
				false);

		mFileAddHint = rootView.findViewById(R.id.file_add_hint);
		// Stored as EditText but must be a MentionAutoCompleteTextView, because several methods
		// cast it back to that type.
		mCommentText = (MentionAutoCompleteTextView) rootView
				.findViewById(R.id.comment_text);
		mAddCommentSeparator = rootView
				.findViewById(R.id.separator_add_message);
		mAddCommentButton = (ImageButton) rootView
				.findViewById(R.id.add_comment_button);
		mAddCommentButton.setEnabled(false);

		mShowFileContainer = (ImageButton) rootView
				.findViewById(R.id.show_file_container);
		mAddFileButton = (ImageView) rootView.findViewById(R.id.button_add_file);

		mAddFileButton.setOnClickListener(this);

		mFileAdderViewer = (FileAdderViewer) rootView
				.findViewById(R.id.file_adder_viewer);
		mFilesContainer = rootView.findViewById(R.id.files_container);

		return rootView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.jalsalio.widget.FileAdderViewer.OnFileAdderInfoCallback#onFileCountChanged
	 * (int)
	 */
	@Override
	public void onFileCountChanged(int fileCount) {
		// With 2 files the hint becomes INVISIBLE and the icon clip_green; with 0 files the hint
		// is VISIBLE and the icon clip_grey. INVISIBLE keeps the hint's space in the layout.
		boolean hasFiles = fileCount > 0;
		mFileAddHint.setVisibility(hasFiles ? View.INVISIBLE : View.VISIBLE);
		mShowFileContainer
				.setImageResource(hasFiles ? R.drawable.clip_green
						: R.drawable.clip_grey);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.View.OnFocusChangeListener#onFocusChange(android.view.View,
	 * boolean)
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (!hasFocus) {
			// The keyboard is closed whenever the text field loses focus, using flags 0.
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mCommentText.getWindowToken(), 0);
		}
	}

	/**
	 * Implement functionalities when the activity quits
	 * 
	 * @return true if the leave request was handled by this fragment
	 */
	public boolean onLeaveActivity() {
		// There are three cases. An open picker is closed and onFinishRequest(true) is reported.
		// Non-blank text or uploaded files bring up the abandon dialog. Otherwise the method
		// returns false and the caller leaves normally.
		boolean actionTaken;
		if (isFilesContainerVisible()) {
			hideFilePicker();
			hideCommentButtons();
			mCommentAddListener.onFinishRequest(true);
			return true;
		} else if (mCommentText.getText().toString().trim().length() > 0
				|| mFileAdderViewer.getUploadedFileIds().size() > 0) {
			showLeaveConfirmDialog();
			actionTaken = true;
		} else {
			actionTaken = false;
		}

		return actionTaken;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see androidx.fragment.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The cursor stays hidden until showCommentButtons makes it visible.
		mCommentText.setCursorVisible(false);
	}

	/**
	 * To be called when the root layout gets compressed; shows the comment buttons
	 */
	public void onRootLayoutCompressed() {
		showCommentButtons();
	}

	/**
	 * To be called when the root layout gets expanded; hides the comment buttons
	 */
	public void onRootLayoutExpanded() {
		hideCommentButtons();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * androidx.fragment.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Each key here matches one read in onActivityCreated; the picker flag records true only
		// for VISIBLE.
		outState.putString(COMMENT_TEXT_KEY, mCommentText.getText().toString());
		outState.putInt(COMMENT_TEXT_OLD_LINE_COUNT, mCommentTextOldLineCount);
		outState.putString(TEMPORARY_FILE_PATH_KEY,
				mFileAdderViewer.getTemporaryFilePath());
		outState.putParcelableArrayList(
				UPLOADING_FILES_AND_IMAGES_ARRAY_KEY,
				mFileAdderViewer.getUploadingFilesAndImages());
		// Queued results are saved as well, so a restart before replay does not lose them.
		outState.putParcelableArrayList(PENDING_ACTIVITY_RESULT_KEYS, mPendingActivityResults);
		
		outState.putBoolean(FILE_PICKER_VISIBLE, mFilesContainer.getVisibility() == View.VISIBLE);
		outState.putBoolean(SET_HIDE_KEYBOARD_ON_COMMENT_ADD, setHideKeyboardOnCommentAdd);
		super.onSaveInstanceState(outState);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int,
	 * int)
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jalsalio.activity.fragments.PodioFragment#refreshEverything()
	 */
	@Override
	public void refreshEverything() {
		// Clearing the text fires afterTextChanged, which disables the send button; the file
		// viewer is emptied as well.
		mCommentText.setText("");
		mFileAdderViewer.clearView();
		super.refreshEverything();
	}

	/**
	 * Set the comment change listener
	 * 
	 * @param commentListener
	 */
	public void setCommentChangeListener(
			OnCommentChangeListenerOld commentListener) {
		mCommentChangeListener = commentListener;
	}

	/**
	 * Decides whether to also hide the keyboard on comment add click
	 * @param valueToSet
	 */
	public void setHideKeyboardOnCommentAdd(boolean valueToSet) {
		this.setHideKeyboardOnCommentAdd = valueToSet;
	}
	
	/**
	 * Defines wether the associated context is a conversation or not. If it is a conversation, 
	 * it is assumed that various behaviors are different from a normal CommentAddFragment
	 * 
	 * @param isMessage
	 */
	public void setIsConversation(boolean isMessage) {
		// onActivityCreated reads this once for setup, and onClick reads it again each time text
		// is sent.
		this.mIsConversation = isMessage;
	}

	/**
	 * Set the reference point to Comment upon
	 * 
	 * @param refType
	 *            The reference type
	 * @param refId
	 *            The reference Id
	 */
	public void setReference(String refType, int refId) {
		// Both upload paths use these values; the conversation path sends only mRefId, as a
		// string.
		this.mRefType = refType;
		this.mRefId = refId;
	}

	public void setUploadedFilesAndImages(
			ArrayList<UploadingFile> uploadedFilesAndImages) {
		mFileAdderViewer.setUploadedFilesAndImages(uploadedFilesAndImages);
	}

	/**
	 * Show the buttons which are present when a comment is added
	 */
	private void showCommentButtons() {
		// Closes the picker first, so a caller that wants the picker open must call showFilePicker
		// afterwards.
		hideFilePicker();

		mCommentText.setCursorVisible(true);
		mCommentText.requestFocus();
		if (mShowFileContainer.getVisibility() != View.VISIBLE) {
			mShowFileContainer.setVisibility(View.VISIBLE);
			
			// The left padding drops to 0 only on the change to visible; the other three captured
			// values are kept.
			mCommentText.setPadding(0, mCommentPadding[1], mCommentPadding[2], mCommentPadding[3]);
		}

		if (mAddCommentButton.getVisibility() != View.VISIBLE) {
			mAddCommentSeparator.setVisibility(View.VISIBLE);
			mAddCommentButton.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Show the recommendation to add the Podio user to the workspace
	 */
	private void showConfirmDialogDelete() {
		// mSpaceName must already be set, from the failure data in uploadComment, because it fills
		// the message.
		String title = getString(R.string.add_to_workspace);
		String message = getString(R.string.not_space_member_add_them, mSpaceName);
		String acceptText = getString(R.string.add);
		String declineText = getString(R.string.cancel);
		
		String tag = "deleteConfirmDialog";
		FragmentManager fragmentManager = getFragmentManager();

		ConfirmDialogFragment confirmDialogFragment = DialogFragmentFactory
				.instantiateConfirm(title, message, acceptText, declineText,
						new ConfirmDialogFragment.OnConfirmDialogListener() {
							@Override
							public void onAcceptConfirmDialog() {
								// Re-reads the current text and file ids and sends the comment
								// again with the invite flag set to true.
								String commentText = ((MentionAutoCompleteTextView) mCommentText).getTextWithMentions().toString();
								List<Integer> uploadedFileIds = mFileAdderViewer.getUploadedFileIds();
								uploadComment(commentText, uploadedFileIds, true);
							}

							@Override
							public void onDeclineConfirmDialog() {
							}
						});
		confirmDialogFragment.show(fragmentManager, tag);
	}

	/**
	 * Show the view containing the file picker button
	 */
	private void showFilePicker() {
		if (mFilesContainer.getVisibility() != View.VISIBLE) {
			mFilesContainer.setVisibility(View.VISIBLE);
			// The cursor is hidden while the picker is shown.
			mCommentText.setCursorVisible(false);
		}
	}

	/**
	 * Show confirm dialog when the user wants to leave this page while having
	 * written content
	 */
	private void showLeaveConfirmDialog() {
		String title = getString(R.string.abandon_item_title);
		String message = getString(R.string.abandon_chat_message);
		String acceptText = getString(R.string.abandon_accept);
		String declineText = getString(R.string.abandon_decline);
		
		String tag = "backConfirmDialog";

		FragmentManager fragmentManager = getFragmentManager();
		ConfirmDialogFragment confirmDialogFragment = DialogFragmentFactory
				.instantiateConfirm(title, message, acceptText, declineText,
						new ConfirmDialogFragment.OnConfirmDialogListener() {
							@Override
							public void onAcceptConfirmDialog() {
								// Records whether the picker was open, so the host learns whether
								// this reset also closed it.
								boolean filePickerVisible = false;
								if (isFilesContainerVisible()) {
									hideFilePicker();
									hideCommentButtons();
									filePickerVisible = true;
								}
								// Text and attachments are dropped before the host is told to
								// finish.
								refreshEverything();
								mCommentAddListener.onFinishRequest(filePickerVisible);
							}

							@Override
							public void onDeclineConfirmDialog() {
							}
						});
		confirmDialogFragment.show(fragmentManager, tag);

	}

	/**
	 * Upload the comment with API call
	 * 
	 * @param commentText
	 *            The text written as a comment
	 * @param uploadedFileIds
	 *            Ids of files which have been uploaded and linked to the
	 *            comment
	 * @param IsInvite
	 *            inviting should be always true if it is not the first time
	 *            that the post is tried. Otherwise the first time it may be
	 *            true or false depending if the PodioUser wants to add the
	 *            Podio contact by default or not
	 */
	private void uploadComment(String commentText,
			List<Integer> uploadedFileIds, boolean IsInvite) {
		// Rejects null or empty text; whitespace-only text still passes this check.
		if (commentText == null
				|| !(commentText.length() > 0)) {
			return;
		}

		// Disabled to block a second send while the request runs; the next edit runs
		// afterTextChanged, which sets it again.
		mAddCommentButton.setEnabled(false);
		Comments comment = new Comments();
		comment.addCommentData(commentText, uploadedFileIds);

		// new Handler() binds the receiver's callbacks to the looper of the thread that calls this
		// method.
		startAPIService(mApi
				.addComment(
						comment.getComment(),
						mRefType,
						mRefId,
						IsInvite,				
						new DataReceiver(new Handler(),
								new CommentsHandler(mRefType, mRefId), getActivity()) {
							@Override
							public void onServerResponse(int code, String msg) {
								// Only 2xx codes, for example 201, clear mentions and reset the
								// form; any other code leaves the text in place.
								if (code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_MULT_CHOICE) {
									PodioApplication
											.trackEvent(
													"create.create", 
													"create", 
													"podio.type", "comment");
									((MentionAutoCompleteTextView) mCommentText).clearMentions();
									refreshEverything();									
								}
							}

							@Override
							public void onChildPostExecute(
									JsonNode data) {
								// Only comment posts reach this callback; CommentsFragmentOld, for
								// one, responds by scrolling its list to the bottom.
								if (mCommentChangeListener != null)
									mCommentChangeListener.onCommentAdded();
							}

							@Override
							public boolean onFailure(boolean requestSuccessful,
										JsonNode data) {
								// For the error alert.no_access.invite, the space_name from
								// error_parameters goes into the invite dialog, and returning true
								// marks the failure as handled.
								if (data != null && data.has("error") && data.get("error").asText().equals("alert.no_access.invite")) {
									// user needs to be invited to the space first
									data = data.get("error_parameters");
									mSpaceName = data.get("space_name")
											.asText();
									CommentAddFragmentOld.this.showConfirmDialogDelete();
									return true;
								} 
								return false;
							}
						}));
	}
	
	/**
	 * Upload the conversation reply with API call
	 * 
	 * @param conversationEventMessage
	 *            The text written as a comment.
	 * @param uploadedFileIds
	 *            Ids of files which have been uploaded and linked to the
	 *            comment.
	 */
	private void uploadConversationEvent(String conversationEventMessage,
			List<Integer> uploadedFileIds) {
		// The same empty-text check as in uploadComment.
		if (conversationEventMessage == null
				|| !(conversationEventMessage.length() > 0)) {
			return;
		}

		mAddCommentButton.setEnabled(false);
		ConversationEventMessage comment = new ConversationEventMessage();
		comment.addMessageData(conversationEventMessage, uploadedFileIds);

		startAPIService(mApi
				.replyConversation(
						Integer.toString(mRefId),
						comment.getMessage(),
						new LiveDataReceiver(new Handler(), getActivity()) {
							@Override
							public void onServerResponse(int code, String msg) {
								// Tracking requires a 2xx code, but the form resets for any code
								// below 400, so a 3xx code such as 304 clears it without tracking.
								if (code >= HttpURLConnection.HTTP_OK
										&& code < HttpURLConnection.HTTP_MULT_CHOICE) {
									PodioApplication
											.trackEvent(
													"create.create",
													"create",
													"podio.type",
													"message_reply");
								}

								if (code < HttpURLConnection.HTTP_BAD_REQUEST) {
									refreshEverything();
								}
							}

							@Override
							public boolean onFailure(boolean requestSuccessful,
									JsonNode data) {
								// Returning false leaves every failure unhandled here.
								return false;
							}

							@Override
							public void onChildPostExecute(JsonNode data) {
									
							}
						}));
	}

}
