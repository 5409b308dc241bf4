/*
 * Builds SDK requests for comments and routes their outcomes to app callbacks. createComment
 * creates a comment on an object; when the result listener fires, it passes the comment on and
 * logs an analytics event named after the object type. fetchComment loads one comment by id. Both
 * attach result and error listeners to the ApiRequest they obtain.
 */
package com.jalsalio.mvvm.comments;

import analytics2.CommentEvents;

import com.jalsalio.mvvm.ErrorCallback;
import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.sdk.ApiException;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.PodioSdk;
import com.jalsalio.sdk.SpaceInviteException;
import com.jalsalio.sdk.domain.CommentDto;
import com.jalsalio.sdk.domain.ObjectType;

public class CommentRepository {

    public void createComment(final String objectType, long objectId, String text,
            long[] fileIds, boolean paramsOnUrl, final ResultCallback<CommentDto> resultCallback,
            final ErrorCallback errorCallback) {

        // objectType is a string name resolved through ObjectType.getType, here and again when
        // logging.
        ApiRequest<CommentDto> request = PodioSdk.comment.createComment(
                ObjectType.getType(objectType), objectId, text, fileIds, paramsOnUrl);
        request.withResultListener(new ApiRequest.ResultListener<CommentDto>() {

            @Override
            public boolean onRequestPerformed(CommentDto result) {
                resultCallback.onResult(result);
                CommentEvents
                        .logCommentCreate(ObjectType.getType(objectType).name());

                return false;
            }

        }).withErrorListener(new ApiRequest.ErrorListener() {
            @Override
            public boolean onErrorOccurred(Throwable error) {
                // There are three error outcomes: an ApiException with code alert.no_access.invite
                // and a space_name parameter goes to errorCallback and returns true; any other
                // ApiException reaches neither callback; a non-API error delivers null to
                // resultCallback.
                if (error instanceof ApiException) {
                    ApiException apiException = (ApiException) error;
                    if (apiException.getError().equals("alert.no_access.invite") &&
                            apiException.hasErrorParameter("space_name")) {
                        // The cast requires that such invite errors are SpaceInviteException
                        // instances.
                        errorCallback.onError((SpaceInviteException) error);
                        return true;
                    }
                } else {
                    resultCallback.onResult(null);
                }
                return false;
            }
        });
    }

    public void fetchComment(long commentId, final ResultCallback<CommentDto> callback) {
        ApiRequest<CommentDto> request = PodioSdk.comment.getComment(commentId);
        request.withResultListener(new ApiRequest.ResultListener<CommentDto>() {

            @Override
            public boolean onRequestPerformed(CommentDto comment) {
                callback.onResult(comment);
                return true;
            }
        }).withErrorListener(new ApiRequest.ErrorListener() {
            @Override
            public boolean onErrorOccurred(Throwable error) {
                // Every fetch error becomes a null result, which callers such as
                // CommentRefreshModel read as failure.
                callback.onResult(null);
                return false;
            }
        });
    }

}
