package com.jalsalio.mvvm.utils;

/**
 * Timer without a timeout: it is expired until it is touched.
 */
public class FlagTimer implements Expirable {
    private boolean armed;

    public FlagTimer() {
        reset();
    }

    @Override
    public void touch() {
        // Touching clears the flag, so the timer stays unexpired until reset.
        armed = false;
    }

    @Override
    public boolean isExpired() {
        return armed;
    }

    @Override
    public void reset() {
        // Starts expired, so the first isExpired check is true until touch is called.
        armed = true;
    }
}
