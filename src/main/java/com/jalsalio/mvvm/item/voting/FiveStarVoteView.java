/*
 * Shows a five-star rating field with three parts: a RatingBar for the user's own vote, a text
 * line with the vote count and average, and a clear button that removes the vote. setup must run
 * after initViews, because it binds listeners to the views that initViews looks up. setup also
 * registers this view with the view model, so later changes arrive in onDataChanged. User actions
 * pass an offline check before vote or unvote is called. refreshViews unbinds the listeners and
 * blanks the views.
 */
package com.jalsalio.mvvm.item.voting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.mvvm.DataListener;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.mvvm.item.voting.viewmodels.RatingVotingViewModel;
import com.jalsalio.utils.AppUtils;

import analytics2.AnalyticsLogger;

public class FiveStarVoteView extends FieldBlockView implements DataListener {

    private RatingBar ratingBar;
    private TextView averageText;
    private ImageView clearButton;
    /**
     * Set and cast in setup, and read by the listeners and onDataChanged, so it is null until
     * setup has run.
     */
    private RatingVotingViewModel viewModel;

    public FiveStarVoteView(Context context) {
        super(context);
    }

    public FiveStarVoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FiveStarVoteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Lets only taps set the rating. The DOWN x is remembered and the DOWN is passed on. Every
     * MOVE is consumed, so dragging never slides the stars. An UP is consumed, and so never
     * reaches the bar's own handling, when the finger has moved 10 px or more. For example, DOWN
     * at 100 and UP at 105 gives a variance of 5, so the UP goes through; UP at 130 gives 30, so
     * it is swallowed.
     */
    private void bindTouchGuard(final RatingBar ratingBar) {
        ratingBar.setOnTouchListener(new OnTouchListener() {
            private float x;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    x = event.getX();
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float x1 = event.getX();
                    float variance = 0;
                    if (x1 < x) {
                        variance = x - x1;
                    } else if (x1 > x) {
                        variance = x1 - x;
                    }

                    boolean b = variance < 10;
                    return !b;
                }

                return false;
            }
        });
    }

    /**
     * A count of 0 shows the no-votes text. Otherwise it shows the formatted average and count,
     * followed by the singular word when the count is 1 and the plural word for any other count.
     */
    private void showAverage(Integer count, Float average) {
        averageText.setText((count == 0) ? getResources().getString(R.string.strNoVotesYet) : getResources().getString(R.string.strAverageStars, average, count) + " " + ((count == 1) ? getResources().getString(R.string.strVote) : getResources().getString(R.string.strVotes)));
    }

    private void setRatingBar(Long value) {
        // A value of 0 means no vote, so there is nothing to clear; INVISIBLE still keeps the
        // button's layout space.
        clearButton.setVisibility((value == 0) ? View.INVISIBLE : View.VISIBLE);
        ratingBar.setRating(value);
    }

    @Override
    public void onDataChanged(Object data) {
        showAverage(viewModel.getCount(), viewModel.getAverage());
        setRatingBar(viewModel.getValue());
    }

    @Override
    public void initViews() {
        View view = inflate(getContext(), R.layout.fivestar_vote_field, this);
        ratingBar = view.findViewById(R.id.rating_bar);
        averageText = view.findViewById(R.id.vote_average_text);
        clearButton = view.findViewById(R.id.clear);

        // Installed once here, not in setup, so the guard stays on the bar after refreshViews
        // removes the other listeners.
        bindTouchGuard(ratingBar);
    }

    @Override
    public void refreshViews() {
        // Listeners are dropped before the values are reset, so the blank view holds no callbacks
        // bound to the last view model until setup runs again.
        clearButton.setOnClickListener(null);
        ratingBar.setOnRatingBarChangeListener(null);
        ratingBar.setRating(0);
        averageText.setText("");
    }

    @Override
    protected boolean hasLabelIcon() {
        return false;
    }

    @Override
    protected void setup(FieldViewModel viewModel) {
        AnalyticsLogger.logEvent("fivestar_vote_displayed", null);
        // The cast requires a RatingVotingViewModel; any other FieldViewModel throws
        // ClassCastException here.
        this.viewModel = (RatingVotingViewModel) viewModel;
        this.viewModel.addListener(this);

        showAverage(this.viewModel.getCommittedState().getCount(), this.viewModel.getCommittedState().getAverage());

        clearButton.setVisibility((this.viewModel.getValue() == 0) ? View.GONE : View.VISIBLE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.vibrate2();

                /* Check if we're offline. */
                if (AppUtils.toastIfOffline()) {
                    return;
                }

                FiveStarVoteView.this.viewModel.unvote();
            }
        });

        setRatingBar(this.viewModel.getValue());
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // setRating calls made in code also fire this listener, with fromUser false, so
                // this check stops the resets below from casting a vote themselves.
                if (fromUser) {
                    AppUtils.vibrate2();

                    /* Check if we're offline. */
                    if (AppUtils.toastIfOffline()) {
                        // Reset the bar back to what it was before the voting.
                        ratingBar.setRating(FiveStarVoteView.this.viewModel.getValue());
                        return;
                    }

                    // ceil rounds a partial star up, so a rating of 3.5 is sent as 4. The next
                    // line then sets the bar back to the value the view model holds.
                    FiveStarVoteView.this.viewModel.vote((long) Math.ceil(ratingBar.getRating()));
                    ratingBar.setRating(FiveStarVoteView.this.viewModel.getValue());
                }
            }
        });
    }
}
