package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.domain.Embed;

public class EmbedProvider extends Provider {

	/**
	 * @param request an Embed.CreateRequest, sent as it is
	 */
	public ApiRequest<Embed> addEmbed(Object request) {
		// The path ends with a slash.
		return post(new Filter("embed").endWithSlash(), request, Embed.class);
	}

}
