/*
 * Counts the pages loaded so far and derives the next offset as PAGE_SIZE times that count, so 2
 * pages give offset 40.
 */
package com.jalsalio.mvvm.taskappwidget;

public class TaskModelPageState {

    public static final int PAGE_SIZE = 20;

    private int lastFetchedPage = 0;

    public int getPageLimit() {
        return PAGE_SIZE;
    }

    public int getPageOffset() {
        return PAGE_SIZE * lastFetchedPage;
    }


    public void onPageRequestSuccess() {
        lastFetchedPage++;
    }


}
