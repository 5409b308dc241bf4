/*
 * Submits the chosen option for a question through PodioApi.question and reduces the outcome to
 * one Boolean callback. On success the callback gets true and an analytics event is logged. On
 * error the throwable goes to Crashlytics, a line naming the question id goes to the log, and the
 * callback gets false.
 */
package com.jalsalio.mvvm.question;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.PodioApi;

import analytics2.AnalyticsLogger;

public class QuestionAnswerRequest {
    public void answerQuestion(final Long questionId, Long questionOptionId, final ResultCallback<Boolean> callback) {
        PodioApi.question.answerQuestion(questionId, questionOptionId)
                .withResultListener(new ApiRequest.ResultListener<Void>() {
                    @Override
                    public boolean onRequestPerformed(Void result) {
                        // The caller is told of success before the analytics event is logged.
                        callback.onResult(true);
                        AnalyticsLogger.logEvent("share_a_question_answered", null);
                        return true;
                    }
                }).withErrorListener(new ApiRequest.ErrorListener() {
                    @Override
                    public boolean onErrorOccurred(Throwable throwable) {
                        FirebaseCrashlytics.getInstance().recordException(throwable);
                        // Only the question id is written to the log, not the option id.
                        Log.e(QuestionAnswerRequest.class.getName(), "failed to answer Question id: " + questionId);
                        callback.onResult(false);
                        return false;
                    }
                });

    }

}
