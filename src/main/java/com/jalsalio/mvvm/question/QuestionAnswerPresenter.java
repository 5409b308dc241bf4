/*
 * Sends an answer for one fixed question id through a QuestionAnswerRequest and publishes the
 * Boolean outcome. The addObserver and removeObserver methods of QuestionAnswerable come from
 * LoaderBase, so QuestionViewModel receives that result through its onResult.
 */
package com.jalsalio.mvvm.question;

import com.jalsalio.mvvm.LoaderBase;
import com.jalsalio.mvvm.ResultCallback;

public class QuestionAnswerPresenter extends LoaderBase<Boolean> implements QuestionAnswerable {
    private final Long questionId;
    private final QuestionAnswerRequest answerRequest;

    public QuestionAnswerPresenter(Long questionId) {
        this.questionId = questionId;
        this.answerRequest = new QuestionAnswerRequest();
    }

    @Override
    public void answer(Long questionOptionId) {
        answerRequest.answerQuestion(
                questionId,
                questionOptionId,
                new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        // The result is true when the request succeeded and false after an error,
                        // exactly as the request passes it.
                        publish(result);
                    }
                });
    }
}
