/*
 * Runs the status composer screen: a mention-aware text field, file attachments, a workspace
 * picker and a post menu action, all driven by a StatusAddViewModel taken from getStore() when one
 * is stored there. The view model sends Event2 values to onDataChanged between onResume (listener
 * added) and onPause (listener removed). The fragment reacts by finishing, showing the invite
 * dialog, updating the workspace label or refreshing the menu. Leaving with unsaved changes goes
 * through an abandon dialog, whose accept path finishes the activity either with RESULT_OK or
 * after opening the destination intent the view model builds.
 */
package com.jalsalio.mvvm.statusAdd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.jalsalio.R;
import com.jalsalio.activity.ToolbarActivity;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.activity.fragments.BaseFragment;
import com.jalsalio.activity.fragments.dialogs.AlertDialogFragment;
import com.jalsalio.activity.fragments.dialogs.DialogFactory;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.DataListener;
import com.jalsalio.mvvm.Event2;
import com.jalsalio.mvvm.files.FilesAdderView;
import com.jalsalio.mvvm.mentions.MentionAutoCompleteTextView;
import com.jalsalio.utils.AppUtils;

public class StatusAddFragment extends BaseFragment implements DataListener<Event2>, View.OnClickListener, MentionAutoCompleteTextView.OnEditorCursorPositionListener {

	/**
	 * Set just before the abandon dialog is shown, so the accept handler knows whether the exit
	 * started from back (EXIT_BACK) or up (EXIT_UP); null before any such dialog.
	 */
	private ToolbarActivity.ExitMode exitMode = null;
	private StatusAddViewModel viewModel;
	/**
	 * The dialog currently on screen, cleared when its buttons are used and dismissed in onPause.
	 */
	private AlertDialogFragment dialog;

	private MentionAutoCompleteTextView mentionsView;
	private FilesAdderView filesAdderView;
	private TextView workspaceNameView;
	private FrameLayout mentionAnchor;
	private View workspacePickerContainer;

	private AlertDialogFragment.ButtonListener createExitDialogListener() {
		return new AlertDialogFragment.ButtonListener() {
			@Override
			public void onAccept() {
				Activity activity = getActivity();

				Intent intent = activity.getIntent();
				boolean navigationTowardsStatus = intent.getBooleanExtra("is_navigation_up_a_back_behaviour", false);

				// A back exit, or an up exit that the caller marked as back-like, returns
				// RESULT_OK to the caller instead of opening the space or stream screen.
				if (exitMode == ToolbarActivity.ExitMode.EXIT_BACK || navigationTowardsStatus) {
					activity.setResult(Activity.RESULT_OK);
				} else {
					Intent statusIntent = viewModel.buildStatusIntent();
					startActivity(statusIntent);
				}
				activity.finish();
			}

			@Override
			public void onDecline() {
				dialog = null;
			}
		};
	}

	private AlertDialogFragment.ButtonListener createInviteDialogListener() {
		return new AlertDialogFragment.ButtonListener() {

			@Override
			public void onAccept() {
				// Posts again with mentionAll set to true, using the text as it is now in the
				// field.
				viewModel.postStatus(mentionsView.getTextWithMentions().toString(), true);
				dialog = null;
			}

			@Override
			public void onDecline() {
				dialog = null;
			}
		};
	}

	private void showKeyboardDelayed() {
		// Deferred by 50 ms through the view's message queue rather than run inline from onResume.
		mentionsView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mentionsView.requestFocus();
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mentionsView, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 50);
	}

	private void handleAddStatusResult(StatusAddViewModel.StatusAddResultEvent event) {
		// A failed post does nothing here, so the composer stays open with its text and files.
		if (event.getSucceeded()) {
			final Activity activity = getActivity();

			Toast.makeText(activity, R.string.status_updated_alert, Toast.LENGTH_SHORT).show();
			trackStatusCreated(activity);

			Intent intent = activity.getIntent();
			// This extra is separate from the up-navigation one: it decides what a successful post
			// does, either return RESULT_OK or open the status destination.
			boolean finishAsBack = intent.getBooleanExtra("finish_as_back_behaviour", false);

			if (finishAsBack) {
				activity.setResult(Activity.RESULT_OK);
			} else {
				Intent statusIntent = viewModel.buildStatusIntent();
				startActivity(statusIntent);
			}
			activity.finish();
		}
	}

	private void handleShareIntent() {
		Activity activity = getActivity();
		Intent intent = activity.getIntent();

		final Intent shareIntent = intent.getParcelableExtra("com.jalsalio.SHARE_INTENT");
		// Each consumed extra is removed after it is applied, because this runs on every onResume.
		if (AppUtils.hasTextExtra(shareIntent)) {
			final String text = shareIntent.getStringExtra(Intent.EXTRA_TEXT);
			mentionsView.setText(text);
			shareIntent.removeExtra(Intent.EXTRA_TEXT);
		}
		if (AppUtils.hasStreamExtra(shareIntent)) {
			filesAdderView.handleActivityResult(shareIntent);
			shareIntent.removeExtra(Intent.EXTRA_STREAM);
		}
	}

	public static StatusAddFragment newInstance(long spaceId, @Nullable String spaceName) {
		StatusAddFragment f = new StatusAddFragment();

		Bundle args = new Bundle();
		args.putLong("space_id", spaceId);
		args.putSerializable("space_name", spaceName);
		f.setArguments(args);

		return f;
	}

	private void initViewModel() {
		Bundle arguments = getArguments();
		long spaceId = arguments.getLong("space_id", -1);
		String spaceName = arguments.getString("space_name");

		// The view model is keyed by class name and created only when absent, so the arguments
		// matter only the first time.
		viewModel = (StatusAddViewModel) getStore().get(StatusAddViewModel.class.getName());

		if (viewModel == null) {
			viewModel = new StatusAddViewModel(spaceId, spaceName);
			getStore().put(StatusAddViewModel.class.getName(), viewModel);
		}
	}

	private void showInviteDialog() {
		this.dialog = viewModel.createInviteDialog(getActivity(), createInviteDialogListener());
		this.dialog.show(getFragmentManager(), "inviteConfirmDialog");
	}

	private void showAbandonDialog() {
		dialog = DialogFactory.newAlertDialog(R.string.abandon_item_title, R.string.abandon_item_message, R.string.abandon_accept, R.string.abandon_decline,
				createExitDialogListener());
		dialog.show(getFragmentManager(), "confirmCloseTaskDialog");
	}

	private void trackStatusCreated(Activity activity) {
		Intent intent = activity.getIntent();

		PodioApplication.logMessageWithArgs(
				"create.create",
				"create",
				"podio.type",
				"status",
				"podio.method",
				intent.getStringExtra("com.jalsalio.created_method"),
				"podio.mimetype",
				intent.getStringExtra("com.jalsalio.share_mime_type")
		);
	}

	/**
	 * Always returns true, so the activity never runs its own up handling. With unsaved changes
	 * the abandon dialog decides. Otherwise the screen finishes, first opening the status
	 * destination unless up is marked as back-like.
	 */
	public boolean handleUpNavigation() {

		if (viewModel.hasUnsavedChanges()) {
			exitMode = ToolbarActivity.ExitMode.EXIT_UP;
			showAbandonDialog();

		} else {
			Activity activity = getActivity();
			Intent intent = activity.getIntent();
			boolean navigationTowardsStatus = intent.getBooleanExtra("is_navigation_up_a_back_behaviour", false);

			if (!navigationTowardsStatus) {
				Intent statusIntent = viewModel.buildStatusIntent();
				startActivity(statusIntent);
			}
			activity.finish();
		}

		return true;
	}

	@Override
	public void onDataChanged(Event2 event) {
		// Each type must arrive with the matching view-model event class, since the ADD_STATUS and
		// WORKSPACE_PICKED branches cast without a check.
		switch (event.getType()) {
			case ADD_STATUS:
				handleAddStatusResult((StatusAddViewModel.StatusAddResultEvent) event);
				break;
			case USER_NOT_IN_WORKSPACE:
				showInviteDialog();
				break;
			case WORKSPACE_PICKED:
				String workspaceName = ((StatusAddViewModel.WorkspacePickedEvent) event).getWorkspaceName();
				workspaceNameView.setText(workspaceName);
				break;
			case STATUS_ADD_POST_BUTTON_STATE_CHANGE:
				refreshOptionsMenu();
				break;
		}
	}

	@Override
	public void onCursorPositionChanged(int lineStartPosition, int cursorY, int cursorHeight) {
		// Vertically center the mention anchor on the cursor line
		float y = (mentionAnchor.getHeight() - cursorHeight) / 2.0f + 0.5f;
		// Example: anchor height 40 and cursor height 20 give y = 10.0 + 0.5 = 10.5, truncated to
		// 10, so a cursorY of 100 places the anchor at 90.
		int newPosition = cursorY - (int) y;
		mentionAnchor.setY(newPosition);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getHostCallbacks().setLoading(false);

		// Must run before the view model is used below and before the menu reads canPost.
		initViewModel();

		boolean isWorkspacePickAllowed = viewModel.isWorkspacePickAllowed();
		// Tapping the picker does nothing unless the screen started without a space.
		if (isWorkspacePickAllowed) {
			workspacePickerContainer.setOnClickListener(this);
		}

		filesAdderView.bind(viewModel.getAttachments(), this, null);
		mentionsView.setup(viewModel.getMentionsHelper());

		// Requested only after the view model exists, because onCreateOptionsMenu reads canPost
		// from it.
		setHasOptionsMenu(true);
	}

	/**
	 * Returns true when it consumed the press by showing the abandon dialog, and false to let the
	 * activity go back normally.
	 */
	public boolean onBackPressed() {
		if (viewModel.hasUnsavedChanges()) {
			exitMode = ToolbarActivity.ExitMode.EXIT_BACK;
			showAbandonDialog();
			return true;
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.workspace_picker_container:
				Intent spacePickIntent = ActivityIntents.pickSpaceIntent();
				// Request code 991 is the same value StatusAddViewModel.onActivityResult checks
				// before it reads the picked space.
				launchForResult(viewModel, spacePickIntent, 991);
				break;
			case R.id.add_file:
				filesAdderView.pickFile();
				break;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.actionbar_status_add, menu);
		MenuItem item = menu.findItem(R.id.actionbar_post);
		item.setEnabled(viewModel.canPost());

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fra_status_add, null);
		mentionAnchor = (FrameLayout) layout.findViewById(R.id.mention_anchor);

		filesAdderView = (FilesAdderView) layout.findViewById(R.id.file_adder_view);
		mentionsView = (MentionAutoCompleteTextView) layout.findViewById(R.id.mentions_view);

		mentionsView.setOnEditorCursorPositionListener(this);

		workspacePickerContainer = layout.findViewById(R.id.workspace_picker_container);
		workspaceNameView = (TextView) workspacePickerContainer.findViewById(R.id.workspace_name);

		layout.findViewById(R.id.add_file).setOnClickListener(this);

		return layout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Releases the attachment and mention views when the fragment is destroyed.
		filesAdderView.refresh();
		mentionsView.detach();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.actionbar_post:
				// The first post is sent with mentionAll false. If the server answers that the
				// user is not in the workspace, the invite dialog posts again with true.
				viewModel.postStatus(mentionsView.getTextWithMentions().toString(), false);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		// Removing the listener here keeps onDataChanged limited to the resumed period. Dismissing
		// the dialog stops a stale dialog from staying on screen.
		viewModel.removeListener();
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		viewModel.addListener(this);
		// Publishing right after the listener is attached refreshes the label, including for a
		// space picked while the picker activity was in front.
		viewModel.publishWorkspaceName();

		handleShareIntent();

		// When posting is not possible, the menu built by onCreateOptionsMenu already shows the
		// post item disabled.
		if (viewModel.canPost()) {
			refreshOptionsMenu();
		}

		showKeyboardDelayed();
	}
}
