/*
 * Sends add and delete vote requests through PodioApi.vote and reports each outcome to a
 * ResultCallback. On success the callback gets TRUE and an analytics event is logged. On failure
 * the exception is recorded in Crashlytics, an error line with the rating id is written to the
 * log, and the callback gets FALSE.
 */
package com.jalsalio.mvvm.item.voting;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.PodioApi;
import voting.VotingAction.VoteData;

import analytics2.AnalyticsLogger;

public class VoteService {

    /**
     * referenceId is boxed while ratingId and rating are primitives, so callers passing Long
     * values for those two unbox them and throw on null.
     */
    public void addVote(Long referenceId, long ratingId,long rating, VoteData voteData, final ResultCallback<Boolean> callback) {

        PodioApi.vote.addRatingOrPoll(referenceId, ratingId, rating, voteData)
                .withResultListener(new ApiRequest.ResultListener<Void>() {
                    @Override
                    public boolean onRequestPerformed(Void result) {
                        // The callback runs before the analytics event is logged.
                        callback.onResult(Boolean.TRUE);
                        AnalyticsLogger.logEvent("fivestar_vote_answered", null);
                        return true;
                    }
                }).withErrorListener(new ApiRequest.ErrorListener() {
            @Override
            public boolean onErrorOccurred(Throwable t) {
                FirebaseCrashlytics.getInstance().recordException(t);
                Log.e(VoteService.class.getName(), "failed to add Vote : "+ratingId);
                callback.onResult(Boolean.FALSE);
                // Failure is reported to the callback with FALSE, the same channel as success, so
                // callers tell the two apart by the value.
                return false;
            }
        });
    }

    public void deleteVote(Long referenceId,long ratingId, final ResultCallback<Boolean> callback) {

        PodioApi.vote.deleteVote(referenceId,ratingId)
                .withResultListener(new ApiRequest.ResultListener<Void>() {
                    @Override
                    public boolean onRequestPerformed(Void result) {
                        // The same order as in addVote: the callback runs first, then the event is
                        // logged.
                        callback.onResult(Boolean.TRUE);
                        AnalyticsLogger.logEvent("poll_vote_answered", null);
                        return true;
                    }
                })
                .withErrorListener(new ApiRequest.ErrorListener() {
            @Override
            public boolean onErrorOccurred(Throwable t) {
                FirebaseCrashlytics.getInstance().recordException(t);
                Log.e(VoteService.class.getName(), "failed to delete Vote : "+ratingId);
                callback.onResult(Boolean.FALSE);
                return false;
            }
        });
    }
}
