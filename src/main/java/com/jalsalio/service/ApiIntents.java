/*
 * Builds Android Intents that describe HTTP calls for a separate HTTP service, plus a few plain
 * URL strings for images. Every intent carries the same action and a URL made from the AppConfig
 * API base plus path segments, then gets query parameters, an optional body and content type, a
 * method and a ResultReceiver that gets the response. Nested static classes group the builders by
 * API area, and the instance methods at the end only delegate to them. Most requests read the
 * access token from AccountSession at build time, so an intent keeps whichever token was current
 * when it was made. A single lazily created ReferenceJsonParser turns model objects into request
 * bodies.
 */
package com.jalsalio.service;

import android.content.Intent;
import android.os.ResultReceiver;

import com.novoda.httpservice.util.IntentBuilder;
import com.jalsalio.auth.AccountSession;
import com.jalsalio.gson.ReferenceJsonParser;
import com.jalsalio.gson.dao.MessageAction;
import com.jalsalio.gson.dao.NpsResponse;
import com.jalsalio.jsons.PagedSearchJson;
import com.jalsalio.jsons.SearchJson;
import com.jalsalio.service.receiver.ReceiverWithHandler;
import com.jalsalio.utils.AppUtils;
import app.config.AppConfig;

/**
 * Holds no instance state: each instance method just forwards to a static builder, so any instance
 * behaves the same.
 */
public class ApiIntents {
	// Action of every request intent handed to the HTTP service.
	private static final String httpAction = "com.jalsalio.action.HTTP_REQUEST";

	/**
	 * Package-private access to the shared parser; each call goes through createGson, so callers
	 * always get the same instance once it exists.
	 */
	static ReferenceJsonParser getGson() {
		return createGson();
	}

	/**
	 * Created on first use by createGson and then reused for every JSON body built from a model
	 * object (NPS responses and grant actions).
	 */
	private static ReferenceJsonParser gsonInstance;

	/**
	 * Lazy initialisation: the first call stores a new parser and later calls return that same
	 * object.
	 */
	private static ReferenceJsonParser createGson() {
		if (gsonInstance == null) {
			gsonInstance = new ReferenceJsonParser();
		}
		return gsonInstance;

	}

	/**
	 * Search requests: the search terms travel as query parameters, with the page size and offset
	 * taken from the PagedSearchJson.
	 */
	public static class SearchIntents {
		/**
		 * Query parameter keys for search requests; interface fields are implicitly public static
		 * final constants.
		 */
		public static interface SearchParams  {

			String oauthToken = "oauth_token";
			String query = "query";
			String limit = "limit";
			String offset = "offset";
			String refType ="ref_type";
			String counts = "counts";
		}

		/**
		 * These paths are appended straight to the API base URL, so the base itself must supply
		 * any separator before them.
		 */
		private static final String searchPath = "search";
		private static final String searchV2Path = "search/v2";
		private static final String spaceSearchPath= "space";

		private static String searchV2BaseUrl() {
			return AppConfig.getApiBaseUrl() + searchV2Path;
		}
		private static String searchBaseUrl() {
			return AppConfig.getApiBaseUrl() + searchPath;
		}
		/**
		 * Joins the search base and the space path with a slash, giving base + "search/space".
		 */
		private static String spaceSearchBaseUrl(){
			return searchBaseUrl() + "/" + spaceSearchPath;
		}
		/**
		 * Type names for search filtering; this class only declares them and does not use them
		 * itself.
		 */
		public static class SearchTypes {
			public static final String itemType = "item";
			public static final String taskType = "task";
			public static final String fileType = "file";
			public static final String statusType = "status";
			public static final String conversationType = "conversation";
			public static final String profileType = "profile";
			public static final String appType = "app";
		}
		public static class AlertConstants {
			public static final String alertType = "alert";
		}

		/**
		 * Shared by both search entry points: token, query, limit, offset and counts=true are
		 * always sent, and ref_type is added only when the search has a filter. Returns the
		 * builder, not the intent, so each caller calls build itself.
		 */
		private static IntentBuilder buildSearchRequest(String url, PagedSearchJson search,  ResultReceiver receiver) {
			IntentBuilder builder = new IntentBuilder(httpAction, url)
			.withParam(SearchParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withParam(SearchParams.query, search.getQuery())
			.withParam(SearchParams.limit, String.valueOf(search.getLimit()))
			.withParam(SearchParams.offset, String.valueOf(search.getOffset()))
			.withParam(SearchParams.counts, "true");

			// A null filter means the ref_type parameter is left out entirely, so the search is
			// not limited to one reference type.
			final String filter = search.getFilter();
			if (null != filter) {
				builder.withParam(SearchParams.refType, filter);
			}
			// The receiver is attached last, after every parameter, and this is the only step that
			// hands over the caller's receiver.
			builder.withStringResultReceiver(receiver);
			return builder;
		}

		/**
		 * Searches inside one space; for spaceId 7 the URL is base + "search/space/7/v2/".
		 */
		public static final Intent searchInSpace(PagedSearchJson search, int spaceId, ResultReceiver resultReceiver) {
			String url = spaceSearchBaseUrl() + "/" + spaceId + "/v2/" ;
			return SearchIntents.buildSearchRequest(url, search, resultReceiver).build();
		}
		/**
		 * Searches without a space limit at base + "search/v2/"; the trailing slash is added here,
		 * not by searchV2BaseUrl.
		 */
		public static final Intent searchAll(PagedSearchJson search, ResultReceiver resultReceiver) {
			String url = searchV2BaseUrl() + "/" ;
			return SearchIntents.buildSearchRequest(url, search, resultReceiver).build();
		}
	}
	/**
	 * Reference lookup: unlike SearchIntents, the search terms go in a POST body, not in query
	 * parameters.
	 */
	public static class ReferenceIntents {

		private static final String referencePath = "reference";
		private static final String searchPath = "search";

		/**
		 * Gives base + "reference/search" with no trailing slash.
		 */
		private static String referenceSearchUrl() {
			return AppConfig.getApiBaseUrl() + referencePath + "/" + searchPath;
		}

		public static class ReferenceAlertConstants {
			public static final String alertType = "alert";
		}

		/**
		 * Sends the SearchJson as its own JSON string in the body, with the token as a parameter;
		 * no content type is set, so the builder's default applies.
		 */
		public static final Intent searchReferences(SearchJson serchJson, ResultReceiver receiver) {
			return new IntentBuilder(httpAction, referenceSearchUrl())
			.withParam(ReferenceParams.oauthToken, AccountSession.getInstance().getAccessToken(null))
			.withBody(serchJson.toJsonString())
			.withStringResultReceiver(receiver)
			.asPost()
			.build();
		}

		private static interface ReferenceParams {
			String oauthToken = "oauth_token";
		}
	}

	/**
	 * Promotion and NPS survey calls; every request sends the current token as oauth_token.
	 */
	public static class PromotionIntents {

		private static final String npsPath = "nps";
		private static final String promotionPath = "promotion";
		private static final String clickAction = "click";
		private static final String endAction = "end";
		
		/**
		 * Ends in a slash so that updateNps can append an id directly, for example id 5 gives base
		 * + "nps/5".
		 */
		private static String npsBaseUrl() {
			return AppConfig.getApiBaseUrl() + npsPath + "/";
		}
		
		private static String promotionBaseUrl() {
			return AppConfig.getApiBaseUrl() + promotionPath + "/";
		}
		
		/**
		 * The home promotion uses a fixed name under the promotion base, base +
		 * "promotion/android_global_home".
		 */
		private static String homePromotionUrl(){
			return promotionBaseUrl() + "android_global_home";
		}
		
		/**
		 * Fetches the home promotion; no method is chosen, so the builder's default is used.
		 */
		public static final Intent getHomePromotion(ResultReceiver receiver) {
			return new IntentBuilder(httpAction, homePromotionUrl())
			.withParam(PromotionParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withStringResultReceiver(receiver)
			.build();
		}
		
		/**
		 * POSTs a new NPS response, turned into JSON by the shared parser, to base + "nps/".
		 */
		public static final Intent postNps(NpsResponse npsResponse, ResultReceiver receiver) {
			return new IntentBuilder(httpAction, npsBaseUrl())
					.asPost()
					.withBody(getGson().toJsonObject(npsResponse))
			.withParam(PromotionParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withStringResultReceiver(receiver)
			.build();
		}
		
		/**
		 * Records a click on a promotion; promotion 9 gives a POST to base + "promotion/9/click"
		 * with no body.
		 */
		public static final Intent clickPromotion(int promotionId, ResultReceiver receiver) {
			return new IntentBuilder(httpAction, promotionBaseUrl() + promotionId + "/" + clickAction)
					.asPost()
			.withParam(PromotionParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withStringResultReceiver(receiver)
			.build();
		}
		
		/**
		 * Same shape as clickPromotion but ends with "end", so promotion 9 gives base +
		 * "promotion/9/end".
		 */
		public static final Intent endPromotion(int promotionId, ResultReceiver receiver) {
			return new IntentBuilder(httpAction, promotionBaseUrl() + promotionId + "/" + endAction)
					.asPost()
			.withParam(PromotionParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withStringResultReceiver(receiver)
			.build();
		}
		
		/**
		 * Replaces an existing NPS response with a PUT, using the id in the path and the same JSON
		 * serialisation as postNps.
		 */
		public static final Intent updateNps(int npsId, NpsResponse npsResponse, ResultReceiver receiver) {
			return new IntentBuilder(httpAction, npsBaseUrl() + npsId)
					.asPut()
					.withBody(getGson().toJsonObject(npsResponse))
			.withParam(PromotionParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withStringResultReceiver(receiver)
			.build();
		}
		
		private static interface PromotionParams {
			String oauthToken = "oauth_token";
		}
	}

	/**
	 * Conversation requests; the private builders make the intents and the package-private static
	 * methods further down only forward to them.
	 */
	public static class ConversationIntents {

		/**
		 * Reads conversationPath when called, after static initialisation, so its declaration
		 * coming later in the class is harmless; the result has no trailing slash, so each builder
		 * adds one.
		 */
		private static String conversationBaseUrl() {
			return AppConfig.getApiBaseUrl() + conversationPath;
		}
		private static final String conversationPath = "conversation";
		private static final String eventPath = "event";
		private static final String replyPath = "reply";
		private static final String participantPath = "participant";
		/**
		 * These action names are public and not final, and they are read each time a URL is built.
		 */
		public static String readAction = "read";
		public static String leaveAction = "leave";
		public static String starAction = "star";
		/**
		 * POSTs the given participant JSON to base + "conversation/{id}/participant/"; the body
		 * string is sent as given.
		 */
		private static final Intent postParticipants(final String conversation, final int conversationId, final ResultReceiver receiver) {
			return new IntentBuilder(httpAction, conversationBaseUrl() + "/" + conversationId + "/" + participantPath + "/")
			.withParam(ConversationParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withBody(conversation)
			.withStringResultReceiver(receiver)
			.asPost()
			.build();
		}
		/**
		 * Creates a conversation through the v2 endpoint and, unlike the other conversation
		 * builders, sets a JSON content type with UTF-8.
		 */
		private static final Intent postConversation(final String conversation, final ResultReceiver receiver) {
			return new IntentBuilder(httpAction, conversationBaseUrl() + "/v2/")
					.withParam(ConversationParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
					.withBody(conversation)
					.withContentType("application/json;charset=UTF-8")
					.withStringResultReceiver(receiver)
					.asPost()
					.build();
		}
		/**
		 * Fetches one conversation, for example id 12 gives base + "conversation/12".
		 */
		private static final Intent getConversationRequest(final int conId, final ResultReceiver receiver) {
			return new IntentBuilder(httpAction, conversationBaseUrl() + "/" + conId)
			.withParam(ConversationParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withStringResultReceiver(receiver)
			.build();
		}
		/**
		 * Takes a long id, so event ids beyond int range are allowed; the path is base +
		 * "conversation/event/{eventId}" with no conversation id.
		 */
		private static final Intent eventRequest(final long eventId, final ResultReceiver receiver) {
			return new IntentBuilder(httpAction, conversationBaseUrl() + "/" + eventPath + "/"+ eventId )
			.withParam(ConversationParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withStringResultReceiver(receiver)
			.build();
		}
		/**
		 * Pages through one conversation's events 20 at a time; offset 40 with limit 20 asks for
		 * the third page.
		 */
		private static final Intent conversationEventsRequest(final int conId, final int offset, final ResultReceiver receiver) {
			return new IntentBuilder(httpAction, conversationBaseUrl() + "/" + conId + "/" + eventPath + "/")
			.withParam(ConversationParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withParam(ConversationParams.offset, String.valueOf(offset))
			.withParam(ConversationParams.limit, String.valueOf(20))
			.withStringResultReceiver(receiver)
			.build();
		}
		/**
		 * Pages the conversation list with the same fixed limit of 20; the caller moves the offset
		 * forward by the number of items it got.
		 */
		private static final Intent conversationsRequest(final int offset, final ResultReceiver receiver) {
			return new IntentBuilder(httpAction, conversationBaseUrl() + "/")
			.withParam(ConversationParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withParam(ConversationParams.offset, String.valueOf(offset))
			.withParam(ConversationParams.limit, String.valueOf(20))
			.withStringResultReceiver(receiver)
			.build();
		}
		/**
		 * Inserts the type string as a path segment as given, so type "x" gives base +
		 * "conversation/x/".
		 */
		private static final Intent conversationsByTypeRequest(String type, final int offset, final ResultReceiver receiver) {
			return new IntentBuilder(httpAction, conversationBaseUrl() + "/" + type + "/")
			.withParam(ConversationParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withParam(ConversationParams.offset, String.valueOf(offset))
			.withParam(ConversationParams.limit, String.valueOf(20))
			.withStringResultReceiver(receiver)
			.build();
		}

		/**
		 * POST with no body to base + "conversation/{id}/leave".
		 */
		private static final Intent leaveRequest(final int conversationId, final ResultReceiver receiver) {
			return new IntentBuilder(httpAction, conversationBaseUrl() + "/" + conversationId + "/" + leaveAction)
			.withParam(ConversationParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withStringResultReceiver(receiver)
			.asPost()
			.build();
		}
		/**
		 * Uses the same URL as markUnreadRequest; only the method differs, POST here to mark read.
		 */
		private static final Intent markReadRequest(final int conversationId, final ResultReceiver receiver) {
			return new IntentBuilder(httpAction, conversationBaseUrl() + "/" + conversationId + "/" + readAction)
			.withParam(ConversationParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withStringResultReceiver(receiver)
			.asPost()
			.build();
		}
		/**
		 * DELETE on the read URL, which undoes what the POST from markReadRequest set.
		 */
		private static final Intent markUnreadRequest(final int conversationId, final ResultReceiver receiver) {
			return new IntentBuilder(httpAction, conversationBaseUrl() + "/" + conversationId + "/" + readAction) 
			.withParam(ConversationParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withStringResultReceiver(receiver)
			.asDelete()
			.build();
		}
		/**
		 * The conversation id is a String here and is inserted into the path as given; the reply
		 * text goes in the body.
		 */
		private static final Intent replyRequest(final String newReply, final String conversationId, final ResultReceiver receiver) {
			return new IntentBuilder(httpAction, conversationBaseUrl() + "/" + conversationId + "/" + replyPath)
			.withParam(ConversationParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withBody(newReply)
			.withStringResultReceiver(receiver)
			.asPost()
			.build();
		}
		/**
		 * Star and unstar share one URL, base + "conversation/{id}/star", and differ only in POST
		 * against DELETE.
		 */
		private static final Intent starRequest(final int conversationId, final ResultReceiver receiver) {
			return new IntentBuilder(httpAction, conversationBaseUrl() + "/" + conversationId + "/" + starAction)
			.withParam(ConversationParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withStringResultReceiver(receiver)
			.asPost()
			.build();
		}
		private static final Intent removeStarRequest(final int conversationId, final ResultReceiver receiver) {
			return new IntentBuilder(httpAction, conversationBaseUrl() + "/" + conversationId + "/" + starAction)
			.withParam(ConversationParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withStringResultReceiver(receiver)
			.asDelete()
			.build();
		}
		/**
		 * Parameter keys for conversation requests; offset and limit are used only by the paged
		 * list builders.
		 */
		private static interface ConversationParams {
			String oauthToken = "oauth_token";

			String offset = "offset";
			String limit = "limit";
		}

		/**
		 * Note the order: the body string comes first, then the conversation id, and this method
		 * keeps that order when it forwards.
		 */
		static Intent addConversationParticipants(String s, int conversationId,
				ResultReceiver eventReceiver) {
			return postParticipants(s, conversationId, eventReceiver);	}
		static Intent createConversation(String s, ResultReceiver repReceiver) {
			return postConversation(s, repReceiver);	}
		static Intent getConversation(int conId, ResultReceiver receiver) {
			return getConversationRequest(conId, receiver);
		}
		static Intent getEvent(long eventId, ResultReceiver receiver) {
			return eventRequest(eventId, receiver);
		}
		static Intent getConversationEvents(int conId, int offset,
				ResultReceiver receiver) {
			return conversationEventsRequest(conId, offset, receiver);
		}
		static Intent getConversations(int offset, ResultReceiver receiver) {
			return conversationsRequest( offset, receiver);
		}
		static Intent getConversationsByType(String type, int offset, ResultReceiver receiver) {
			return conversationsByTypeRequest(type, offset, receiver);
		}

		static Intent leaveConversation(int conId, ResultReceiver receiver) {
			return leaveRequest(conId, receiver);
		}

		static Intent markConversationRead(int conId, ResultReceiver receiver) {
			return markReadRequest(conId, receiver);
		}

		static Intent markConversationUnread(int conId, ResultReceiver receiver) {
			return markUnreadRequest(conId, receiver);
		}

		static Intent replyToConversation(String newReply, String conversationId, ResultReceiver receiver) {
			return replyRequest(newReply, conversationId, receiver);
		}

		static Intent starConversation(int conId, ResultReceiver receiver) {
			return starRequest(conId, receiver);
		}

		static Intent unstarConversation(int conId, ResultReceiver receiver) {
			return removeStarRequest(conId, receiver);
		}
	}

	/**
	 * Apps installed in a space; the space id is taken as a String and placed in the path as
	 * given.
	 */
	public static class AppIntents {

		public static String appPath = "app";


		private static String appBaseUrl() {
			return AppConfig.getApiBaseUrl() + appPath  + "/";
		}

		/**
		 * For space "42" the URL is base + "app/space/42/".
		 */
		public static final Intent getSpaceApps(String string, ResultReceiver receiver) {
			return new IntentBuilder(httpAction, appBaseUrl() + "space/" + string + "/")
			.withParam(AppParams.oauthToken, AccountSession.getInstance().getAccessToken(null))
			.withStringResultReceiver(receiver)
			.build();
		}

		private static interface AppParams {
			String oauthToken = "oauth_token";
		}
		
	}

	/**
	 * Grant requests address a module name and an id in the path.
	 */
	public static class GrantIntents {
		public static String grantPath = "grant";
		
		private static final String grantBaseUrl(){
			return AppConfig.getApiBaseUrl() + grantPath + "/";
		}
		/**
		 * The module string is used as a path segment as given; module "m" with id 3 gives base +
		 * "grant/m/3/".
		 */
		public static final Intent getGrant(String module, long id, ResultReceiver receiver) {
			return new IntentBuilder(httpAction, grantBaseUrl() + module + "/" + id + "/")
			.withParam(GrantParams.oauthToken, AccountSession.getInstance().getAccessToken(null))
			.withStringResultReceiver(receiver)
			.build();
		}
		/**
		 * Lists the grants owned in one organisation, base + "grant/org/{orgId}/own/".
		 */
		public static final Intent getOwnOrgGrants(long orgId, ResultReceiver receiver) {
			return new IntentBuilder(httpAction, grantBaseUrl() + "org/" + orgId + "/own/")
			.withParam(GrantParams.oauthToken, AccountSession.getInstance().getAccessToken(null))
			.withStringResultReceiver(receiver)
			.build();
		}
		/**
		 * The body is the MessageAction turned into JSON by the shared parser; unlike getGrant the
		 * URL has no trailing slash.
		 */
		public static final Intent updateGrant(String module, int id, MessageAction accept, ResultReceiver grantUpdateReciever) {
			// Serialised before the builder is created, so a failure here happens before any
			// intent is started.
			String requestBody = getGson().toJsonObject(accept);
			return new IntentBuilder(httpAction, grantBaseUrl() + module + "/" + id)
			.withParam(GrantParams.oauthToken, AccountSession.getInstance().getAccessToken(null))
			.withBody(requestBody)
			.asPost()
			.withStringResultReceiver(grantUpdateReciever)
			.build();
		}
		private static interface GrantParams {
			String oauthToken = "oauth_token";
		}
	}

	/**
	 * Organisation create, list and update calls.
	 */
	public static class OrgIntents {
		public static final String orgPath = "org";

		/**
		 * POSTs the organisation JSON as given to base + "org/" with a UTF-8 JSON content type.
		 */
		public static Intent createOrg(final String organizationJson, final ResultReceiver organizationReceiver) {
			return new IntentBuilder(httpAction, orgBaseUrl())
			.withParam(OrgParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withBody(organizationJson)
			.withContentType("application/json;charset=UTF-8")
			.withStringResultReceiver(organizationReceiver)
			.asPost()
			.build();
		}
		private static String orgBaseUrl() {
			return AppConfig.getApiBaseUrl() + orgPath + "/";
		}
		public static Intent getOrgs(final ResultReceiver orgsResultReceiver) {
			return new IntentBuilder(httpAction, orgBaseUrl())
			.withParam(OrgParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withStringResultReceiver(orgsResultReceiver)
			.build();
		}

		/**
		 * PUT to base + "org/{orgId}"; the id comes right after the slash that orgBaseUrl already
		 * ends with.
		 */
		public static Intent updateOrg(int orgId, String organization, ResultReceiver resultReciever) {
			return new IntentBuilder(httpAction, orgBaseUrl() + orgId)
			.withParam(OrgParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withBody(organization)
			.withContentType("application/json;charset=UTF-8")
			.withStringResultReceiver(resultReciever)
			.asPut()
			.build();
		}
		private static interface OrgParams {
			String oauthToken = "oauth_token";
		}
	}
	/**
	 * Comments are posted against a target named by a type string and a numeric id.
	 */
	public static class CommentIntents {
		private static String commentBaseUrl() {
			return AppConfig.getApiBaseUrl() + commentPath;
		}
		public static final String commentPath = "comment";
		/**
		 * Target type "item" with id 4 gives a POST to base + "comment/item/4"; the boolean goes
		 * out as the text "true" or "false" under alert_invite.
		 */
		private static final Intent postComment(String comment, String type, int typeId, final boolean invite, final ResultReceiver receiver) {
			return new IntentBuilder(httpAction, commentBaseUrl() + "/" + type + "/" + typeId)
					.withParam(CommentParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
					.withParam(CommentParams.alertInvite, invite + "")
					.withBody(comment)
					.withContentType("application/json;charset=UTF-8")
					.withStringResultReceiver(receiver)
					.asPost()
					.build();
		}
		/**
		 * Package-private entry point that forwards every argument to postComment in the same
		 * order.
		 */
		static Intent createComment(String commentJson, String type, int typeId, boolean inviteOnComplete,
				ResultReceiver receiver) {
			return postComment(commentJson, type, typeId, inviteOnComplete, receiver);
		}

		private static interface CommentParams {
			String oauthToken = "oauth_token";
			String alertInvite = "alert_invite";
		}
	}

	/**
	 * Contact list, search and update calls; most list builders attach the receiver only when it
	 * is not null.
	 */
	public static class ContactIntents {
		public static String contactPath = "contact";
		public static String userPath = "user";
		public static String spacePath = "space";
		private static final String overallPath = "overall";

		/**
		 * First page is offset 0; each call asks for 20 full contacts and always sends
		 * exclude_self=false, so the current user is not filtered out.
		 */
		private static final Intent getContactsRequest(final int offset, final ResultReceiver receiver) {
			final IntentBuilder intentBuilder = new IntentBuilder(httpAction, contactBaseUrl())
			.withParam(ContactParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withParam(ContactParams.type, "full")
			.withParam(ContactParams.offset, String.valueOf(offset))
			.withParam(ContactParams.limit, String.valueOf(20))
			.withParam(ContactParams.excludeSelf, "false");
			// With a null receiver the intent is built without any result receiver, so no response
			// is handed back to a caller.
			if (receiver != null) {
				intentBuilder.withStringResultReceiver(receiver);
			}
			return intentBuilder.build();
		}
		/**
		 * Lists a space's contacts filtered by contact_type; the space id goes into the path, base
		 * + "contact/space/{spaceId}/".
		 */
		private static final Intent getContactsByTypeRequest(final int spaceId, final int offset, final String contactType,  final ResultReceiver receiver) {
			final IntentBuilder intentBuilder = new IntentBuilder(httpAction, spaceContactBaseUrl() + spaceId + "/")
			.withParam(ContactParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withParam(ContactParams.type, "full")
			.withParam(ContactParams.contactType, contactType)
			.withParam(ContactParams.offset, String.valueOf(offset))
			.withParam(ContactParams.limit, String.valueOf(20))
			.withParam(ContactParams.excludeSelf, "false");
			if (receiver != null) {
				intentBuilder.withStringResultReceiver(receiver);
			}
			return intentBuilder.build();
		}
		/**
		 * Like getContactsByTypeRequest but also sends a name filter and lets the caller choose
		 * exclude_self; the space id is a long here.
		 */
		public static final Intent searchSpaceContacts(final long spaceId, final int offset, final String contactType, final boolean filterOutSelf,  final String filteredName,  final ResultReceiver receiver) {
			final IntentBuilder intentBuilder = new IntentBuilder(httpAction, spaceContactBaseUrl() + spaceId + "/")
			.withParam(ContactParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withParam(ContactParams.type, "full")
			.withParam(ContactParams.name, filteredName)
			.withParam(ContactParams.contactType, contactType)
			.withParam(ContactParams.offset, String.valueOf(offset))
			.withParam(ContactParams.excludeSelf, "" +filterOutSelf)
			.withParam(ContactParams.limit, String.valueOf(20));
			if (receiver != null) {
				intentBuilder.withStringResultReceiver(receiver);
			}
			return intentBuilder.build();
		}
		/**
		 * Looks up the contact record of a user id at base + "contact/user/{userId}".
		 */
		private static final Intent getUserContactRequest(int userId, ResultReceiver receiver) {
			return new IntentBuilder(httpAction, userContactBaseUrl() + userId)
			.withParam(ContactParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withStringResultReceiver(receiver)
			.build();
		}
		/**
		 * Searches all contacts by name, 20 per page; exclude_self is "true" or "false" from the
		 * ignoreSelf flag.
		 */
		public static final Intent searchContacts(final int offset, final String name, final boolean ignoreSelf, final ResultReceiver receiver) {
			final IntentBuilder intentBuilder = new IntentBuilder(httpAction, contactBaseUrl())
			.withParam(ContactParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withParam(ContactParams.type, "full")
			.withParam(ContactParams.name, name)
			.withParam(ContactParams.offset, String.valueOf(offset))
			.withParam(ContactParams.limit, String.valueOf(20))
			.withParam(ContactParams.excludeSelf, ignoreSelf+"");
			if (receiver != null) {
				intentBuilder.withStringResultReceiver(receiver);
			}
			return intentBuilder.build();
		}
		/**
		 * Has no offset and asks for 30 contacts at once, ordered by "overall", always leaving out
		 * the current user.
		 */
		public static final Intent getOverallContacts(final ResultReceiver receiver) {
			final IntentBuilder intentBuilder = new IntentBuilder(httpAction, contactBaseUrl())
			.withParam(ContactParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withParam(ContactParams.type, "full")
			.withParam(ContactParams.excludeSelf, "true")
			.withParam(ContactParams.order, overallPath)
			.withParam(ContactParams.limit, "30");
			if (receiver != null) {
				intentBuilder.withStringResultReceiver(receiver);
			}
			return intentBuilder.build();
		}
		private static String contactBaseUrl() {
			return AppConfig.getApiBaseUrl() + contactPath + "/";
		}
		private static String userContactBaseUrl() {
			return AppConfig.getApiBaseUrl() + contactPath + "/" + userPath + "/";
		}
		/**
		 * Builds on contactBaseUrl, giving base + "contact/space/", so callers append only the
		 * space id and a slash.
		 */
		private static String spaceContactBaseUrl() {
			return contactBaseUrl() + spacePath + "/";
		}
		/**
		 * POSTs contact JSON to a space; same URL as the space list requests, but POST instead of
		 * the default method.
		 */
		public static Intent addSpaceContacts(final String contact, final int spaceId, final ResultReceiver receiver) {
			return new IntentBuilder(httpAction, spaceContactBaseUrl() + spaceId + "/")
			.withBody( contact)
			.withContentType("application/json;charset=UTF-8")
			.withParam(ContactParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withStringResultReceiver(receiver)
			.asPost()
			.build();
		}

		/**
		 * PUT of the contact JSON to base + "contact/{contactId}".
		 */
		public static Intent updateContact(final String contact, final int contactId, final ResultReceiver receiver) {
			return new IntentBuilder(httpAction, contactBaseUrl() + contactId)
			.withBody( contact)
			.withContentType("application/json;charset=UTF-8")
			.withParam(ContactParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withStringResultReceiver(receiver)
			.asPut()
			.build();
		}
		/**
		 * DELETE on the same URL as updateContact; a JSON content type is set though no body is
		 * sent.
		 */
		public static Intent deleteContact(final int contactId, final ResultReceiver receiver) {
			return new IntentBuilder(httpAction, contactBaseUrl() + contactId)
			.withParam(ContactParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withContentType("application/json;charset=UTF-8")
			.withStringResultReceiver(receiver)
			.asDelete()
			.build();
		}
		/**
		 * Parameter keys shared by all contact requests.
		 */
		private static interface ContactParams {
			String oauthToken = "oauth_token";
			String type = "type";
			String limit = "limit";
			String order = "order";
			String offset = "offset";
			String name = "name";
			String contactType = "contact_type";
			String excludeSelf = "exclude_self";
		}

		static Intent getContacts(int offset, ResultReceiver receiver) {
			return getContactsRequest(offset , receiver);
		}
		static Intent getContactsByType(int spaceId, int offset,	String contactType, ResultReceiver receiver) {
			return getContactsByTypeRequest(spaceId, offset , contactType, receiver);
		}

		static Intent getUserContact(int userId, ResultReceiver receiver) {
			return getUserContactRequest(userId , receiver);
		}

		/**
		 * Version 2 of a single contact, base + "contact/{contactId}/v2".
		 */
		public static Intent getContactV2(int contactId, ResultReceiver contactReceiver) {
			return new IntentBuilder(httpAction, contactBaseUrl() + contactId + "/v2")
			.withParam(ContactParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withStringResultReceiver(contactReceiver)
			.build();
		}
	}

	/**
	 * Experiment data is posted without a token, using login extras built from the custom base and
	 * web URLs instead.
	 */
	public static class ExperimentIntents {

		/**
		 * A fixed path, base + "experiment/combined".
		 */
		private static String experimentUrl() {
			return AppConfig.getApiBaseUrl() + "experiment/" + "combined";
		}

		/**
		 * POSTs the given JSON string as is; no oauth_token parameter is added.
		 */
		public static Intent postCombinedExperiment(String experimentPost, ResultReceiver receiver) {
			return new IntentBuilder(httpAction, experimentUrl())
			.withLoginExtras(AppConfig.getCustomBaseUrl(), AppConfig.getCustomWebUrl())
			.withContentType("application/json;charset=UTF-8")
			.withBody(experimentPost)
			.withStringResultReceiver(receiver)
			.asPost()
			.build();
		}
	}

	public static class UserSettingsIntents {
		/**
		 * Carries its own trailing slash, so settingsUrl needs nothing more.
		 */
		public static String settingsPath = "user/setting/mobile/";

		private static final String settingsUrl() {
			return AppConfig.getApiBaseUrl() + settingsPath;
		}
		private static interface UserSettingParams {
			String oauthToken = "oauth_token";
		}

		public static Intent getUserSettings(ResultReceiver receiver) {
			return new IntentBuilder(httpAction, settingsUrl())
			.withParam(UserSettingParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withStringResultReceiver(receiver)
			.build();
		}
	}
	/**
	 * Task lists and task changes; list requests differ only in which filter parameters they send.
	 */
	public static class TaskIntents {

		/**
		 * Parameter keys for task queries; the builders send literal values such as "0", "1" or
		 * "user:0" under them.
		 */
		private static interface TaskParams {
			String oauthToken 		= "oauth_token";
			String createdBy 		= "created_by";
			String responsible 		= "responsible";
			String reassigned 		= "reassigned";
			String completed 		= "completed";
			String completedBy 		= "completed_by";
			String offset 			= "offset";
			String limit 			= "limit";
			String view 			= "view";
			String grouping 		= "grouping";
			String space 			= "space";
		}

		public static String taskPath = "task";
		public static String completeStatus  = "complete";
		public static String incompleteStatus   = "incomplete";

		private static String taskBaseUrl() {
			return AppConfig.getApiBaseUrl() + taskPath + "/";
		}
		/**
		 * Sent as text through String.valueOf, so trueFlag becomes "1" and falseFlag becomes "0"
		 * in the completed parameter.
		 */
		private static final int trueFlag = 1;
		private static final int falseFlag = 0;
		/**
		 * Open tasks: completed=0, full view, 20 per page from the given offset, with responsible
		 * set to "0".
		 */
		private static final Intent openTasksRequest(final int offset, final ResultReceiver receiver) {
			return new IntentBuilder(httpAction, taskBaseUrl())
			.withParam(TaskParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withParam(TaskParams.responsible,"0" )
			.withParam(TaskParams.offset, 	   String.valueOf(offset))
			.withParam(TaskParams.limit, 	   String.valueOf(20))
			.withParam(TaskParams.view, 	   "full")
			.withParam(TaskParams.completed,   String.valueOf(falseFlag))
			.withStringResultReceiver(receiver)
			.build();
		}
		/**
		 * Same parameters as openTasksRequest plus space, limiting the open tasks to one space.
		 */
		private static final Intent openSpaceTasksRequest(final int spaceId, final int offset, final ResultReceiver receiver) {
			return new IntentBuilder(httpAction, taskBaseUrl())
			.withParam(TaskParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withParam(TaskParams.responsible,"0" )
			.withParam(TaskParams.offset, 	   String.valueOf(offset))
			.withParam(TaskParams.limit, 	   String.valueOf(20))
			.withParam(TaskParams.view, 	   "full")
			.withParam(TaskParams.completed,   String.valueOf(falseFlag))
			.withParam(TaskParams.space, 	     String.valueOf(spaceId))
			.withStringResultReceiver(receiver)
			.build();
		}
		/**
		 * POSTs the task JSON, here named contact, to base + "task/".
		 */
		private static Intent createTaskRequest(final String contact, final ResultReceiver receiver) {
			return new IntentBuilder(httpAction, AppConfig.getApiBaseUrl() + taskPath + "/")
			.withParam(TaskParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withBody( contact)
			.withContentType("application/json;charset=UTF-8")
			.withStringResultReceiver(receiver)
			.asPost()
			.build();
		}
		/**
		 * Creates a task linked to another object; refType "item" with refId 8 gives base +
		 * "task/item/8/".
		 */
		private static Intent createTaskLinkRequest(String refType, long refId, String taskJson,
				ResultReceiver receiver) {
			return new IntentBuilder(httpAction, AppConfig.getApiBaseUrl() + taskPath + "/"+ refType + "/" + refId + "/")
			.withParam(TaskParams.oauthToken, AccountSession.getInstance().getAccessToken(null))
			.withContentType("application/json;charset=UTF-8")
			.withBody(taskJson)
			.withStringResultReceiver(receiver)
			.asPost()
			.build();
		}

		/**
		 * Built in separate steps so the receiver can be left out: a null receiver gives an intent
		 * with none attached.
		 */
		private static Intent completeTaskRequest(int taskId , final ResultReceiver receiver) {
			// Task 5 gives base + "task/5/complete"; the POST carries no body.
			final IntentBuilder taskBuilder = new IntentBuilder(httpAction, AppConfig.getApiBaseUrl() + taskPath + "/"+ taskId + "/" +completeStatus);
			taskBuilder
			.withParam(TaskParams.oauthToken,  AccountSession.getInstance().getAccessToken(null));
			taskBuilder.withContentType("application/json;charset=UTF-8");
			taskBuilder.asPost();
			if (receiver != null) {
				taskBuilder.withStringResultReceiver(receiver);
			}
			return taskBuilder.build();
		}
		/**
		 * Completed tasks in one space, grouped by completed_on, 20 per page with completed=1.
		 */
		public static Intent completedTasksRequest(final int spaceId,final int offset, final ResultReceiver receiver) {
			return new IntentBuilder(httpAction, taskBaseUrl())
			.withParam(TaskParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withParam(TaskParams.completedBy,"user:0" )
			.withParam(TaskParams.offset, 	   String.valueOf(offset))
			.withParam(TaskParams.limit, 	   String.valueOf(20))
			.withParam(TaskParams.view, 	   "full")
			.withParam(TaskParams.completed,   String.valueOf(trueFlag))
			.withParam(TaskParams.grouping,    "completed_on")
			.withParam(TaskParams.space, 	     String.valueOf(spaceId))
			.withStringResultReceiver(receiver)
			.build();
		}
		/**
		 * Same as completedTasksRequest but with no space parameter, so the list is not limited to
		 * one space.
		 */
		public static Intent completedTasksForUserRequest(final int offset, final ResultReceiver receiver) {
			return new IntentBuilder(httpAction, taskBaseUrl())
			.withParam(TaskParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withParam(TaskParams.completedBy,"user:0" )
			.withParam(TaskParams.offset, 	   String.valueOf(offset))
			.withParam(TaskParams.limit, 	   String.valueOf(20))
			.withParam(TaskParams.view, 	   "full")
			.withParam(TaskParams.completed,   String.valueOf(trueFlag))
			.withParam(TaskParams.grouping,    "completed_on")
			.withStringResultReceiver(receiver)
			.build();
		}

		/**
		 * Open tasks created under "user:0" in one space, grouped by responsible, with
		 * reassigned=1.
		 */
		public static Intent tasksCreatedByUserRequest(final int spaceId,final int offset, final ResultReceiver receiver) {
			return new IntentBuilder(httpAction, taskBaseUrl())
			.withParam(TaskParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withParam(TaskParams.createdBy,"user:0" )
			.withParam(TaskParams.offset, 	   String.valueOf(offset))
			.withParam(TaskParams.limit, 	   String.valueOf(20))
			.withParam(TaskParams.view, 	   "full")
			.withParam(TaskParams.grouping,    "responsible")
			.withParam(TaskParams.reassigned,  "1")
			.withParam(TaskParams.completed,   String.valueOf(falseFlag))
			.withParam(TaskParams.space, 	     String.valueOf(spaceId))
			.withStringResultReceiver(receiver)
			.build();
		}
		/**
		 * Same filters as tasksCreatedByUserRequest without the space parameter.
		 */
		public static Intent tasksCreatedByUserForUserRequest(final int offset,final ResultReceiver receiver) {
			return new IntentBuilder(httpAction, taskBaseUrl())
			.withParam(TaskParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withParam(TaskParams.createdBy,"user:0" )
			.withParam(TaskParams.offset, 	   String.valueOf(offset))
			.withParam(TaskParams.limit, 	   String.valueOf(20))
			.withParam(TaskParams.view, 	   "full")
			.withParam(TaskParams.grouping,    "responsible")
			.withParam(TaskParams.reassigned,  "1")
			.withParam(TaskParams.completed,   String.valueOf(falseFlag))
			.withStringResultReceiver(receiver)
			.build();
		}
		/**
		 * Fetches one task at base + "task/{taskId}"; no method is set, so the builder's default
		 * applies.
		 */
		private static Intent getTaskRequest(int taskId , final ResultReceiver receiver) {
			return new IntentBuilder(httpAction, taskBaseUrl() + taskId)
			.withParam(TaskParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withStringResultReceiver(receiver)
			.build();
		}

		/**
		 * DELETE to base + "task/{taskId}"; the URL is spelled out but matches what taskBaseUrl()
		 * + taskId would give.
		 */
		private static Intent deleteTaskRequest(int taskId, final ResultReceiver receiver) {
			return new IntentBuilder(httpAction, AppConfig.getApiBaseUrl() + taskPath + "/"+ taskId)
			.withParam(TaskParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withContentType("application/json;charset=UTF-8")
			.withStringResultReceiver(receiver)
			.asDelete()
			.build();
		}

		/**
		 * Mirror of completeTaskRequest: POST to base + "task/{taskId}/incomplete", with the
		 * receiver attached only when not null.
		 */
		public static Intent incompleteTaskRequest(final int taskId, final ResultReceiver receiver) {
			final IntentBuilder taskBuilder = new IntentBuilder(httpAction, AppConfig.getApiBaseUrl() + taskPath + "/"+taskId+"/" +incompleteStatus);
			taskBuilder
			.withParam(TaskParams.oauthToken,  AccountSession.getInstance().getAccessToken(null));
			taskBuilder.withContentType("application/json;charset=UTF-8");
			taskBuilder.asPost();
			if (receiver != null) {
				taskBuilder.withStringResultReceiver(receiver);
			}
			return taskBuilder.build();
		}

		/**
		 * PUT of the full task JSON to base + "task/{taskId}".
		 */
		private static Intent updateTaskRequest(final int taskId, final String taskJson,
				final ResultReceiver receiver) {
			return new IntentBuilder(httpAction, AppConfig.getApiBaseUrl() + taskPath + "/"+ taskId)
			.withParam(TaskParams.oauthToken,  AccountSession.getInstance().getAccessToken(null))
			.withBody(taskJson)
			.withContentType("application/json;charset=UTF-8")
			.withStringResultReceiver(receiver)
			.asPut()
			.build();
		}


		/**
		 * These package-private static methods forward to the private builders with their
		 * arguments in the same order.
		 */
		static Intent getSpaceOpenTasks(int spaceId, int offset,
				ResultReceiver receiver) {
			return openSpaceTasksRequest(spaceId, offset, receiver);
		}
		static Intent getOpenTasks(int offset, ResultReceiver receiver) {
			return openTasksRequest(offset, receiver);
		}
		static Intent createTask(String s, ResultReceiver taskReceiver) {
			return createTaskRequest(s, taskReceiver);
		}
		static Intent createTaskLink(String refType, long itemId, String taskJson,
				ResultReceiver taskReceiver) {

			return createTaskLinkRequest(refType, itemId, taskJson, taskReceiver);
		}
		static Intent markTaskComplete(int taskId, ResultReceiver taskReceiver) {
			return completeTaskRequest(taskId, taskReceiver);
		}
		static Intent deleteTask(int taskId, ResultReceiver taskReceiver) {
			return deleteTaskRequest(taskId, taskReceiver);
		}
		static Intent getTask(int taskId,  ResultReceiver taskReceiver) {
			return getTaskRequest(taskId,  taskReceiver);
		}
		static Intent updateTask(int taskId, String taskJson,
				ResultReceiver resultReceiver) {
			return updateTaskRequest( taskId,  taskJson , resultReceiver);
		}

	}



	/**
	 * Account calls, several of which run before the user has a token and so use login extras
	 * instead of oauth_token.
	 */
	public static class  UserIntents {

		/**
		 * userBaseUrl already ends with "user/", so this gives base + "user/recover_password".
		 */
		private static String recoverPasswordUrl() {
			return userBaseUrl() + "recover_password";
		}

		private static interface UserParams {
			String oauthToken = "oauth_token";
			String activationCode = "activation_code";

		}
		/**
		 * Ends with a slash so each URL helper can append its segment directly.
		 */
		private static String userPath = "user/";

		private static String userBaseUrl() {
			return AppConfig.getApiBaseUrl() + userPath;
		}
		private static String activateUserUrl() {
			return userBaseUrl() + "activate_user";
		}


		private static String inactiveUserUrl() {
			return userBaseUrl() + "inactive/";
		}
		private static String avatarUrl() {
			return userBaseUrl() + "profile/avatar";
		}
		private static String statusUrl() {
			return userBaseUrl() + "status";
		}
		private static String activationUrl() {
			return userBaseUrl() + "status/activation";
		}

		/**
		 * POSTs the new user JSON to base + "user/activate_user" with login extras and no token.
		 */
		public static Intent createUser(String userJson, ResultReceiver receiver) {
			return new IntentBuilder(httpAction, activateUserUrl())
			.withBody(userJson)
			.withContentType("application/json;charset=UTF-8")
			.withLoginExtras(AppConfig.getCustomBaseUrl(), AppConfig.getCustomWebUrl())
			.withStringResultReceiver(receiver)
			.asPost()
			.build();
		}
		/**
		 * Sends the code as the activation_code parameter to base + "user/status/activation"; no
		 * method is set, so the builder's default is used.
		 */
		public static Intent activateUser(String activationCode,
				ResultReceiver resultReceiver) {
			return new IntentBuilder(httpAction, activationUrl())
			.withContentType("application/json;charset=UTF-8")
			.withLoginExtras(AppConfig.getCustomBaseUrl(), AppConfig.getCustomWebUrl())
			.withParam(UserParams.activationCode, activationCode)
			.withStringResultReceiver(resultReceiver)
			.build();
		}
		/**
		 * Takes the token from the caller instead of AccountSession, so the status can be checked
		 * with a token that is not stored yet.
		 */
		public static Intent getStatus(ResultReceiver receiver,String authToken) {
			return new IntentBuilder(httpAction, statusUrl())
			.withParam(UserParams.oauthToken, authToken)
			.withContentType("application/json;charset=UTF-8")
			.withStringResultReceiver(receiver)
			.build();
		}
		/**
		 * POSTs to base + "user/inactive/" with login extras, no token parameter.
		 */
		public static Intent resendActivation (final String activationJson, final ResultReceiver resultReceiver) {
			return new IntentBuilder(httpAction,inactiveUserUrl())
			.withBody(activationJson)
			.withContentType("application/json;charset=UTF-8")
			.withLoginExtras(AppConfig.getCustomBaseUrl(), AppConfig.getCustomWebUrl())
			.withStringResultReceiver(resultReceiver)
			.asPost()
			.build();
		}

		/**
		 * Same shape as resendActivation, posted to base + "user/recover_password".
		 */
		public static Intent recoverPassword (final String json, final ResultReceiver resultReceiver) {
			return new IntentBuilder(httpAction, recoverPasswordUrl())
			.withBody(json)
			.withContentType("application/json;charset=UTF-8")
			.withLoginExtras(AppConfig.getCustomBaseUrl(), AppConfig.getCustomWebUrl())
			.withStringResultReceiver(resultReceiver)
			.asPost()
			.build();
		}
		/**
		 * PUT of the avatar data to base + "user/profile/avatar", with the stored token.
		 */
		public static Intent updateAvatar(String data, ResultReceiver resultReceiver) {
			return new IntentBuilder(httpAction, avatarUrl())
			.withParam(UserParams.oauthToken, AccountSession.getInstance().getAccessToken(null))
			.withBody(data)
			.withContentType("application/json;charset=UTF-8")
			.withStringResultReceiver(resultReceiver)
			.asPut()
			.build();
		}

	}



	/**
	 * Builds image and file URLs as strings, with the token in the query string, instead of
	 * intents.
	 */
	public static class ImageUrls {

		public static final String smallSize = "small";
		public static final String mediumSize = "medium";
		public static final String largeSize = "large";
		public static final String largeX2Size = "large_x2";

		/**
		 * Each index picks the matching name from sizeNames, so the two lists must stay in the
		 * same order.
		 */
		public static final int smallIndex = 0;
		public static final int mediumIndex = 1;
		public static final int largeIndex = 2;
		public static final int largeX2Index = 3;

		/**
		 * Indexed by the size constants above: 0 gives "small" and 3 gives "large_x2".
		 */
		public static final String[] sizeNames = {smallSize,mediumSize,largeSize,largeX2Size};
		/**
		 * The size must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException when
		 * sizeNames is read.
		 */
		public static String getImageUrl(String imageId, int size) {
			// A blank id returns an empty string before the download base or the token is read.
			if (AppUtils.isBlankValue(imageId)) {
				return "";
			}
			// For id "abc" and mediumIndex this gives download base + "abc/medium?oauth_token="
			// followed by the current token.
			final String urlString = AppConfig.getDownloadBaseUrl() + imageId + "/"+ sizeNames[size] +"?oauth_token="+ AccountSession.getInstance().getAccessToken(null);
			return urlString;
		}

		/**
		 * Appends the token as a query string starting with "?"; the url argument is not checked
		 * here.
		 */
		public static String getAuthenticatedUrl(String url) {
			return url + "?oauth_token="+ AccountSession.getInstance().getAccessToken(null);
		}

	}

	/**
	 * A POST to the presence base URL with caching disabled.
	 */
	public static class UncachedIntents {
		static Intent postUncached(String body, ResultReceiver receiver) {
			return uncachedPostRequest(body, receiver);
		}

		// Posts the body without a token and with the response cache turned off.
		private static final Intent uncachedPostRequest(String body, ResultReceiver receiver) {
			// Uses the presence base URL instead of the API base, with no path added to it.
			return new IntentBuilder(httpAction, AppConfig.getPresenceBaseUrl())
			.withBody(body)
			.withContentType("application/json;charset=UTF-8")
			.withStringResultReceiver(receiver)
			.asPost()
			.withDisableCache()
			.build();
		}
	}

	/**
	 * The instance methods from here down only forward to the nested builders and add nothing of
	 * their own.
	 */
	public Intent getSpaceApps(String spaceID, ResultReceiver receiver) {
		return AppIntents.getSpaceApps(spaceID, receiver);
	}

	public Intent updateOrg(int orgID, String organization, ResultReceiver resultReceiver) {
		return OrgIntents.updateOrg(orgID,organization, resultReceiver);
	}

	public Intent getOrgs(ResultReceiver orgsResultReceiver) {
		return OrgIntents.getOrgs(orgsResultReceiver);
	}

	public Intent createOrg(String organizationJson, ResultReceiver organizationReceiver) {
		return  OrgIntents.createOrg(organizationJson, organizationReceiver);
	}

	/**
	 * Blank ids give an empty string here; otherwise the URL uses the medium size.
	 */
	public String getMediumImageUrl(String imageId) {
		// getImageUrl makes the same blank check, so an empty string comes back either way.
		if (AppUtils.isBlankValue(imageId)) {
			return "";
		}
		return ImageUrls.getImageUrl(imageId,ImageUrls.mediumIndex);
	}

	/**
	 * The argument is used as a complete URL; a blank value gives an empty string, and anything
	 * else gets the token appended.
	 */
	public String getAuthenticatedUrl(String imageId) {
		if (AppUtils.isBlankValue(imageId)) {
			return "";
		}
		return ImageUrls.getAuthenticatedUrl(imageId);
	}

	public Intent createComment(String commentJson, String type,	int typeId, boolean inviteOnComplete,
			ResultReceiver receiver) {
		return CommentIntents.createComment(commentJson,type, typeId, inviteOnComplete, receiver);
	}

	public Intent markTaskComplete(int taskId, ResultReceiver taskReceiver) {
		return TaskIntents.markTaskComplete(taskId,taskReceiver);

	}

	public Intent getOpenTasks(int offset, ResultReceiver receiver) {
		return TaskIntents.getOpenTasks(offset,receiver);

	}

	public Intent getSpaceOpenTasks(int spaceId, int offset,	ResultReceiver receiver) {
		return TaskIntents.getSpaceOpenTasks(spaceId,offset,receiver);

	}

	/**
	 * Takes a ReceiverWithHandler, which must be a ResultReceiver for this call to compile, and
	 * passes it on unchanged.
	 */
	public Intent getTask(int taskId,  ReceiverWithHandler resultReceiver) {
		return TaskIntents.getTask(taskId, resultReceiver);
	}

	public Intent updateTask(int taskId, String taskJson,	ResultReceiver resultReceiver) {
		return TaskIntents.updateTask(taskId, taskJson, resultReceiver);

	}
  	public Intent postCombinedExperiment(String experimentPost, ResultReceiver receiver) {
  		return ExperimentIntents.postCombinedExperiment(experimentPost, receiver);
	}

 	/**
 	 * Forwards to the space version of completed tasks, which always sends the space parameter.
 	 */
 	public Intent getCompletedTasks(int spaceId, int offset,	ResultReceiver slCom) {
 		return TaskIntents.completedTasksRequest(spaceId,offset,slCom);
	}

	public Intent getUserSettings(ResultReceiver receiver) {
		return UserSettingsIntents.getUserSettings(receiver);
	}

	/**
	 * The space id given here goes into the URL path of the contact list.
	 */
	public Intent getContactsByType(int sendToSpaceId, int offset, String contactType,	ResultReceiver resultReceiver) {
		return ContactIntents.getContactsByType(sendToSpaceId,offset,contactType,resultReceiver);

	}
	/**
	 * Forwards the long space id, the offset i and the filters in the order searchSpaceContacts
	 * expects.
	 */
	public Intent searchSpaceContacts(  long receivedLongExtra, int i, String contactType, boolean filterOutSelf, String filterStringExtra,ResultReceiver resultReceiver) {
		return ContactIntents.searchSpaceContacts(receivedLongExtra,i,contactType,filterOutSelf,filterStringExtra, resultReceiver);
	}

	public Intent getCompletedTasksForUser(int offset,
			ResultReceiver slCom) {
		return TaskIntents.completedTasksForUserRequest(offset,slCom);

	}

	/**
	 * The version without a space; getSpaceTasksCreatedByUser below is the one that adds a space
	 * filter.
	 */
	public Intent getTasksCreatedByUser(int offset, ResultReceiver slCom) {
		return TaskIntents.tasksCreatedByUserForUserRequest(offset,slCom);
	}

	/**
	 * Forwards to tasksCreatedByUserRequest, which adds the space parameter.
	 */
	public Intent getSpaceTasksCreatedByUser(int spaceId, int offset, ResultReceiver slCom) {
		return TaskIntents.tasksCreatedByUserRequest(spaceId,offset,slCom);
	}

	public Intent getUserContact(int userId, ResultReceiver contactResultReceiver) {
		return ContactIntents.getUserContact(userId, contactResultReceiver);
	}

	public Intent deleteContact(int contactId, ResultReceiver receiver) {
		return ContactIntents.deleteContact(contactId, receiver);
	}

	public Intent createTaskLink(String refType, long refItemId, String template,	ReceiverWithHandler taskAttachReceiver) {
		return TaskIntents.createTaskLink(refType, refItemId, template,	taskAttachReceiver);

	}
 	public Intent createTask(String taskJson, ReceiverWithHandler taskAttachReceiver) {
		return TaskIntents.createTask(taskJson,taskAttachReceiver);

	}

	public Intent addSpaceContacts(String contactJson, int spaceId, ResultReceiver addContactReceiver) {
		return ContactIntents.addSpaceContacts(contactJson,spaceId,addContactReceiver);

	}

	/**
	 * Takes the conversation id first but passes the participant string first, matching the order
	 * of addConversationParticipants.
	 */
	public Intent addConversationParticipants(int conversationId, String string,
			ResultReceiver eventReceiver) {
		return ConversationIntents.addConversationParticipants(string,conversationId,eventReceiver);

	}

	public Intent createConversation(String string, ResultReceiver repReceiver) {
		return ConversationIntents.createConversation(string,repReceiver);

	}

	/**
	 * Sends a DELETE on the conversation's star URL.
	 */
	public Intent unStarConversation(int conId, ResultReceiver receiver) {
		return ConversationIntents.unstarConversation(conId,receiver);
	}

	public Intent starConversation(int conId, ResultReceiver receiver) {
		return  ConversationIntents.starConversation(conId,receiver);
	}

	public Intent leaveConversation(int conId, ResultReceiver receiver) {
		return ConversationIntents.leaveConversation(conId,receiver);

	}

	public Intent markConversationRead(int conId, ResultReceiver receiver) {
		return ConversationIntents.markConversationRead(conId,receiver);
	}

	/**
	 * The string becomes the POST body sent to the presence URL, with caching turned off.
	 */
	public Intent getUncachedRequest(String string, ResultReceiver receiver) {
		return UncachedIntents.postUncached(string, receiver);
	}

	public Intent getConversations(int offset,
			ResultReceiver resultReceiver) {
		return ConversationIntents.getConversations(offset, resultReceiver);
	}

	public Intent getConversationsByType(String type, int offset,
			ResultReceiver resultReceiver) {
		return ConversationIntents.getConversationsByType(type, offset, resultReceiver);
	}

	public Intent getEvent(long eventId,
			ResultReceiver resultReceiver) {
		return ConversationIntents.getEvent(eventId, resultReceiver);
	}

	public Intent updateContact(String contactJson, int contactId,
			ResultReceiver contactReceiver) {
		return ContactIntents.updateContact(contactJson, contactId, contactReceiver);
	}

	/**
	 * Sends a DELETE on the read URL; markConversationRead sends a POST on the same URL.
	 */
	public Intent markConversationUnread(int conId, ResultReceiver eventReceiver) {
		return ConversationIntents.markConversationUnread(conId,eventReceiver);
	}

	// The conversation id comes first here, the reply body second.
	public Intent replyToConversation(String conversationId, String newMessage,
			ResultReceiver eventReceiver) {
		// Swaps the two strings back, because the static method expects the reply first and the id
		// second.
		return ConversationIntents.replyToConversation(newMessage,conversationId,eventReceiver);
	}

	public Intent getConversation(int conId, ResultReceiver eventReceiver) {
		return ConversationIntents.getConversation(conId,eventReceiver);
	}

	public Intent deleteTask(int taskId, ResultReceiver taskReceiver) {
		return TaskIntents.deleteTask(taskId, taskReceiver);
	}

	/**
	 * Forwards to incompleteTaskRequest, which attaches the receiver only when it is not null.
	 */
	public Intent markTaskIncomplete(int taskId, ResultReceiver taskReceiver) {
		return TaskIntents.incompleteTaskRequest(taskId, taskReceiver);
	}

	public Intent getConversationEvents(int conId, int offset, ResultReceiver eventsReceiver) {
		return ConversationIntents.getConversationEvents(conId,  offset,  eventsReceiver);
	}

	public Intent activateUser(String activationCode, ResultReceiver resultReceiver) {
		return UserIntents.activateUser(activationCode,resultReceiver);
	}

	public Intent createUser(String userJson, ResultReceiver receiver) {
		return UserIntents.createUser(userJson, receiver);
	}
	public Intent resendActivation(final String json, final ResultReceiver resultReceiver) {
		return UserIntents.resendActivation(json,resultReceiver);
	}


	public Intent recoverPassword(final String json, final ResultReceiver resultReceiver) {
		return UserIntents.recoverPassword(json,resultReceiver);
	}

	public Intent updateAvatar(String avatarJson, ResultReceiver receiver) {
		return UserIntents.updateAvatar(avatarJson, receiver);
	}


	/**
	 * The query becomes the name parameter; excludeSelf goes out as "true" or "false".
	 */
	public Intent searchContacts(int offset, final String query,	boolean excludeSelf, ResultReceiver slCom) {
		return ContactIntents.searchContacts(offset, query, excludeSelf, slCom);
	}


	public Intent getContactV2(int contactId, ResultReceiver resultReceiver) {
		return ContactIntents.getContactV2(contactId,resultReceiver);

	}

	/**
	 * Forwards to getContactsRequest, which always sends exclude_self=false and asks for 20
	 * contacts per page.
	 */
	public Intent getContacts(int offset, ResultReceiver slCom) {
		return ContactIntents.getContacts(offset, slCom);
	}

}
