/*
 * Drives comment creation for a single item and turns the creator's results into its own published
 * results. The constructor registers this object as the CommentCreator's callback, so onResult
 * runs when a createComment request finishes. createComment sends the IDs of every attached file.
 * On success the new comment is wrapped in a CommentItemViewModel and published, and the
 * attachments are cleared. An error is published only when it matches one specific access error
 * that carries a space name.
 */
package com.jalsalio.mvvm.comments;

import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.mvvm.Callback;
import com.jalsalio.mvvm.files.FileAttachment;
import com.jalsalio.mvvm.files.FilesAdder;
import com.jalsalio.mvvm.mentions.MentionController;
import com.jalsalio.sdk.ApiException;
import com.jalsalio.sdk.SdkException;
import com.jalsalio.sdk.domain.CommentDto;
import com.jalsalio.sdk.domain.ObjectType;

import java.util.List;

public class CommentsViewModel extends BasePresenter<CommentsViewModel.CreateResultBase>
    implements Callback<CommentCreator.CreateResultBase> {

	public static abstract class CreateResultBase {

		public enum ResultType { CREATE_COMMENT, CREATE_COMMENT_ERROR }

		private ResultType type;

		public CreateResultBase(ResultType type) {
			this.type = type;
		}

		public ResultType getType() {
			return this.type;
		}
	}

	public static class CreateError extends CreateResultBase {

		private String spaceName;
		
		public CreateError(String spaceName) {
			super(ResultType.CREATE_COMMENT_ERROR);
			this.spaceName = spaceName;
		}
		
		public String getSpaceName() {
			return this.spaceName;
		}
	}
	
	public static class CreateSuccess extends CreateResultBase {

		private CommentItemViewModel comment;
		
		public CreateSuccess(CommentItemViewModel comment) {
			super(ResultType.CREATE_COMMENT);
			this.comment = comment;
		}
		
		public CommentItemViewModel getComment() {
			return this.comment;
		}
	}

    private FilesAdder attachments;
    private CommentCreator commentCreator;
    private boolean inProgress;
    private MentionController mentionHelper;
    
    public CommentsViewModel(ObjectType client, long itemId, boolean hasMentions) {
    	this.commentCreator = new CommentCreator(client, itemId);
    	this.commentCreator.setCallback(this);
    	this.inProgress = false;
    	this.mentionHelper = new MentionController(null, hasMentions);
    	this.attachments = new FilesAdder(FilesAdder.FileFilter.ALL);
    }

    /**
     * Copies the attachment IDs into an array in list order; three attachments give an array of
     * length three, and an empty list gives an empty array.
     */
    private long[] toFileIds(List<FileAttachment> attachments) {
    	long[] fileIds = new long[attachments.size()];
    	int counter = 0;
    	for (FileAttachment attachment: attachments) {
    		fileIds[counter] = attachment.getId();
    		counter++;
    	}
    	return fileIds;
    }
    
    public boolean isInProgress() {
    	return this.inProgress;
    }
    
    /**
     * Null or whitespace-only text counts as blank; for example, "  " trims to length 0 and
     * returns false.
     */
    boolean isNotBlank(String text) {
    	String trimmedText = text != null ? text.trim() : "";
    	return trimmedText.length() > 0;
    }
    
	@Override
	public void onResult(CommentCreator.CreateResultBase result) {
		// A null from the creator means the repository returned no comment, and it is passed on as
		// null.
		if (result == null) {
			publish(null);
		} else if (result.getType() == CommentCreator.CreateResultBase.ResultType.CREATE_COMMENT) {
			CommentCreator.CreateResult createResult = (CommentCreator.CreateResult) result;
			CommentDto comment = createResult.getComment();
            publish(new CreateSuccess(new CommentItemViewModel(comment)));
			// Attachments are cleared only after a success, so after a failure the files stay
			// attached.
			this.attachments.clearFiles();
		} else if (result.getType() == CommentCreator.CreateResultBase.ResultType.CREATE_COMMENT_ERROR) {
			CommentCreator.CreateErrorResult errorResult = (CommentCreator.CreateErrorResult) result;
			SdkException error = errorResult.getError();
			if (error instanceof ApiException) {
				ApiException apiException = (ApiException) error;
				// Only an ApiException with this error code and a space_name parameter produces a
				// CreateError; any other error publishes nothing.
				if (apiException.getError().equals("alert.no_access.invite") && apiException.hasErrorParameter("space_name")) {
					String spaceName = apiException.getErrorParameter("space_name");
					publish(new CreateError(spaceName));
				}
			}
		}
	}

	public void setInProgress(boolean inProgress) {
		this.inProgress = inProgress;
	}
	
	public void createComment(String text, boolean rtl) {
        // Sends every file attached at the time of the call; the outcome arrives later through
        // onResult.
        this.commentCreator.createComment(text, toFileIds(attachments.getAllFiles()), rtl);
    }

    public FilesAdder getAttachments() {
        return attachments;
    }

    public MentionController getMentionHelper() {
        return mentionHelper;
    }
}
