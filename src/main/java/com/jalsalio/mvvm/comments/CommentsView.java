/*
 * Shows the comment list inside a LinearLayout and binds it to a CommentsPage presenter that holds
 * the comments and the saved scroll state. The first bind creates the adapter and restores the
 * scroll position; later binds only hand the adapter the current comments. A hasMore flag, set
 * through requestScrollToBottom, makes the next bind scroll to the last row and then clears the
 * flag.
 */
package com.jalsalio.mvvm.comments;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;

import com.jalsalio.R;
import com.jalsalio.mvvm.files.FilesListener;

public class CommentsView extends LinearLayout {

    private ListView commentList;

    private CommentListAdapter adapter;
    private CommentsPage presenter;

    public CommentsView(Context context) {
        super(context);
        initViews();
    }

    public CommentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CommentsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.inf_comments, this);
        commentList = (ListView) findViewById(R.id.comments);
    }

    public void addHeaderView(View header) {
        commentList.addHeaderView(header);
    }

    /**
     * Needs a prior bind, since presenter is null before it; it only sets the flag, and the scroll
     * happens on the next bind.
     */
    public void requestScrollToBottom() {
        presenter.setHasMore(true);
    }

    public void bind(CommentsPage viewModel, FragmentManager fm, FilesListener filesListener) {
        presenter = viewModel;
        if (adapter == null) {
            adapter = new CommentListAdapter(getContext(), fm, filesListener, presenter.getComments());
            // offset and limit come from onSaveInstanceState as the first visible position and
            // that row's top in pixels; for example, offset 5 and limit -40 puts row 5 forty
            // pixels above the list top.
            commentList.setAdapter(adapter);
            // Preserve position
            commentList.setSelectionFromTop(presenter.getOffset(), presenter.getLimit());
        } else {
            adapter.setComments(presenter.getComments());
        }

        if (presenter.isHasMore()) {
            commentList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // getCount() is read when the runnable runs, 300 ms after bind, not at bind
                    // time.
                    commentList.smoothScrollToPosition(commentList.getCount() - 1);
                }
            }, 300);
            presenter.setHasMore(false);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        if (presenter != null) {
            presenter.setOffset(commentList.getFirstVisiblePosition());
            View v = commentList.getChildAt(0);
            // With no visible child, as in an empty list, the saved top is 0.
            presenter.setLimit((v == null) ? 0 : v.getTop());
        }
        return super.onSaveInstanceState();
    }

}
