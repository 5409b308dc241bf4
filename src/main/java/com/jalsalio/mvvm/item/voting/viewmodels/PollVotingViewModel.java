/*
 * Keeps a poll's answer tallies in the working state in step with the user's vote, then sends the
 * change through the voting controller. vote and unvote first change the working state locally
 * with changeVote or removeVote, then call the controller, then publish(null) to notify observers.
 * buildTally passes every answer id and its count from the values map to an IdTracker.
 * getAnswerItems joins that tracker with the poll's answers to build one VoteOption per answer. A
 * working value of 0 means the user has no vote, and hasVote mirrors that.
 */
package com.jalsalio.mvvm.item.voting.viewmodels;

import androidx.annotation.VisibleForTesting;

import com.jalsalio.mvvm.item.voting.VoteOption;
import com.jalsalio.mvvm.utils.IdTracker;
import com.jalsalio.sdk.domain.VotingAnswer;
import voting.AnswerTally;
import voting.VotingAction;
import voting.VotingState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * View model for polls.
 */
public class PollVotingViewModel extends VotingViewModel {
    /**
     * One list is reused across calls: getAnswerItems clears and refills it, so a list a caller
     * got earlier changes on the next call.
     */
    private ArrayList<VoteOption> answerItems;
    private Boolean hasVote;


    public PollVotingViewModel(VotingState votingState) {
        super(votingState);
        answerItems = new ArrayList<>();
        // A value of 0 means no vote; any other value is the id of the chosen answer, which is how
        // getAnswerItems marks the selected option.
        hasVote = votingState.getValue() != 0;
    }

    private void changeVote(Long voteDataValue) {

        // This looks up the tally of the answer being left, so it must run before setValue
        // replaces the value.
        AnswerTally answerTally = workingState.getValues().get(workingState.getValue());
        // A changed vote keeps the total and takes one from the old answer; a first vote raises
        // the total instead. Example: total 5 and the old answer at 3 gives old answer 2 and total
        // still 5; with no old vote the total becomes 6.
        if (hasVote && answerTally != null) {
            // reduce the 'count' on the  previously voted for Answer
            answerTally.setCount(answerTally.getCount() - 1);
        } else {
            // If there is no previous answer for this user - add as vote for one
            workingState.setCount(workingState.getCount() + 1);
        }
        workingState.setValue(voteDataValue);

        // add the vote to the tally of the new answer
        answerTally = workingState.getValues().get(workingState.getValue());
        // An answer nobody has chosen yet has no entry in the map, so a tally with count 1 is
        // created and stored under the new answer id.
        if (answerTally != null) {
            answerTally.setCount(answerTally.getCount() + 1);
        } else {
            answerTally = new AnswerTally();
            answerTally.setCount(1);
            workingState.getValues().put(workingState.getValue(), answerTally);
        }

        // Once this is set, the next change takes from the old answer's tally instead of raising
        // the total again.
        hasVote = true;
    }

    /**
     * Only reached from unvote after the value was checked to be non-zero, and it reads the tally
     * of that current answer.
     */
    private void removeVote() {
        AnswerTally answerTally = workingState.getValues().get(workingState.getValue());
        answerTally.setCount(answerTally.getCount() - 1);

        // Reverses what a first vote did: the value goes back to 0, meaning no vote, and the total
        // drops by one.
        workingState.setValue(0L);
        workingState.setCount(workingState.getCount() - 1);

        hasVote = false;
    }

    private IdTracker buildTally() {
        IdTracker tracker = new IdTracker();

        Set<Map.Entry<Long, AnswerTally>> entrySet;
        entrySet = workingState.getValues().entrySet();
        for (Map.Entry<Long, AnswerTally> entry : entrySet) {
            // Each answer's count goes in with its id, so the tracker sees every answer that has a
            // tally, including ones with count 0.
            tracker.track(entry.getValue().getCount(), entry.getKey());
        }

        return tracker;
    }

    @Override
    public int getLayoutId() {
        return FieldTypeIds.TYPE_VOTING_ANSWER;
    }


    public void vote(Long voteDataValue) {

        // Nothing to do if this vote matches the user's current vote
        if (getValue().equals(voteDataValue))
            return;

        // The local state changes before the controller call. If onResult later reports a failure,
        // the base class restores the committed state.
        changeVote(voteDataValue);
        votingController.addVote(voteDataValue, VotingAction.VoteData.answer);
        publish(null);
    }

    public void unvote() {

        // 0 is the no-vote value, so there is nothing to remove or send.
        if (getValue().equals(0L)) { // Nothing to do if user does not have a vote
            return;
        }

        removeVote();

        votingController.deleteVote();
        publish(null);
    }

    public Long getValue() {
        return workingState.getValue();
    }

    @VisibleForTesting
    public Set<Long> getAnswerIds() {
        return buildTally().getIds();
    }

    /**
     * Walks the poll's own answer list in its order rather than the tally map, so an answer with
     * no tally shows count 0. Tallies whose id is not among the answers are left out.
     */
    public List<VoteOption> getAnswerItems() {
        IdTracker tracker = buildTally();

        answerItems.clear();
        for (VotingAnswer answer : workingState.getVoting().getAnswers()) {
            Integer count = 0;
            AnswerTally answerTally = workingState.getValues().get(answer.getAnswerId());
            if (answerTally != null) {
                count = answerTally.getCount();
            }
            // The arguments are the answer text, this answer's count, the total vote count,
            // whether this is the user's current choice, whether the tracker contains the id, and
            // the id.
            answerItems.add(new VoteOption(
                    answer.getText(),
                    count,
                    workingState.getCount(),
                    answer.getAnswerId().equals(workingState.getValue()),
                    tracker.contains(answer.getAnswerId()),
                    answer.getAnswerId()
            ));
        }

        return answerItems;
    }

}
