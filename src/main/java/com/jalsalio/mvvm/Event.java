/*
 * An immutable pair of a Type and a success flag; subclasses such as ForbiddenAccessEvent add
 * detail.
 */
package com.jalsalio.mvvm;

/**
 * Result that a model or loader posts to its listeners: what happened and whether it worked.
 */
public class Event {

    public enum Type {
        ADD_STATUS,
        USER_NOT_IN_WORKSPACE,
        APPLICATION,
        ITEM,
        ITEM_CREATE_RESULT,
        ATTENTION_DIALOG,
        FORBIDDEN_ACCESS,
        DELETED,
        DELETED_GRANTS,
        LIKE,
        UNLIKE,
        TASK,
        NOTIFICATION_GROUP,
        RESOLVED_URL,
        COMMENT
    }

    /**
     * Constants that alias four of the Type values, so they can be named through this interface;
     * they are the same enum instances.
     */
    public interface EventType {
        Type ADD_STATUS = Type.ADD_STATUS;
        Type USER_NOT_IN_WORKSPACE = Type.USER_NOT_IN_WORKSPACE;
        Type RESOLVED_URL = Type.RESOLVED_URL;
        Type COMMENT = Type.COMMENT;
    }

    private final Type type;
    /**
     * False when the action named by type failed.
     */
    private final boolean success;

    public Event(Type type, boolean success) {
        this.type = type;
        this.success = success;
    }

    public Type getType() {
        return type;
    }

    public boolean isSuccess() {
        return success;
    }
}
