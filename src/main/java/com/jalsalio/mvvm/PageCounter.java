/*
 * Tracks a zero-based page position and turns it into a list offset. The position starts at 0 and
 * changes only through nextPage or setPosition.
 */
package com.jalsalio.mvvm;

/**
 * Counts the pages of a paged list: page n starts at offset n * pageSize.
 */
public class PageCounter {
    private static final int DEFAULT_PAGE_SIZE = 20;

    private final int pageSize;
    private int position;

    public PageCounter() {
        this(DEFAULT_PAGE_SIZE);
    }

    public PageCounter(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int current() {
        return getOffset();
    }

    public int getOffset() {
        // For example, position 2 with the default page size of 20 gives offset 40. current and
        // getItemId return this same value.
        return position * pageSize;
    }

    public int getItemId() {
        return getOffset();
    }

    public void nextPage() {
        position++;
    }
}
