/*
 * Most builders start from request, which joins the base URL with a path, adds the current token
 * as oauth_token, then chains parameters, a JSON body, a content type and an HTTP method. build
 * attaches the result receiver only when one is given. The nested classes are static entry points,
 * and the instance methods forward to them, to builders of their own, or to the ApiIntents
 * instance. unregisterGCMId is the only builder here that skips request, so it signs with a token
 * passed in.
 */
package com.jalsalio.service;

import android.content.Intent;
import android.os.ResultReceiver;

import com.novoda.httpservice.provider.IntentWrapper;
import com.novoda.httpservice.util.IntentBuilder;
import com.jalsalio.auth.AccountSession;
import com.jalsalio.jsons.ReferenceSearchJson;
import com.jalsalio.pojos.appfields.RSVP;

import app.config.AppConfig;

/**
 * The app's access to the API server: builds the request Intents that the HTTP service runs, and
 * the signed links of images and files. Requests that {@link ApiIntents} already builds are taken
 * from there. Each request carries the session token of the moment it is built.
 */
public class API {

	/**
	 * This is the action of every Intent built here, both through request and in unregisterGCMId.
	 */
	private static final String HTTP_ACTION = "com.jalsalio.action.HTTP_REQUEST";
	private static final String OAUTH_TOKEN = "oauth_token";
	private static final String JSON_CONTENT_TYPE = "application/json;charset=UTF-8";
	/**
	 * Each paged request built here sends this as its limit, so together with offset it selects up
	 * to 20 entries, e.g. offset 40 gives the third page.
	 */
	private static final int PAGE_SIZE = 20;

	/**
	 * Path of the local file that an upload request sends as its body.
	 */
	public static final String EXTRA_UPLOAD_FILE_PATH = IntentWrapper.EXTRA_UPLOAD_FILE_PATH;

	/**
	 * Used only by the instance methods that forward to ApiIntents. The static nested classes call
	 * ApiIntents statics instead.
	 */
	private final ApiIntents intents = new ApiIntents();

	private static String token() {
		return AccountSession.getInstance().getAccessToken(null);
	}

	/**
	 * Paths are relative to the configured base URL, e.g. item/42 is appended to it, and
	 * oauth_token is added as a parameter.
	 */
	private static IntentBuilder request(String path) {
		return new IntentBuilder(HTTP_ACTION, AppConfig.getApiBaseUrl() + path).withParam(OAUTH_TOKEN, token());
	}

	/**
	 * A null receiver is skipped, which leaves the Intent without a result receiver.
	 */
	private static Intent build(IntentBuilder builder, ResultReceiver receiver) {
		if (receiver != null) {
			builder.withStringResultReceiver(receiver);
		}
		return builder.build();
	}

	/**
	 * Both methods return an empty string for null or empty input without calling ApiIntents.
	 */
	public static class Links {

		/**
		 * size is an index of {@link ApiIntents.ImageUrls#sizeNames}, e.g. 1 for medium.
		 */
		public static String getSignedImageUrl(String imageId, int size) {
			if (imageId == null || imageId.length() == 0) {
				return "";
			}
			return ApiIntents.ImageUrls.getImageUrl(imageId, size);
		}

		public static String getSignedLink(String url) {
			if (url == null || url.length() == 0) {
				return "";
			}
			return ApiIntents.ImageUrls.getAuthenticatedUrl(url);
		}
	}

	public static class Contacts {

		/**
		 * This is the shared query of the ordered contact lists: type full, the given offset, a
		 * limit of PAGE_SIZE, and exclude_self as the text true or false.
		 */
		private static IntentBuilder contacts(String path, int offset, boolean excludeSelf) {
			return request(path)
					.withParam("type", "full")
					.withParam("offset", String.valueOf(offset))
					.withParam("limit", String.valueOf(PAGE_SIZE))
					.withParam("exclude_self", String.valueOf(excludeSelf));
		}

		/**
		 * All contacts of the user in one answer, for the contacts sync.
		 */
		public static Intent getContactsSync(ResultReceiver receiver) {
			// Sends no offset or limit, unlike the other contact lists, and always excludes the
			// user.
			return build(request("contact/").withParam("type", "full").withParam("exclude_self", "true"), receiver);
		}

		public static Intent getContacts(int offset, String name, boolean excludeSelf, ResultReceiver receiver) {
			return ApiIntents.ContactIntents.searchContacts(offset, name, excludeSelf, receiver);
		}

		public static Intent getContactsOrdered(String order, boolean excludeSelf, ResultReceiver receiver) {
			// Always starts at offset 0, so it returns only the first page of PAGE_SIZE contacts.
			return build(contacts("contact/", 0, excludeSelf).withParam("order", order), receiver);
		}

		public static Intent getSpaceContacts(long spaceId, int offset, String contactTypes, boolean excludeSelf,
				String name, ResultReceiver receiver) {
			return ApiIntents.ContactIntents.searchSpaceContacts(spaceId, offset, contactTypes, excludeSelf, name, receiver);
		}

		public static Intent getSpaceContactsOrdered(long spaceId, String contactTypes, String order,
				boolean excludeSelf, ResultReceiver receiver) {
			// The space id goes into the path, e.g. space 7 gives contact/space/7/.
			return build(contacts("contact/space/" + spaceId + "/", 0, excludeSelf)
					.withParam("contact_type", contactTypes)
					.withParam("order", order), receiver);
		}
	}

	public static class Item {

		public static Intent getItem(long itemId, ResultReceiver receiver) {
			return build(request("item/" + itemId), receiver);
		}

		public static Intent setItemParticipation(RSVP participation, long itemId, ResultReceiver receiver) {
			// The body is built by joining strings, e.g. status S gives {"status":"S"}. It is sent
			// as a PUT with the JSON content type.
			String body = "{\"status\":\"" + participation.getStatus() + "\"}";
			return build(request("item/" + itemId + "/participation")
					.withBody(body)
					.withContentType(JSON_CONTENT_TYPE)
					.asPut(), receiver);
		}
	}

	public static class Grant {

		public static Intent deleteGrantOnObject(String refType, long refId, long userId, ResultReceiver receiver) {
			// The parts are joined into the path as they are, e.g. item, 5 and 9 give
			// grant/item/5/9.
			return build(request("grant/" + refType + "/" + refId + "/" + userId).asDelete(), receiver);
		}
	}

	public static class Reference {

		public static Intent referenceSearch(ReferenceSearchJson search, ResultReceiver receiver) {
			// The search object turns itself into the JSON that is posted as the body.
			return build(request("reference/search/")
					.withBody(search.toJsonString())
					.withContentType(JSON_CONTENT_TYPE)
					.asPost(), receiver);
		}
	}

	public String getSignedLink(String url) {
		return Links.getSignedLink(url);
	}

	public String getAvatarImageMediumLink(String imageId) {
		// Goes through the ApiIntents instance, not through the static Links methods.
		return intents.getMediumImageUrl(imageId);
	}

	public Intent getResolvedURL(String url, ResultReceiver receiver) {
		// The url is sent as a query parameter, not in the path.
		return build(request("reference/resolve").withParam("url", url), receiver);
	}

	public Intent registerGcmId(String registrationId, ResultReceiver receiver) {
		// Uses the same body shape as the SDK push registration, type android and the token, built
		// by joining strings.
		String body = "{\"type\":\"android\",\"token\":\"" + registrationId + "\"}";
		return build(request("mobile/push/").withBody(body).withContentType(JSON_CONTENT_TYPE).asPost(), receiver);
	}

	/**
	 * Signed with the given token, which may be of an account that is signing out.
	 */
	public Intent unregisterGCMId(String registrationId, String token, ResultReceiver receiver) {
		// Built without request, so it carries the token given here and not the current session
		// token.
		return build(new IntentBuilder(HTTP_ACTION, AppConfig.getApiBaseUrl() + "mobile/push/android/" + registrationId)
				.withParam(OAUTH_TOKEN, token)
				.asDelete(), receiver);
	}

	public Intent getNotification(String notificationId, ResultReceiver receiver) {
		// notificationId is a string placed in the path before v2.
		return build(request("notification/" + notificationId + "/v2"), receiver);
	}

	public Intent getNewInboxItemCount(ResultReceiver receiver) {
		return build(request("notification/inbox/new/count"), receiver);
	}

	public Intent getUnreadConversationsCount(ResultReceiver receiver) {
		return build(request("conversation/unread/count"), receiver);
	}

	public Intent getConversationEvent(long eventId, ResultReceiver receiver) {
		return intents.getEvent(eventId, receiver);
	}

	/**
	 * The HTTP service sends the file at filePath, found under {@link #EXTRA_UPLOAD_FILE_PATH}.
	 */
	public Intent uploadFile(String fileName, String filePath, ResultReceiver receiver) {
		// The file is not part of the builder. Its path is added as an extra after build, and the
		// file name goes as the filename parameter.
		Intent intent = build(request("file/v2/").withParam("filename", fileName).asPost(), receiver);
		intent.putExtra(EXTRA_UPLOAD_FILE_PATH, filePath);
		return intent;
	}

	public Intent postUncached(String body, ResultReceiver receiver) {
		return intents.getUncachedRequest(body, receiver);
	}

	public Intent addEmbed(String embedJson, ResultReceiver receiver) {
		// The embed JSON is posted exactly as the caller gives it.
		return build(request("embed/").withBody(embedJson).withContentType(JSON_CONTENT_TYPE).asPost(), receiver);
	}

	public Intent addComment(String commentJson, String refType, int refId, boolean alertInvite,
			ResultReceiver receiver) {
		return intents.createComment(commentJson, refType, refId, alertInvite, receiver);
	}

	public Intent like(String refType, long refId, ResultReceiver receiver) {
		// Uses the same path as unlike; here the body carries value 1.
		return build(request("rating/" + refType + "/" + refId + "/like")
				.withBody("{\"value\":1}")
				.withContentType(JSON_CONTENT_TYPE)
				.asPost(), receiver);
	}

	public Intent unlike(String refType, long refId, ResultReceiver receiver) {
		return build(request("rating/" + refType + "/" + refId + "/like").asDelete(), receiver);
	}

	public Intent getItem(long itemId, ResultReceiver receiver) {
		return Item.getItem(itemId, receiver);
	}

	public Intent deleteItem(long itemId, ResultReceiver receiver) {
		return build(request("item/" + itemId).asDelete(), receiver);
	}

	public Intent getItemReferences(long itemId, ResultReceiver receiver) {
		return build(request("item/" + itemId + "/reference/"), receiver);
	}

	/**
	 * Items of the app, filtered by the view when usingView is true.
	 */
	public Intent getFilteredItems(String appId, String viewId, boolean usingView, int offset,
			ResultReceiver receiver) {
		// When usingView is false, viewId is ignored, e.g. app 3 gives item/app/3/filter/. When it
		// is true with view 8, the path is item/app/3/filter/8/.
		String path = "item/app/" + appId + "/filter/" + (usingView ? viewId + "/" : "");
		// Paging goes in the JSON body here, not in parameters, e.g. offset 40 gives
		// {"offset":40,"limit":20}.
		String body = "{\"offset\":" + offset + ",\"limit\":" + PAGE_SIZE + "}";
		return build(request(path).withBody(body).withContentType(JSON_CONTENT_TYPE).asPost(), receiver);
	}

	public Intent getTopAppReferences(long fieldId, long notItemId, ResultReceiver receiver) {
		// Lists a field's top references, leaving out the item given as not_item_id, in one page
		// of PAGE_SIZE.
		return build(request("item/field/" + fieldId + "/top/")
				.withParam("limit", String.valueOf(PAGE_SIZE))
				.withParam("not_item_id", String.valueOf(notItemId)), receiver);
	}

	public Intent getAppReferencesSearch(long fieldId, long notItemId, String text, ResultReceiver receiver) {
		// Searches a field's references by text. Unlike the top list, the find path has no
		// trailing slash.
		return build(request("item/field/" + fieldId + "/find")
				.withParam("text", text)
				.withParam("limit", String.valueOf(PAGE_SIZE))
				.withParam("not_item_id", String.valueOf(notItemId)), receiver);
	}

	public Intent getSpaceApps(String spaceId, ResultReceiver receiver) {
		return intents.getSpaceApps(spaceId, receiver);
	}

	public Intent getOrgStream(long orgId, int offset, ResultReceiver receiver) {
		// Org and space streams use the same paging, with offset and a limit of PAGE_SIZE as
		// parameters.
		return build(request("stream/org/" + orgId + "/")
				.withParam("offset", String.valueOf(offset))
				.withParam("limit", String.valueOf(PAGE_SIZE)), receiver);
	}

	public Intent getSpaceStream(long spaceId, int offset, ResultReceiver receiver) {
		return build(request("stream/space/" + spaceId + "/")
				.withParam("offset", String.valueOf(offset))
				.withParam("limit", String.valueOf(PAGE_SIZE)), receiver);
	}

	public Intent getNewMessages(int offset, ResultReceiver receiver) {
		// New messages are the notifications not yet viewed, so viewed is sent as false.
		return notifications(false, offset, receiver);
	}

	public Intent getViewedMessages(int offset, ResultReceiver receiver) {
		return notifications(true, offset, receiver);
	}

	private Intent notifications(boolean viewed, int offset, ResultReceiver receiver) {
		// viewed is sent as the text true or false, next to offset and a limit of PAGE_SIZE.
		return build(request("notification/")
				.withParam("viewed", String.valueOf(viewed))
				.withParam("offset", String.valueOf(offset))
				.withParam("limit", String.valueOf(PAGE_SIZE)), receiver);
	}

	public Intent markNotifAsViewedByRef(String refType, String refId, ResultReceiver receiver) {
		// refId is a String here, unlike the long ids used elsewhere.
		return build(request("notification/" + refType + "/" + refId + "/viewed").asPost(), receiver);
	}

	public Intent markAllNewItemsAsViewed(ResultReceiver receiver) {
		return build(request("notification/viewed").asPost(), receiver);
	}

	public Intent getContacts(int offset, ResultReceiver receiver) {
		return intents.getContacts(offset, receiver);
	}

	public Intent getContacts(int offset, String name, boolean excludeSelf, ResultReceiver receiver) {
		return Contacts.getContacts(offset, name, excludeSelf, receiver);
	}

	public Intent getContactsOrdered(String order, boolean excludeSelf, ResultReceiver receiver) {
		return Contacts.getContactsOrdered(order, excludeSelf, receiver);
	}

	/**
	 * This int overload goes to the ApiIntents instance, while the long overload below goes to
	 * Contacts.
	 */
	public Intent getSpaceContacts(int spaceId, int offset, String contactTypes, ResultReceiver receiver) {
		return intents.getContactsByType(spaceId, offset, contactTypes, receiver);
	}

	public Intent getSpaceContacts(long spaceId, int offset, String contactTypes, boolean excludeSelf, String name,
			ResultReceiver receiver) {
		return Contacts.getSpaceContacts(spaceId, offset, contactTypes, excludeSelf, name, receiver);
	}

	public Intent getSpaceContactsOrdered(long spaceId, String contactTypes, String order, boolean excludeSelf,
			ResultReceiver receiver) {
		return Contacts.getSpaceContactsOrdered(spaceId, contactTypes, order, excludeSelf, receiver);
	}

	/**
	 * Task requests forward to the ApiIntents instance under matching names, e.g. getMyTasks calls
	 * getOpenTasks.
	 */
	public Intent completeTask(int taskId, ResultReceiver receiver) {
		return intents.markTaskComplete(taskId, receiver);
	}

	public Intent incompleteTask(int taskId, ResultReceiver receiver) {
		return intents.markTaskIncomplete(taskId, receiver);
	}

	public Intent getMyTasks(int offset, ResultReceiver receiver) {
		return intents.getOpenTasks(offset, receiver);
	}

	public Intent getMySpaceTasks(int spaceId, int offset, ResultReceiver receiver) {
		return intents.getSpaceOpenTasks(spaceId, offset, receiver);
	}

	public Intent getTasksCompletedByMe(int offset, ResultReceiver receiver) {
		return intents.getCompletedTasksForUser(offset, receiver);
	}

	public Intent getSpaceTasksCompletedByMe(int spaceId, int offset, ResultReceiver receiver) {
		return intents.getCompletedTasks(spaceId, offset, receiver);
	}

	public Intent getMyDelegatedTasks(int offset, ResultReceiver receiver) {
		return intents.getTasksCreatedByUser(offset, receiver);
	}

	public Intent getMyDelegatedSpaceTasks(int spaceId, int offset, ResultReceiver receiver) {
		return intents.getSpaceTasksCreatedByUser(spaceId, offset, receiver);
	}

	/**
	 * Conversation requests all forward to the ApiIntents instance, which builds them.
	 */
	public Intent getConversations(int offset, ResultReceiver receiver) {
		return intents.getConversations(offset, receiver);
	}

	public Intent getConversations(String type, int offset, ResultReceiver receiver) {
		return intents.getConversationsByType(type, offset, receiver);
	}

	public Intent getConversationEvents(int conversationId, int offset, ResultReceiver receiver) {
		return intents.getConversationEvents(conversationId, offset, receiver);
	}

	public Intent replyConversation(String conversationId, String message, ResultReceiver receiver) {
		return intents.replyToConversation(conversationId, message, receiver);
	}

	public Intent markConversationAsRead(int conversationId, ResultReceiver receiver) {
		return intents.markConversationRead(conversationId, receiver);
	}

	public Intent markConversationAsUnread(int conversationId, ResultReceiver receiver) {
		return intents.markConversationUnread(conversationId, receiver);
	}

	public Intent starConversation(int conversationId, ResultReceiver receiver) {
		return intents.starConversation(conversationId, receiver);
	}

	public Intent unstarConversation(int conversationId, ResultReceiver receiver) {
		return intents.unStarConversation(conversationId, receiver);
	}
}
