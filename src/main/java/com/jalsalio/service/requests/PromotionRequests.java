package com.jalsalio.service.requests;

import com.jalsalio.service.ApiIntents;

/**
 * The promotion and NPS requests of {@link ApiIntents.PromotionIntents}.
 */
public class PromotionRequests extends ApiIntents.PromotionIntents {
}
