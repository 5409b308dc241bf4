package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.domain.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StatusProvider extends Provider {

	/**
	 * @param alertInvite whether the query carries alert_invite=true, so that a mention of a user
	 *            outside the workspace fails with a SpaceInviteException
	 */
	public ApiRequest<Status> addStatusMessage(long spaceId, boolean alertInvite, String text, List<Long> fileIds) {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("value", text);
		// Null becomes an empty list, so file_ids is always sent.
		body.put("file_ids", fileIds != null ? fileIds : new ArrayList<Long>());
		Filter target = new Filter("status/space").addPathSegment(spaceId).endWithSlash()
				.addQueryParameter("alert_invite", alertInvite ? Boolean.TRUE : null);
		return post(target, body, Status.class);
	}

}
