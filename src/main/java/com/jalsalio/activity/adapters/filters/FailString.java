package com.jalsalio.activity.adapters.filters;

/**
 * Wraps a string with prefix-based equality: an instance equals another when its string starts with the other's string.
 * Looking up a query in a set of failed queries therefore also matches when the query extends a query that already
 * returned no results, e.g. "Johabcds" matches a stored "Johabc".
 */
public class FailString {

    private String mFailString;

    public FailString(String failString) {
        mFailString = failString;
    }

    @Override
    public boolean equals(Object o) {
        return mFailString.startsWith(((FailString) o).mFailString);
    }

    @Override
    public int hashCode() {
        // constant so that prefix-equal instances always land in the same bucket
        return 1;
    }
}
