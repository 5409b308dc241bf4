/*
 * A message-carrying Event2 whose type is fixed to SHOW_FAILURE_MESSAGE, for observers that
 * display failure text.
 */
package com.jalsalio.mvvm.utils;

import com.jalsalio.mvvm.Event2;

public class FailureMessageAction extends Event2 {
    private String message;

    public FailureMessageAction(String message) {
        super(EventType.SHOW_FAILURE_MESSAGE);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
