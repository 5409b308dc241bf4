/*
 * Shows a poll as a list of options, each with its share of the votes. setup registers this view
 * with the view model and hands the view model's answer items to a VoteOptionsAdapter. A tap on a
 * row passes an offline check, then either removes the vote or votes for that option.
 * onDataChanged re-reads the answers and tells the adapter to redraw.
 */
package com.jalsalio.mvvm.item.voting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.jalsalio.R;
import com.jalsalio.mvvm.DataListener;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.mvvm.item.voting.viewmodels.PollVotingViewModel;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.widget.ScrollViewableListView;

import java.util.List;

import analytics2.AnalyticsLogger;

public class PollVoteView extends FieldBlockView implements DataListener {

    private ScrollViewableListView listView;
    private List<VoteOption> options;
    /**
     * Assigned in setup, so the click listener and onDataChanged need setup to have run first.
     */
    private PollVotingViewModel viewModel;
    private VoteOptionsAdapter adapter;

    public PollVoteView(Context context) {
        super(context);
    }

    public PollVoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PollVoteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDataChanged(Object data) {
        // Re-reads the answer list and asks the adapter to redraw its rows.
        options = viewModel.getAnswerItems();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initViews() {
        View view = inflate(getContext(), R.layout.app_field_poll_voting, this);
        listView = (ScrollViewableListView) view.findViewById(R.id.rows);
    }

    @Override
    public void refreshViews() {
        // Detaching the adapter empties the list until setup attaches a new one.
        listView.setAdapter(null);
    }

    @Override
    protected boolean hasLabelIcon() {
        return false;
    }

    @Override
    protected void setup(FieldViewModel viewModel) {
        AnalyticsLogger.logEvent("poll_vote_displayed", null);
        // The cast requires a PollVotingViewModel; any other type throws ClassCastException.
        this.viewModel = (PollVotingViewModel) viewModel;
        this.viewModel.addListener(this);

        options = this.viewModel.getAnswerItems();
        adapter = new VoteOptionsAdapter(getContext(), options);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int row, long i) {
                AppUtils.vibrate2();

                /* Check if we're offline. */
                if (AppUtils.toastIfOffline()) {
                    return;
                }

                /* Tapping the selected option removes the vote, any other option votes for it. */
                if (PollVoteView.this.viewModel.getAnswerItems().get(row).isSelected()) {
                    PollVoteView.this.viewModel.unvote();
                } else {
                    PollVoteView.this.viewModel.vote(PollVoteView.this.viewModel.getAnswerItems().get(row).getId());
                }
            }
        });
    }
}
