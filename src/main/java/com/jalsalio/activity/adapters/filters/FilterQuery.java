package com.jalsalio.activity.adapters.filters;

/**
 * A query string as kept in a filter's set of queries; two queries are equal when their texts are.
 */
public class FilterQuery {

    private final String query;

    public FilterQuery(String query) {
        this.query = query == null ? "" : query;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FilterQuery)) {
            return false;
        }
        return query.equals(((FilterQuery) o).query);
    }

    @Override
    public int hashCode() {
        return query.hashCode();
    }
}
