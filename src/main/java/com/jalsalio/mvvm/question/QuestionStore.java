/*
 * Static helpers that turn stream items and comments into QuestionViewModel instances, expose
 * their vote options, and forward option taps to the matching view model. Questions from status
 * stream objects are shared through a process-wide map keyed by question id. Binding the same
 * status again therefore reuses one model and its local answer, unless the data came from a
 * network load. lastWasNew reports whether the latest getOrCreateQuestion call built a fresh
 * model. Comment questions are never cached; createQuestionFrom builds a new model on every call.
 */
package com.jalsalio.mvvm.question;

import com.jalsalio.mvvm.comments.CommentItemViewModel;
import com.jalsalio.mvvm.item.field.comments.CommentFieldModel;
import com.jalsalio.mvvm.item.voting.VoteOption;
import com.jalsalio.mvvm.stream.StreamItemViewModel;
import com.jalsalio.mvvm.stream.StreamPresenter;
import com.jalsalio.sdk.domain.CommentDto;
import com.jalsalio.sdk.domain.ObjectType;
import com.jalsalio.sdk.domain.question.Question;
import com.jalsalio.sdk.internal.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import streamdata.StatusStreamObject;
import streamdata.StreamObject;

public class QuestionStore {

    /**
     * Filled only by getOrCreateQuestion and never emptied here. It is static and has no
     * synchronization.
     */
    private static Map<Long, QuestionViewModel> questionsById = new HashMap<>();
    /**
     * Updated only by calls that get past the early null returns; calls that return null leave the
     * previous value in place.
     */
    public static boolean lastWasNew = false;

    public static void selectOptionFromComment(CommentItemViewModel votingItemViewModel, int position) {
        QuestionStore.selectOption(votingItemViewModel.getQuestion(), position);
    }

    private static void selectOption(QuestionViewModel question, int position) {
        // The position indexes the list that getVotingItems rebuilds in the question's option
        // order, so it must match the row the user tapped. A position outside that list throws.
        question.answer(question.getVotingItems().get(position).getId());
    }

    public static void selectOptionFromItem(StreamItemViewModel votingItemViewModel, int position) {
        QuestionStore.selectOption(votingItemViewModel.getQuestion(), position);
    }

    /**
     * Only the first question of a list is ever modelled; a null or empty list (as judged by
     * Utils.isEmpty) gives null.
     */
    private static Question firstQuestion(List<Question> questions) {
        if (Utils.isEmpty(questions)) {
            return null;
        }

        return questions.get(0);
    }

    /**
     * Builds a new, uncached model on every call, or returns null when the comment has no
     * question.
     */
    public static QuestionViewModel createQuestionFrom(CommentDto commentDto) {
        if (QuestionStore.firstQuestion(commentDto.getQuestions()) == null) {
            return null;
        }
        return new QuestionViewModel(QuestionStore.firstQuestion(commentDto.getQuestions()));
    }

    public static QuestionViewModel getOrCreateQuestion(StreamObject item, StreamPresenter.StreamResult.Source loadingState) {
        // Anything other than a status stream object has no question here.
        if (item.getType() != ObjectType.status) {
            return null;
        }

        StatusStreamObject status = (StatusStreamObject)item;

        // Statuses without a question get no model and no cache entry.
        if (QuestionStore.firstQuestion(status.getStatus().getQuestions()) == null) {
            return null;
        }
        Long questionId = QuestionStore.firstQuestion(status.getStatus().getQuestions()).getQuestionId();
        QuestionViewModel questionViewModel = questionsById.get(questionId);
        // Network loads always replace the cached question
        if (questionViewModel == null
                || loadingState.equals(StreamPresenter.StreamResult.Source.NETWORK)
                || loadingState.equals(StreamPresenter.StreamResult.Source.NETWORK_RESET_REFRESH)) {
            // Example: a status bound twice from a non-network source gets the same model both
            // times and keeps its local answer. A NETWORK or NETWORK_RESET_REFRESH load replaces
            // the model with one built from the new data.
            questionViewModel = new QuestionViewModel(QuestionStore.firstQuestion(status.getStatus().getQuestions()));
            questionsById.put(questionId, questionViewModel);
            lastWasNew = true;
        } else {
            lastWasNew = false;
        }
        return questionViewModel;
    }

    public static List<VoteOption> getCommentOptions(CommentItemViewModel item) {
        return item.getQuestion().getVotingItems();
    }

    /**
     * Requires the field's comment to carry a question; there is no null check.
     */
    public static List<VoteOption> getFieldCommentOptions(CommentFieldModel model) {
        return model.getComment().getQuestion().getVotingItems();
    }


    public static List<VoteOption> getItemOptions(StreamItemViewModel item) {
        Long questionId = item.getQuestion().getQuestionId();
        // Swaps in the cached model so the options reflect its latest local answer. Items whose
        // question id was never cached keep the model they already hold.
        if(questionsById.containsKey(questionId)) {
            item.setQuestion(questionsById.get(questionId));
        }
        return item.getQuestion().getVotingItems();
    }
}
