package com.jalsalio.mvvm;

/**
 * Unsuccessful FORBIDDEN_ACCESS event that names the kind of request that was refused.
 */
public class ForbiddenAccessEvent extends Event {
    private final Type requestType;

    public ForbiddenAccessEvent(Type requestType) {
        super(Type.FORBIDDEN_ACCESS, false);
        // getType is always FORBIDDEN_ACCESS, so the kind of the refused request is kept here.
        this.requestType = requestType;
    }

    public Type getRequestType() {
        return requestType;
    }
}
