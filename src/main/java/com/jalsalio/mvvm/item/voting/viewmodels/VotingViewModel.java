package com.jalsalio.mvvm.item.voting.viewmodels;

import com.jalsalio.mvvm.Callback;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.mvvm.item.voting.VoteActions;
import com.jalsalio.mvvm.item.voting.VoteOperation;
import com.jalsalio.sdk.domain.field.Field2;
import voting.VotingState;

/**
 * View model for voting.
 */
public abstract class VotingViewModel extends FieldViewModel implements
        Callback<Boolean> {
    /** Contains all the necessary data based on the fieldType. */
    protected VotingState committedState;

    /** Similar to committedState, but supports precommit updates. */
    protected VotingState workingState;

    /**
     * Receives votes and deletions; this view model observes it so onResult can commit or roll
     * back.
     */
    protected VoteActions votingController;

    @Override
    protected Field2.FieldSettings getFieldConfiguration() {
        return null;
    }

    @Override
    public String getLabel() {
        return committedState.getVoting().getQuestion();
    }

    @Override
    public boolean hasField() {
        return true;
    }

    @Override
    public boolean isChanged() {
        return false;
    }

    /**
     * Initializes this view model with the information required to complete
     * voting state.
     *
     * @param votingState the committed voting state
     */
    public VotingViewModel(VotingState votingState) {
        // Voting has no field settings, so the base gets null here.
        super(null);

        committedState = votingState;
        // Working state is a clone so optimistic edits never touch the committed state until
        // success.
        workingState = cloneState(votingState);

        votingController = new VoteOperation(votingState.getItemId(),
                votingState.getVoting().getVoting_id());


        this.votingController.observeAdd(this);
        this.votingController.observeDelete(this);
    }

    protected VotingState cloneState(VotingState votingState) {
        return votingState.makeClone();
    }

    // Called with the result of committing a vote
    @Override
    public void onResult(Boolean success) {
        // On failure the working state is rebuilt from the committed state and listeners redraw;
        // on success the committed state becomes a clone of the working state.
        if (!success) {
            /* Reset working state since the vote has failed. */
            workingState = cloneState(committedState);
            publish(null);
        } else {
            /* Adopt the established working state as the committed state. */
            committedState = cloneState(workingState);

        }
    }

    public VotingState getCommittedState() {
        return committedState;
    }

    /**
     * Registers this view model with the new controller's add and delete observers.
     */
    public void setVotingController(VoteActions votingController) {
        this.votingController = votingController;
        if (this.votingController != null) {
            this.votingController.observeAdd(this);
        }

        votingController.observeDelete(this);
    }

}
