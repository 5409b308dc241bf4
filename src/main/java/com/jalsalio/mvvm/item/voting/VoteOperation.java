/*
 * Sends add and delete vote requests for one reference and rating pair to a VoteService. Each
 * result, true for success and false for failure, is passed to the inherited publish call. Callers
 * use the observe methods from VoteActions to hear about these results.
 */
package com.jalsalio.mvvm.item.voting;

import com.jalsalio.mvvm.LoaderBase;
import com.jalsalio.mvvm.ResultCallback;
import voting.VotingAction.VoteData;

public class VoteOperation extends LoaderBase<Boolean> implements VoteActions {


    /**
     * Created in the constructor and kept for the object's lifetime.
     */
    private VoteService voteService;

    private Long referenceId;

    private Long ratingId;

    public VoteOperation(Long referenceId, Long ratingId) {
        this.referenceId = referenceId;
        this.ratingId = ratingId;
        voteService = new VoteService();
    }

    @Override
    public void deleteVote() {
        // VoteService takes ratingId as a primitive long, so a null ratingId throws
        // NullPointerException on unboxing.
        voteService.deleteVote(referenceId, ratingId, new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean success) {
                publish(success);
            }
        });
    }

    @Override
    public void addVote(Long rating, VoteData voteData) {
        voteService.addVote(referenceId, ratingId, rating, voteData, new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean success) {
                publish(success);
            }
        });
    }
}
