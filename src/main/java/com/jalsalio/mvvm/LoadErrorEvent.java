package com.jalsalio.mvvm;

/**
 * Posted when a load of the given request type fails; listeners handle it as forbidden access.
 */
public class LoadErrorEvent extends ForbiddenAccessEvent {

    /**
     * Same type and false success as ForbiddenAccessEvent. Only the class differs.
     */
    public LoadErrorEvent(Type requestType) {
        super(requestType);
    }
}
