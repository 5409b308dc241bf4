/*
 * Shows a sliding banner for one conversation. show fills in the title, message and optional icon,
 * slides the banner in, and schedules a slide-out after 3000 ms on a Handler. Tapping the title,
 * message or icon opens the conversation as a VIEW intent on a content URI built from the id,
 * while the close view only dismisses it; any tap cancels a pending slide-out first.
 */
package com.jalsalio.activity.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;

import app.provider.PodioContract;

public class PopUpFragment extends Fragment implements View.OnClickListener {
    private View popupView;
    private TextView titleView;
    private TextView messageView;
    private ImageView iconView;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private int popupId;
    private Handler handler;

    /**
     * The view is set GONE right after the slide-out animation starts.
     */
    private void startSlideOut() {
        popupView.startAnimation(slideOutAnimation);
        popupView.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_top_in);
        slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_top_out);
    }

    @Override
    public void onClick(View v) {
        // The handler is null once the timer has fired or the fragment has paused.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        startSlideOut();
        final int viewId = v.getId();
        // For an id of 42 the intent's data is CONVERSATION_URI with "42" appended as a path
        // segment.
        if (viewId != R.id.popup_close) {
            final Uri uri = PodioContract.CONVERSATION_URI.buildUpon()
                    .appendEncodedPath(Integer.toString(popupId)).build();
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            final Activity activity = getActivity();
            activity.startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        popupView = inflater.inflate(R.layout.fra_chat_popup, container, false);
        titleView = (TextView) popupView.findViewById(R.id.popup_title);
        titleView.setOnClickListener(PopUpFragment.this);
        messageView = (TextView) popupView.findViewById(R.id.popup_message);
        messageView.setOnClickListener(PopUpFragment.this);
        iconView = (ImageView) popupView.findViewById(R.id.popup_icon);
        iconView.setOnClickListener(PopUpFragment.this);
        popupView.findViewById(R.id.popup_close).setOnClickListener(PopUpFragment.this);
        return popupView;
    }

    @Override
    public void onPause() {
        super.onPause();
        handler = null;
    }

    /**
     * Requires onCreateView to have run, since the views are used directly. An empty or null icon
     * skips image loading, leaving whatever image the icon view already had.
     */
    public void show(int id, String title, String message, String icon) {
        popupId = id;
        titleView.setText(title);
        messageView.setText(message);
        if (icon != null && icon.length() > 0) {
            PodioApplication.getDataStore().loadImage(icon, iconView);
        }
        popupView.setVisibility(View.VISIBLE);
        popupView.startAnimation(slideInAnimation);
        if (handler == null) {
            handler = new Handler();
        }
        // Clearing earlier callbacks means repeated calls leave only the latest 3000 ms timer
        // pending.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startSlideOut();
                handler = null;
            }
        }, 3000);
    };

}
