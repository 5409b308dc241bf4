package com.jalsalio.mvvm;

/**
 * Event2 that carries nothing but its type.
 */
public class SimpleEvent extends Event2 {

    /**
     * Carries no payload, so listeners act on getType alone.
     */
    public SimpleEvent(EventType type) {
        super(type);
    }
}
