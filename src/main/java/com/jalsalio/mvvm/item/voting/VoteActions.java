/*
 * Contract for a vote backend: two observers for add and delete results, plus the two requests.
 */
package com.jalsalio.mvvm.item.voting;

import com.jalsalio.mvvm.Callback;
import voting.VotingAction.VoteData;

public interface VoteActions {
    void observeAdd(Callback<Boolean> function);

    void observeDelete(Callback<Boolean> function);

    void deleteVote();

    void addVote(Long rating, VoteData voteData);
}
