/*
 * Holds the composer's state (the chosen space, the attachments and the mention controller) and
 * turns it into decisions for the fragment: whether posting is allowed, whether leaving loses
 * work, and where to go afterwards. It republishes StatusAddService results and mention text
 * changes as Event2 values that the fragment switches on by type. A space id of -1 means no space
 * is chosen. The picker result arrives through onActivityResult with request code 991.
 */
package com.jalsalio.mvvm.statusAdd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.jalsalio.R;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.activity.fragments.dialogs.AlertDialogFragment;
import com.jalsalio.activity.fragments.dialogs.DialogFactory;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.ActivityHost;
import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.mvvm.Callback;
import com.jalsalio.mvvm.Event;
import com.jalsalio.mvvm.Event2;
import com.jalsalio.mvvm.files.FilesAdder;
import com.jalsalio.mvvm.mentions.MentionController;

public class StatusAddViewModel extends BasePresenter<Event2> implements Callback<Event>, MentionController.MentionsListener, ActivityHost.ActivityResultListener {

	private StatusAddService service;
	private MentionController mentionsHelper;

	private FilesAdder attachments;

	private long spaceId = -1;
	private String spaceName;
	private boolean allowWorkspacePick;

	/**
	 * False until a picker result sets it. It is passed to the space intent built after finishing.
	 */
	private boolean spaceIsRegular;

	public StatusAddViewModel(long spaceId, @Nullable String spaceName) {
		this.service = new StatusAddService();
		service.addListener(this);

		this.spaceId = spaceId;
		this.spaceName = spaceName;
		// Fixed at construction and never reset, so it stays true even after a space is picked.
		if (spaceId == -1) {
			this.allowWorkspacePick = true;
		}
		this.attachments = new FilesAdder(FilesAdder.FileFilter.ALL);
		this.mentionsHelper = new MentionController(this, allowWorkspacePick);

		if (this.spaceName == null) {
			// When no name was given, the label shows a placeholder resource string.
			this.spaceName = PodioApplication.getAppContext().getString(R.string.select_workspace_dot);
		}
	}

	private boolean isSpaceSelected() {
		return spaceId != -1;
	}

	private void setSpace(long spaceId, String spaceName, boolean isRegular) {
		this.spaceId = spaceId;
		this.spaceName = spaceName;
		this.spaceIsRegular = isRegular;
	}

	public MentionController getMentionsHelper() {
		return this.mentionsHelper;
	}

	public Intent buildStatusIntent() {
		if (isSpaceSelected()) {
			return ActivityIntents.spaceLongIdIntent(spaceName, spaceId, spaceIsRegular);

		} else {
			// With no space chosen, finishing leads to the stream instead of a space.
			return ActivityIntents.streamIntent();
		}
	}

	public void publishWorkspaceName() {
		publish(new WorkspacePickedEvent(spaceName));
	}

	public boolean hasUnsavedChanges() {
		boolean isStatusEmpty = mentionsHelper.getCurrentText().toString().isEmpty();
		boolean isSpaceSelected = isSpaceSelected();

		// && binds tighter than ||, so this is (allowWorkspacePick && isSpaceSelected) ||
		// !isEmpty || !isStatusEmpty.
		if ((!allowWorkspacePick || isSpaceSelected) && allowWorkspacePick || !attachments.isEmpty() || !isStatusEmpty) {
			return true;
		}

		return false;
	}

	public boolean isWorkspacePickAllowed() {
		return allowWorkspacePick;
	}

	@Override
	public void onResult(Event event) {
		switch (event.getType()) {
			case ADD_STATUS:
				// The fragment receives only the success flag, not the created Status.
				publish(new StatusAddResultEvent(event.isSuccess()));
				break;
			case USER_NOT_IN_WORKSPACE:
				// Uses the USER_NOT_IN_WORKSPACE type, which the fragment maps to showing the
				// invite dialog.
				publish(new ShowInviteDialogEvent());
				break;
		}
	}

	public boolean canPost() {
		boolean spaceIsSet = isSpaceSelected();
		boolean currentStateIsInvalid = mentionsHelper.getCurrentText().toString().isEmpty();
		// Example: a picked space with text "hi" returns true. The same text with spaceId -1, or a
		// space with empty text, returns false.
		return spaceIsSet && !currentStateIsInvalid;
	}

	@Override
	public void onTextUpdated() {
		// Every text change makes the fragment refresh the menu, which re-reads canPost.
		publish(new PostButtonStateChangeEvent());
	}

	@Override
	public void onActivityResult(ActivityHost host, int requestCode, int resultCode, Intent data) {
		if (requestCode == 991 && resultCode == Activity.RESULT_OK) {
			// A result without space_id yields -1, so canPost stays false.
			long spaceId = data.getLongExtra("space_id", -1);
			String spaceName = data.getStringExtra("space_name");
			boolean isRegular = data.getBooleanExtra("space_is_regular", true);

			// Nothing is published here. The new name appears when the fragment calls
			// publishWorkspaceName in onResume.
			setSpace(spaceId, spaceName, isRegular);
		}
	}

	public void postStatus(String content, boolean mentionAll) {
		// Sends the current spaceId together with the ids of the attached files.
		service.addStatus(spaceId, mentionAll, content, attachments.getFileIds());
	}

	public AlertDialogFragment createInviteDialog(Context context, AlertDialogFragment.ButtonListener buttonListener) {
		return DialogFactory.newConfirmDialog(
				context.getString(R.string.add_to_workspace),
				context.getString(R.string.not_space_member_add_them, spaceName),
				context.getString(R.string.add), context.getString(R.string.cancel), buttonListener);
	}

	public FilesAdder getAttachments() {
		return attachments;
	}

	/*dto*/
	protected static class StatusAddResultEvent extends Event2 {

		private boolean succeeded;

		public StatusAddResultEvent(boolean succeeded) {
			super(EventType.ADD_STATUS);
			this.succeeded = succeeded;
		}

		public boolean getSucceeded() {
			return succeeded;
		}
	}

	protected static class WorkspacePickedEvent extends Event2 {

		private String workspaceName;

		public WorkspacePickedEvent(String workspaceName) {
			super(EventType.WORKSPACE_PICKED);
			this.workspaceName = workspaceName;
		}

		public String getWorkspaceName() {
			return workspaceName;
		}
	}

	protected static class PostButtonStateChangeEvent extends Event2 {

		public PostButtonStateChangeEvent() {
			super(EventType.STATUS_ADD_POST_BUTTON_STATE_CHANGE);

		}
	}

	private static class ShowInviteDialogEvent extends Event2 {

		public ShowInviteDialogEvent() {
			super(EventType.USER_NOT_IN_WORKSPACE);
		}
	}
}
