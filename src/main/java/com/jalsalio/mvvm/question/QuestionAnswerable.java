/*
 * Contract for submitting an answer by option id and observing its Boolean result.
 */
package com.jalsalio.mvvm.question;

import com.jalsalio.mvvm.Callback;

public interface QuestionAnswerable {
    void removeObserver(Callback<Boolean> observer);

    void addObserver(Callback<Boolean> observer);

    void answer(Long optionId);
}
