/*
 * Holds one page of comment view models with its paging values: offset, limit and whether more
 * comments remain. The setters only store values, and nothing here loads or computes them.
 */
package com.jalsalio.mvvm.comments;

import com.jalsalio.mvvm.BasePresenter;

import java.util.List;

public class CommentsPage extends BasePresenter<Void> {

    private int limit;
    /**
     * Starts as false, so a page reports no more comments until setHasMore is called.
     */
    private boolean hasMore = false;
    private List<CommentItemViewModel> comments;
    private int offset;

    public boolean isHasMore() {
        return hasMore;
    }

    public void setComments(List<CommentItemViewModel> comments) {
        this.comments = comments;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;

    }

    public List<CommentItemViewModel> getComments() {
        return comments;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

}
