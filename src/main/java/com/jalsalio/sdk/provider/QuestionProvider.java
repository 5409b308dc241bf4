/*
 * Answers a question by POSTing a one-entry map that carries the chosen option id under
 * question_option_id to question/{id}/.
 */
package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.Filter;

import java.util.Collections;

public class QuestionProvider extends Provider {

	public ApiRequest<Void> answerQuestion(Long questionId, Long questionOptionId) {
		return post(new Filter("question").addPathSegment(questionId).endWithSlash(),
				Collections.singletonMap("question_option_id", questionOptionId), Void.class);
	}

}
