package com.jalsalio.mvvm.utils;

/**
 * Timer that expires once its timeout has passed since the last touch.
 */
public class TimeoutTimer implements Expirable {
    private long startTime, timeoutMillis;

    public TimeoutTimer() {
        reset();
    }

    @Override
    public void touch() {
        startTime = System.currentTimeMillis();
    }

    @Override
    public boolean isExpired() {
        // Expired only once strictly more than timeoutMillis has passed since the last touch.
        long now = System.currentTimeMillis();
        long diff = now - startTime;
        boolean overTimeout = diff > timeoutMillis;
        return overTimeout;
    }

    @Override
    public void reset() {
        // A zero start time makes a fresh or reset timer expired at once until touched.
        startTime = 0;
        // 1 * 60 * 1000 * 20 is 1,200,000 ms.
        timeoutMillis = 1 * 60 * 1000 * 20; // default to 20 minutes
    }
}
