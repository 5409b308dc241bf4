/*
 * Presents one poll question with optimistic answering. question holds the last confirmed state,
 * and questionClone holds the local state that the UI reads. answer changes the clone's counts at
 * once, sends the answer through a QuestionAnswerable and publishes. When the result arrives,
 * onResult either rolls the clone back to question or makes a copy of the clone the new confirmed
 * state. getVotingItems rebuilds its VoteOption rows from the clone on every call.
 */
package com.jalsalio.mvvm.question;

import androidx.annotation.VisibleForTesting;

import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.mvvm.Callback;
import com.jalsalio.mvvm.item.voting.VoteOption;
import com.jalsalio.mvvm.utils.IdTracker;
import com.jalsalio.sdk.domain.question.Question;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuestionViewModel extends BasePresenter implements Callback<Boolean> {

    /**
     * Key under which the current user's chosen option id is stored in the question's answer map.
     */
    private final String optionIdKey = "question_option_id";
    private Question question;
    private Question questionClone;
    private Integer totalAnswers;
    private ArrayList<VoteOption> votingItems;

    private QuestionAnswerable answerObserver;

    public QuestionViewModel(Question question) {
        this.votingItems = new ArrayList<>();
        this.question = question;
        this.questionClone = cloneQuestion(question);
        answerObserver = new QuestionAnswerPresenter(question.getQuestionId());
        // The model registers with its own presenter, so the Boolean result of every answer it
        // submits comes back to onResult.
        answerObserver.addObserver(this);
    }

    private Question cloneQuestion(Question question) {
        return question.makeClone();

    }

    /**
     * Sets totalAnswers to the sum of all counts and feeds each (count, id) pair to an IdTracker.
     * Example: counts {10:3, 11:5} give totalAnswers 8. getVotingItems depends on this running
     * first.
     */
    private IdTracker buildVoteCounts() {
        totalAnswers = 0;
        IdTracker trackedIds = new IdTracker();
        for (Long optionId : questionClone.getAnswerCounts().keySet()) {
            int count = questionClone.getAnswerCounts().get(optionId);
            totalAnswers += count;
            trackedIds.track(count, optionId);
        }
        return trackedIds;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    protected Set<Long> getOptionIds() {
        return buildVoteCounts().getIds();
    }

    public Long getQuestionId() {
        return questionClone.getQuestionId();
    }

    public List<VoteOption> getVotingItems() {

        IdTracker trackedIds = buildVoteCounts();
        // The same list instance is cleared and refilled on every call, so a list handed out
        // earlier changes too.
        votingItems.clear();
        for (Question.Option option : questionClone.getOptions()) {

            Integer answerCount = questionClone.getAnswerCounts().get(option.getQuestionOptionId());
            // An option nobody has chosen has no map entry and shows a count of 0.
            int count = answerCount == null ? 0 : answerCount.intValue();
            Boolean isOptionSelected = option.getQuestionOptionId().equals(questionClone.getAnswerByCurrentUser().get(optionIdKey));
            Boolean isOptionLongestAnswer = trackedIds.contains(option.getQuestionOptionId());
            votingItems.add(new VoteOption(option.getText(),
                    count,
                    totalAnswers,
                    isOptionSelected,
                    isOptionLongestAnswer,
                    option.getQuestionOptionId()));
        }

        return votingItems;
    }

    @Override
    public void onResult(Boolean result) {
        // On failure, roll the local answer back to the last confirmed state
        if (!result) {
            questionClone = cloneQuestion(question);
            // Publishing after the rollback lets observers redraw with the restored counts. The
            // success branch publishes nothing, because answer already published the optimistic
            // state.
            publish(null);
        } else {
            // The confirmed copy now matches the local state, so a later failure rolls back only
            // to this point.
            question = cloneQuestion(questionClone);
        }
    }

    public void setAnswerObserver(QuestionAnswerable answerObserver) {
        // Detaching from the old observer stops its results from reaching this model.
        if (this.answerObserver != null) {
            this.answerObserver.removeObserver(this);
        }
        this.answerObserver = answerObserver;
        answerObserver.addObserver(this);
    }

    /**
     * Moves the user's vote in the local counts. Example: counts {10:3, 11:5} with previous choice
     * 10; selecting 11 gives {10:2, 11:6}. A first vote only increments, and an option missing
     * from the map starts at 1.
     */
    public void selectOptionId(Long questionOptionId) {
        Map<Long, Integer> answerCounts = questionClone.getAnswerCounts();

        Map<String, Long> answersByUser = questionClone.getAnswerByCurrentUser();
        Long previousId = answersByUser.get(optionIdKey);
        if(previousId != null) {
            answerCounts.put(previousId, answerCounts.get(previousId) - 1);
        }

        if (answerCounts.get(questionOptionId) != null) {
            answerCounts.put(questionOptionId, answerCounts.get(questionOptionId) + 1);
        } else {
            answerCounts.put(questionOptionId, 1);
        }

        answersByUser.put(optionIdKey, questionOptionId);
        questionClone.setAnswerByCurrentUser(answersByUser);
    }

    public void answer(Long questionOptionId) {
        // Tapping the option that is already selected does nothing, so no request is sent and no
        // count is changed twice.
        if (questionOptionId.equals(getSelectedOptionId())) {
            return;
        }

        // Order matters: the local counts change first, then the request is sent, then
        // publish(null) shows the new choice before the server answers.
        selectOptionId(questionOptionId);
        answerObserver.answer(questionOptionId);

        publish(null);
    }

    public Long getSelectedOptionId() {
        return (Long)questionClone.getAnswerByCurrentUser().get(optionIdKey);
    }
}
