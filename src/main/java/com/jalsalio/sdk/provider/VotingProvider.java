/*
 * Casts and removes votes at voting/{reference id}/{voting id}. Adding POSTs a map of the rating
 * and then the poll data, and deleting sends a DELETE to the same path.
 */
package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.Filter;

import java.util.LinkedHashMap;
import java.util.Map;

public class VotingProvider extends Provider {

	/**
	 * @param voteData the answer of a poll, sent as it is
	 */
	public ApiRequest<Void> addRatingOrPoll(Long referenceId, long votingId, long rating, Object voteData) {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("rating", rating);
		body.put("data", voteData);
		return post(new Filter("voting").addPathSegment(referenceId).addPathSegment(votingId), body, Void.class);
	}

	public ApiRequest<Void> deleteVote(Long referenceId, long votingId) {
		return delete(new Filter("voting").addPathSegment(referenceId).addPathSegment(votingId));
	}

}
