/*
 * An event of type MENTION_PERFORM_FILTERING carrying a mention query and an int. FilterTask fills
 * the int with the key code passed to scheduleFilter.
 */
package com.jalsalio.mvvm.mentions;

import com.jalsalio.mvvm.Event2;

public class MentionFilterRequest extends Event2 {
    private String query;
    private int cursorPosition;

    public MentionFilterRequest(String query, int cursorPosition) {
        super(EventType.MENTION_PERFORM_FILTERING);
        this.query = query;
        this.cursorPosition = cursorPosition;
    }

    public int getCursorPosition() {
        return cursorPosition;
    }


    public String getQuery() {
        return this.query;
    }
}
