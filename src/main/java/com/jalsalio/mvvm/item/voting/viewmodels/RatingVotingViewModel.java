package com.jalsalio.mvvm.item.voting.viewmodels;

import voting.AnswerTally;
import voting.VotingAction;
import voting.VotingState;

/**
 * View model for five-star rating voting.
 * <p>
 * {@link RatingVotingViewModel#vote(Long)} updates the average, count and value on the working
 * {@link VotingState} and sends the vote through the voting controller.
 * {@link RatingVotingViewModel#unvote()} recomputes the average without the user's vote and
 * deletes the vote through the voting controller.
 * </p>
 */
public class RatingVotingViewModel extends VotingViewModel {

    /**
     * Average, vote flag, count and value are taken from the committed state once and stay fixed,
     * so every later update is computed from that snapshot rather than from earlier uncommitted
     * changes.
     */
    private final Float average;
    private final Boolean hasVote;
    private final Integer voteCount;
    private final Long voteValue;

    public RatingVotingViewModel(VotingState votingState) {
        super(votingState);
        average = computeAverage(votingState);

        // A value other than 0 means the user already has a vote
        hasVote = votingState.getValue() != 0;
        voteCount = votingState.getCount();
        voteValue = votingState.getValue();
    }


    // Updates the working state with a vote that is not yet committed
    private void updateAverage(Long voteNotYetCommitted) {

        Integer voteCount;
        long voteDataValue;

        if (hasVote) {
            // The user already has a vote and changes its value -
            // so the previous value is taken out of the sum
            voteDataValue = this.voteValue;
            voteCount = this.voteCount;
        } else {
            // No vote for the user yet
            voteCount = this.voteCount + 1;
            voteDataValue = 0;
        }

        // [prevAverage * prevVoteCount] + [voteNotYetCommitted] = total SUM
        float totalSum = (average * this.voteCount) + voteNotYetCommitted;
        // Example: average 4.0 over 3 votes, user had 2 and now votes 5: sum 12 + 5 = 17, minus 2
        // gives 15, divided by 3 gives 5.0.
        float newAverage = (totalSum - voteDataValue) / voteCount;

        storeVoteState(voteCount, newAverage, voteNotYetCommitted);
    }

    // Updates the working state with the user's vote removed
    private void recomputeAverage() {

        Integer voteCount;
        Float newAverage;

        Long newValueToSet;

        // The count comes from the working state, while the average and old value come from the
        // snapshot, so both must describe the same vote for the result to hold.
        voteCount = this.workingState.getCount() - 1;
        if (voteCount == 0) {
            // The only remaining vote is being removed
            newAverage = 0f;
        } else if (hasVote) {
            // At least 2 votes exist, and one of those votes is from the current user
            newAverage = (this.average * this.voteCount - this.voteValue) / voteCount;
        } else {
            newAverage = this.average;
        }

        newValueToSet = 0L;
        storeVoteState(voteCount, newAverage, newValueToSet);
    }


    /**
     * Weighted mean of rating keys by their tallies; returns 0 for no votes, which also avoids
     * dividing by zero.
     */
    private static Float computeAverage(VotingState state) {
        if (state.getCount() == 0) {
            return 0f;
        }

        Long sum = 0L;

        // Each key is a rating value, mapped to the tally of votes for it
        for (Long key: state.getValues().keySet())
        {
            AnswerTally tally = state.getValues().get(key);

            // Example: two votes of 5 and one of 2 give sum 12, and 12 / 3 = 4.0.
            sum += tally.getCount() * key;
        }

        return sum / (float) state.getCount();
    }

    /**
     * Rounds to the nearest half: a fractional part below 0.25 rounds down, below 0.75 goes to .5,
     * otherwise up; 3.3 becomes 3.5 and 3.8 becomes 4.0.
     */
    private Float roundToHalfStar(Float average)
    {
        final double halfStarOffset = 0.25;

        double decimalPart = average - (float)Math.floor(average);

        if(decimalPart < halfStarOffset)
        {
            return (float)Math.floor(average);
        }
        else if(decimalPart < 3 * halfStarOffset)
        {
            return (float)Math.floor(average) + 0.5f;
        }
        else
        {
            return (float)Math.floor(average) + 1f;
        }
    }

    /**
     * The stored average is always rounded to half stars, so the working state never holds the
     * exact mean.
     */
    private void storeVoteState(int count, Float average, Long voteDataValue) {
        this.workingState.setAverage(roundToHalfStar(average));
        this.workingState.setCount(count);
        this.workingState.setValue(voteDataValue);
    }

    @Override
    public int getLayoutId() {
        return FieldTypeIds.TYPE_VOTING_FIVESTAR;
    }


    /**
     * The working state is changed before the controller is called, so the UI shows the vote at
     * once; a failed commit resets it in onResult.
     */
    public void vote(Long voteValue) {

        // Voting the same value again does nothing
        if (this.workingState.getValue().equals(voteValue)) {
            return;
        }

        updateAverage(voteValue);

        votingController.addVote(voteValue, VotingAction.VoteData.fivestar);

        // Notifies the observers so the bound UI is updated
        publish(null);
    }

    public void unvote() {
        // A value of 0 is how this class marks "no vote".
        if (getValue().equals(0L)) { // No vote to delete
            return;
        }

        recomputeAverage();

        votingController.deleteVote();

        // Notifies the observers so the bound UI is updated
        publish(null);
    }


    public float getAverage() {
        return workingState.getAverage();
    }

    public Long getValue() {
        return workingState.getValue();
    }

    public int getCount() {
        return workingState.getCount();
    }
}
