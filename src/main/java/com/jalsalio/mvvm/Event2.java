/*
 * Holds only an EventType, fixed at construction. Any data an event needs must come from a
 * subclass.
 */
package com.jalsalio.mvvm;

/**
 * Event that a presenter publishes to its view.
 */
public class Event2 {

    /**
     * Many of these names also appear in Event.Type, but the two are separate enums, so values
     * from one never compare equal to values from the other.
     */
    public enum EventType {
        ADD_STATUS,
        USER_NOT_IN_WORKSPACE,
        WORKSPACE_PICKED,
        STATUS_ADD_POST_BUTTON_STATE_CHANGE,
        SHOW_FAILURE_MESSAGE,
        DELETE_EMBED,
        EMBED_ADDED,
        TASK_RENDER,
        MENTION_PERFORM_FILTERING,
        FILE_ADDED,
        FILE_COMPLETE,
        FILE_FAILED,
        FILES_CLEARED,
        DOWNLOAD_MANAGER_DISABLED,
        NOTIFICATION_GROUP,
        ADD_BUTTON_STATE_CHANGE,
        ADD_BUTTON_CLICKED,
        ITEM,
        ITEM_UPDATE_CREATE_DONE,
        ITEM_DELETED,
        ITEM_ACCESS_RIGHTS_UPDATE,
        ATTENTION_DIALOG,
        FORBIDDEN_ACCESS,
        LIKE_STATE_CHANGE,
        RESOLVED_URL,
        REFERENCE_SEARCH_PICKED,
        REFERENCE_SEARCH_FILTER,
        COMMENT
    }

    private final EventType type;

    public Event2(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }
}
