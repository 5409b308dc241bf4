/*
 * Supplies promotion and NPS response data, and takes back a score, free-text feedback and a
 * notice that the promotion ended.
 */
package com.jalsalio.activity.interfacas;

import com.jalsalio.gson.dao.NpsResponse;
import com.jalsalio.gson.dto.PromotionDTO;

public interface IPromotionController {

	NpsResponse getNps();

	PromotionDTO getPromotion();

	void postPromotionEnd();

	void submitFeedback(String feedback);

	void submitScore(int score);
}
