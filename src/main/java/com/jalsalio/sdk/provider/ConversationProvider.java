/*
 * Builds conversation requests on the base provider: a GET of one conversation event by its id,
 * and a POST with no body to conversation/{id}/read that marks a conversation read.
 */
package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.domain.conversation.ConversationEvent;

public class ConversationProvider extends Provider {

	public ApiRequest<ConversationEvent> getConversationEvent(long eventId) {
		return get(new Filter("conversation/event").addPathSegment(eventId), ConversationEvent.class);
	}

	public ApiRequest<Void> markConversationAsRead(long conversationId) {
		return post(new Filter("conversation").addPathSegment(conversationId).addPathSegment("read"), null, Void.class);
	}

}
