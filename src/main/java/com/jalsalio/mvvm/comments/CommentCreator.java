/*
 * Submits a new comment for one object and reports the outcome through the loader's publish
 * mechanism. The constructor fixes the object type and item ID, and createComment passes them to a
 * CommentRepository together with the text, file IDs, direction flag and two callbacks. A returned
 * comment is published as CreateResult, a null one as null, and an error as CreateErrorResult, so
 * receivers switch on getType to tell them apart.
 */
package com.jalsalio.mvvm.comments;

import com.jalsalio.mvvm.ErrorCallback;
import com.jalsalio.mvvm.LoaderBase;
import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.sdk.PodioException;
import com.jalsalio.sdk.SdkException;
import com.jalsalio.sdk.domain.CommentDto;
import com.jalsalio.sdk.domain.ObjectType;

public class CommentCreator extends LoaderBase<CommentCreator.CreateResultBase> {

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

	public static class CreateErrorResult extends CreateResultBase {

		private SdkException error;
		
		public CreateErrorResult(SdkException error) {
			super(ResultType.CREATE_COMMENT_ERROR);
			this.error = error;
		}
		
		public SdkException getError() {
			return this.error;
		}
	}
	
	public static class CreateResult extends CreateResultBase {

		private CommentDto comment;
		
		public CreateResult(CommentDto comment) {
			super(ResultType.CREATE_COMMENT);
			this.comment = comment;
		}
		
		public CommentDto getComment() {
			return this.comment;
		}
	}

	private class CreateCallback implements ResultCallback<CommentDto> {

		@Override
		public void onResult(CommentDto result) {
			// A null comment is forwarded as a null publication rather than being wrapped, so
			// receivers must handle null.
			if (result == null) {
				publish(null);
			} else {
				publish(new CreateResult(result));
			}
		}
	}

	private class CreateErrorCallback implements ErrorCallback {

		@Override
		public void onError(PodioException error) {
			publish(new CreateErrorResult(error));
		}
	}
	
	private ObjectType client;
	
	private long itemId;
	
	private CommentRepository commentService;
	
	public CommentCreator(ObjectType client, long itemId) {
		this.client = client;
		this.itemId = itemId;
		this.commentService = new CommentRepository();
	}
	
	public void createComment(String text, long[] fileIds, boolean rtl) {
		// The object type is sent as its name() string, not as the object itself.
		commentService.createComment(client.name(), itemId, text, fileIds, rtl, new CreateCallback(), new CreateErrorCallback());
	}
}
