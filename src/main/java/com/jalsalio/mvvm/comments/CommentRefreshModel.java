/*
 * Refetches one comment by its id through a CommentRepository and publishes the outcome to this
 * loader's listeners as a CommentResult event.
 */
package com.jalsalio.mvvm.comments;

import com.jalsalio.mvvm.Event;
import com.jalsalio.mvvm.LoaderBase;
import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.sdk.domain.CommentDto;

public class CommentRefreshModel extends LoaderBase<Event> {

    private long commentId;

    private CommentRepository repository;

    public CommentRefreshModel(long commentId) {
        this.commentId = commentId;
        this.repository = new CommentRepository();
    }

    public void refresh() {
        // Each call builds a new repository request for the same id.
        repository.fetchComment(commentId, new CommentLoadCallback());
    }

    private class CommentLoadCallback implements ResultCallback<CommentDto> {

        @Override
        public void onResult(CommentDto result) {
            // Success is derived from nullness: the repository passes null on error, so a failed
            // fetch yields success false with a null comment.
            publish(new CommentResult(result, result != null));
        }

    }

    public static class CommentResult extends Event {

        CommentDto comment;

        public CommentResult(CommentDto comment, boolean isSuccess) {
            super(EventType.COMMENT, isSuccess);
            this.comment = comment;
        }

        public CommentDto getComment() {
            return comment;
        }

    }

}
