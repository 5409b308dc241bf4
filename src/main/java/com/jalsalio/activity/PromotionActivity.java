package com.jalsalio.activity;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentManager;

import analytics2.PromotionEvents;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.FeedbackFragment;
import com.jalsalio.activity.fragments.NpsRatingFragment;
import com.jalsalio.activity.fragments.PromotionBannerFragment;
import com.jalsalio.activity.fragments.PromotionFragment;
import com.jalsalio.gson.ReferenceJsonParser;
import com.jalsalio.gson.dao.NpsResponse;
import com.jalsalio.gson.dto.Promotion;
import com.jalsalio.service.receiver.MessageHandlerReceiver;
import com.jalsalio.service.requests.PromotionRequests;

import org.codehaus.jackson.JsonNode;

import view.ItemView;

/**
 * Shows one promotion parsed from the intent's JSON extra, using either an NPS rating fragment or
 * a banner fragment, and acts as that fragment's ItemView host. Picking a score (showPosition)
 * posts a new NPS response; on success the server's copy is kept and a thank-you fragment replaces
 * the current one. Feedback text (setTitle) then updates that response, and success leads to
 * refresh, which ends the promotion on the server and finishes with a slide-out animation. Any
 * non-2xx reply calls onReady on the current fragment so it can take input again.
 */
public class PromotionActivity extends ToolbarActivity implements ItemView {

    private Promotion promotion;
    private ReferenceJsonParser promotionParser;
    private NpsResponse npsResponse;
    FragmentManager fragmentManager;
    PromotionFragment promotionFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        promotionParser = new ReferenceJsonParser();
        final String promotionData = this.getIntent().getStringExtra("com.jalsalio.promotion");
        promotion = promotionParser.getPromotion(promotionData);

        fragmentManager = getSupportFragmentManager();

        // On recreation the fragment manager restores the fragment, so adding it again would
        // duplicate it; the restored fragment is looked up instead.
        if (savedInstanceState == null) {

            // Only this exact display type shows the rating fragment; every other value falls back
            // to the banner.
            if (promotion.getDisplayType().equals("ios_net_promoter_score")) {
                promotionFragment = NpsRatingFragment.newInstance();
            } else {
                promotionFragment = PromotionBannerFragment.newInstance();
            }
            fragmentManager.beginTransaction().add(R.id.promotion_container, promotionFragment).commit();
        } else {
            promotionFragment = (PromotionFragment) fragmentManager.findFragmentById(R.id.promotion_container);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_promotion;
    }

    @Override
    public Promotion getModel() {
        return promotion;
    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation for the screen below, while this one slides out toward the bottom.
        this.overridePendingTransition(0, R.anim.act_slide_bottom_out);
    }

    @Override
    public NpsResponse getDataSource() {
        return npsResponse;
    }

    public void setNpsResponse(NpsResponse npsResponse) {
        this.npsResponse = npsResponse;
    }

    @Override
    public void showPosition(int position) {
        // Every score starts a fresh response carrying only the score; the server reply replaces
        // it in submitResponse.
        npsResponse = new NpsResponse();
        npsResponse.setScore(position);
        submitResponse(true);
    }

    @Override
    public void refresh() {
        PromotionEvents.logEnded(promotion.getPromotionId());

        // Logs the end, then asks the server to end the promotion; the screen closes only once
        // that request returns a 2xx status.
        handleIntent(PromotionRequests.endPromotion(promotion.getPromotionId(), new MessageHandlerReceiver(new Handler(), this) {
            @Override
            public void onSuccess(JsonNode result) {

            }

            @Override
            public boolean handleError(boolean isCacheResult, JsonNode result) {
                return false;
            }

            @Override
            public void onResult(int statusCode, String returnData) {
                // For example 204 closes the screen, while 404 leaves it open and returns control
                // to the fragment.
                if (statusCode >= 200 && statusCode < 300) {
                    finish();
                } else {
                    promotionFragment.onReady();
                }
            }
        }));
    }

    @Override
    public void setTitle(String feedback) {
        // npsResponse must already exist, which means a score was submitted first; its npsId,
        // taken from the server reply, selects the response to update.
        npsResponse.setFeedback(feedback);
        submitResponse(false);
    }

    public void showThankYouFragment() {
        promotionFragment = FeedbackFragment.newInstance();
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.promotion_container, promotionFragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // The back press is handled by the parent first, and the promotion is still ended on the
        // server.
        super.onBackPressed();
        refresh();
    }

    /**
     * score chooses both the request (post a new response or update an existing one) and what
     * follows success (thank-you screen or ending the promotion).
     */
    private void submitResponse(final boolean score) {

        final MessageHandlerReceiver handler = new MessageHandlerReceiver(new Handler(), this) {
            @Override
            public void onSuccess(JsonNode result) {

            }

            @Override
            public boolean handleError(boolean isCacheResult, JsonNode result) {
                return false;
            }

            @Override
            public void onResult(int statusCode, String returnData) {
                if (statusCode >= 200 && statusCode < 300) {
                    if (score) {
                        // The parsed reply replaces the local response so later feedback updates
                        // have the server's npsId.
                        setNpsResponse(promotionParser.getNps(returnData));
                        PromotionEvents.logNpsSubmitted(npsResponse.getNpsId(), npsResponse.getScore());
                        showThankYouFragment();
                    } else {
                        refresh();
                    }
                } else {
                    promotionFragment.onReady();
                }
            }
        };
        if (score) {
            handleIntent(PromotionRequests.postNps(npsResponse, handler));
        } else {
            handleIntent(PromotionRequests.updateNps(npsResponse.getNpsId(), npsResponse, handler));
        }
    }
}
