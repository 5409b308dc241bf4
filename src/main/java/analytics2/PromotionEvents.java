/*
 * Reports promotion lifecycle events and NPS submissions. Every method first stores the fixed
 * global-home context string, then adds integer ids. Displayed, clicked and ended bundles
 * therefore hold two entries and the NPS bundle holds three. For example, logNpsSubmitted(7, 9)
 * records the context string, nps_id 7 and nps_score 9.
 */
package analytics2;

import android.os.Bundle;

public class PromotionEvents {

    /**
     * promotionId is stored with putInt under promotion_id. Displayed, clicked and ended share
     * this layout and differ only in the event name.
     */
    public static void logDisplayed(int promotionId) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKeys.PromotionKeys.PromotionParamKeys.CONTEXT_PARAM,
                AnalyticsKeys.PromotionKeys.PromotionContextKeys.GLOBAL_HOME_CONTEXT);
        bundle.putInt(AnalyticsKeys.PromotionKeys.PromotionParamKeys.ID_PARAM, promotionId);
        AnalyticsLogger.logEvent(AnalyticsKeys.PromotionKeys.DISPLAYED, bundle);
    }

    public static void logClicked(int promotionId) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKeys.PromotionKeys.PromotionParamKeys.CONTEXT_PARAM,
                AnalyticsKeys.PromotionKeys.PromotionContextKeys.GLOBAL_HOME_CONTEXT);
        bundle.putInt(AnalyticsKeys.PromotionKeys.PromotionParamKeys.ID_PARAM, promotionId);
        AnalyticsLogger.logEvent(AnalyticsKeys.PromotionKeys.CLICKED, bundle);
    }

    public static void logEnded(int promotionId) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKeys.PromotionKeys.PromotionParamKeys.CONTEXT_PARAM,
                AnalyticsKeys.PromotionKeys.PromotionContextKeys.GLOBAL_HOME_CONTEXT);
        bundle.putInt(AnalyticsKeys.PromotionKeys.PromotionParamKeys.ID_PARAM, promotionId);
        AnalyticsLogger.logEvent(AnalyticsKeys.PromotionKeys.ENDED, bundle);
    }

    /**
     * Unlike the other three methods, this one omits promotion_id. Both integers are stored
     * exactly as passed, with no range check.
     */
    public static void logNpsSubmitted(int npsId, int npsScore) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKeys.PromotionKeys.PromotionParamKeys.CONTEXT_PARAM,
                AnalyticsKeys.PromotionKeys.PromotionContextKeys.GLOBAL_HOME_CONTEXT);
        bundle.putInt(AnalyticsKeys.PromotionKeys.PromotionParamKeys.NPS_ID_PARAM, npsId);
        bundle.putInt(AnalyticsKeys.PromotionKeys.PromotionParamKeys.NPS_SCORE_PARAM, npsScore);
        AnalyticsLogger.logEvent(AnalyticsKeys.PromotionKeys.NPS_SUBMITTED, bundle);
    }
}
