package com.jalsalio.sdk;

import com.jalsalio.sdk.domain.AppInfo;
import com.jalsalio.sdk.domain.AppView;
import com.jalsalio.sdk.provider.ApplicationProvider;
import com.jalsalio.sdk.provider.CalendarProvider;
import com.jalsalio.sdk.provider.ConversationProvider;
import com.jalsalio.sdk.provider.EmbedProvider;
import com.jalsalio.sdk.provider.FileProvider;
import com.jalsalio.sdk.provider.GrantProvider;
import com.jalsalio.sdk.provider.ItemProvider;
import com.jalsalio.sdk.provider.LinkedAccountProvider;
import com.jalsalio.sdk.provider.LocationProvider;
import com.jalsalio.sdk.provider.NotificationProvider;
import com.jalsalio.sdk.provider.OrganizationProvider;
import com.jalsalio.sdk.provider.QuestionProvider;
import com.jalsalio.sdk.provider.RatingProvider;
import com.jalsalio.sdk.provider.ReferenceProvider;
import com.jalsalio.sdk.provider.StatusProvider;
import com.jalsalio.sdk.provider.StreamProvider;
import com.jalsalio.sdk.provider.TaskProvider;
import com.jalsalio.sdk.provider.UserProvider;
import com.jalsalio.sdk.provider.ViewProvider;
import com.jalsalio.sdk.provider.VotingProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The providers of the API, the session and the global listeners.
 *
 * <h3>Conventions</h3>
 * <ul>
 * <li>Every URL is {@code scheme://authority/PATH[?QUERY]}, with scheme and authority from
 * {@link PodioSdk#setup} (or {@link Podio#setup}).</li>
 * <li>Every request but the token requests sends {@code Authorization: Bearer ACCESS_TOKEN} when
 * the session has a token, and {@code Accept: application/json}.</li>
 * <li>POST and PUT send a JSON body ({@code Content-Type: application/json; charset=utf-8}); where
 * none is listed below, the body is {@code {}}. A JSON body "as it is" is the caller's domain object
 * written field by field, each field under its own name.</li>
 * <li>Success is any 2xx status. "-" as answer means the body is ignored. Answers are parsed
 * into the named domain types, JSON keys matching the field names.</li>
 * <li>A status of 400 or more fails the request with an {@link ApiException} carrying the status
 * and the error body {@code {"error": str, "error_description": str, "error_detail": str,
 * "error_propagate": bool, "error_parameters": {str: value}}} (all optional). The error
 * "alert.no_access.invite" gives a {@link SpaceInviteException}.</li>
 * <li>A 401 makes the client renew the tokens once with the refresh token (grant refresh_token
 * below) and send the request again with the new access token.</li>
 * <li>Dates in queries are {@code yyyy-MM-dd}; booleans are {@code true}/{@code false}.</li>
 * </ul>
 *
 * <h3>Tokens</h3>
 * POST oauth/token with a form body ({@code application/x-www-form-urlencoded}) answered by
 * {@code {"access_token": str, "refresh_token": str, "transfer_token": str, "expires_in": seconds}};
 * client_id and client_secret are left out when not set:
 * <ul>
 * <li>grant_type=password, username, password, client_id, client_secret</li>
 * <li>grant_type=app, app_id, app_token, client_id, client_secret</li>
 * <li>grant_type=refresh_token, refresh_token, client_id, client_secret (the answer may leave
 * out refresh_token: the old one stays)</li>
 * <li>POST oauth/token?grant_type=sso&amp;client_id=&amp;client_secret= with the JSON body
 * {@code {"provider": str, "locale": str, "timezone": str, "create_user": bool,
 * "provider_data": {"access_token": str}, "internal": {"type": "mobile", "id": "android"}}}</li>
 * </ul>
 *
 * <h3>Endpoints</h3>
 * <pre>
 * GET    org/                                    -> Organization[]
 * GET    app/{app_id}[?view=space]               -> AppInfo (PodioApi), Application (Podio)
 * GET    view/app/{app_id}/                      -> AppView[] (PodioApi), View[] (Podio)
 * POST   item/app/{app_id}/filter/               body {"limit", "offset", "sort_by": str, "sort_desc": bool,
 *                                                      "sort_nulls_last": bool, "remember": bool} (those set)
 *                                                -> Item2.ItemPage (PodioApi), Item.FilterResult (Podio)
 * POST   item/app/{app_id}/filter/{view_id}/     same as above, within a view
 * GET    item/{item_id}?fields=a,b               -> Item; fields: lower-case ItemProvider.Query.Field names
 * POST   item/app/{app_id}/?hook=bool&amp;fields=    body the Item2 as it is -> Item
 * PUT    item/{item_id}?hook=bool&amp;fields=        body the Item2 as it is -> Item
 * DELETE item/{item_id}                          -> -
 * PUT    item/{item_id}/participation            body the Participation as it is -> Participation
 * GET    item/{item_id}/reference/               -> RelatedItemsData[]
 * GET    task/?offset&amp;limit&amp;completed&amp;reassigned&amp;responsible&amp;due_date_from&amp;due_date_to&amp;grouping
 *                                                -> Task[]; responsible=0 is the signed-in user;
 *                                                   grouping: due_date, created_by, responsible, app, space, org
 * GET    task/{task_id}                          -> Task
 * POST   task/                                   body the Task.TaskDraft as it is -> Task
 * PUT    task/{task_id}                          body the Task.TaskDraft as it is -> Task
 * DELETE task/{task_id}                          -> -
 * POST   task/{task_id}/complete                 -> -
 * POST   task/{task_id}/incomplete               -> -
 * GET    calendar/?date_from&amp;date_to&amp;priority&amp;tasks                 -> Event[] (PodioApi)
 * GET    calendar/space/{space_id}/?date_from&amp;date_to&amp;priority&amp;tasks -> Event[] (PodioApi)
 * GET    calendar/?date_from&amp;date_to&amp;priority&amp;tasks                 -> CalendarEvent[] (Podio)
 * GET    calendar/space/{space_id}/?date_from&amp;date_to&amp;priority&amp;tasks -> CalendarEvent[] (Podio)
 * GET    notification/?offset&amp;limit&amp;viewed=bool&amp;direction=incoming|outgoing&amp;type=name
 *                                                -> NotificationData[]
 * GET    notification/{notification_id}/v2       -> NotificationData
 * GET    notification/{ref_type}/{ref_id}/       -> NotificationData (the group of one object)
 * GET    notification/inbox/new/count            -> Notifications.InboxCountResult
 * POST   notification/{notification_id}/viewed   -> -
 * POST   notification/{ref_type}/{ref_id}/viewed -> -
 * POST   notification/viewed                     -> - (all)
 * GET    conversation/event/{event_id}           -> ConversationEvent
 * POST   conversation/{conversation_id}/read     -> -
 * GET    user/status                             -> UserStatus
 * GET    user/setting/mobile/                    -> NotificationSettings
 * PUT    user/setting/mobile/                    body the MobileUserSettings as it is -> -
 * PUT    user/setting/                           body {"push_notification": true} -> -
 * POST   mobile/push/                            body {"type": "android", "token": str} -> -
 * DELETE mobile/push/android/{token}             -> -
 * POST   mobile/push/opened                      body {"type": str, "id": long}, or the PushNotification as it is -> -
 * GET    space/{space_id}                        -> Space3
 * POST   comment/{ref_type}/{ref_id}/[?alert_invite=true]  body {"value": str, "file_ids": [long]} -> CommentDto
 * GET    comment/{comment_id}                    -> CommentDto
 * POST   status/space/{space_id}/[?alert_invite=true]      body {"value": str, "file_ids": [long]} -> Status
 * GET    stream/v3/?limit&amp;offset                  -> StreamObject[]
 * GET    stream/space/{space_id}/v3/?limit&amp;offset -> StreamObject[]
 * GET    stream/{ref_type}/{ref_id}/v3           -> StreamObject
 * GET    rating/{ref_type}/{ref_id}/liked_by/    -> UserProfile[]
 * POST   rating/{ref_type}/{ref_id}/like         body {"value": 1} -> LikeResult
 * DELETE rating/{ref_type}/{ref_id}/like         -> -
 * POST   voting/{reference_id}/{voting_id}       body {"rating": long, "data": the VoteData as it is} -> -
 * DELETE voting/{reference_id}/{voting_id}       -> -
 * POST   question/{question_id}/                 body {"question_option_id": long} -> -
 * POST   file/                                   multipart/form-data, parts "filename" and "source" -> DownloadableFileInfo
 * POST   embed/                                  body the Embed.CreateRequest as it is -> Embed
 * GET    reference/resolve?url=                  -> Reference
 * POST   reference/search/                       body the Reference2.ReferenceLimit as it is -> Reference2[]
 * GET    location/lookup/?query=                 -> Address[]
 * GET    linked_account/?capability=meetings     -> LinkedAccountTypes[]
 * DELETE grant/{ref_type}/{ref_id}/{user_id}     -> -
 * PUT    recurrence/item/{item_id}               body the Recurrence.Builder as it is -> Recurrence
 * DELETE recurrence/item/{item_id}               -> -
 * PUT    reminder/item/{item_id}                 body the Reminder.Builder as it is -> Reminder
 * DELETE reminder/item/{item_id}                 -> -
 * </pre>
 * {ref_type} is an ObjectType name such as item, status or task.
 */
public class PodioApi {

	/**
	 * Copy-on-write lists let listeners be added or removed while a request is walking the list to
	 * notify them, without a ConcurrentModificationException. Each change copies the whole array,
	 * which stays cheap for the few listeners kept here.
	 */
	static final List<Request.SessionListener> globalSessionListeners = new CopyOnWriteArrayList<Request.SessionListener>();
	static final List<Request.ErrorListener> globalErrorListeners = new CopyOnWriteArrayList<Request.ErrorListener>();

	/**
	 * Each provider is created once, when the class is first used, and all callers share it.
	 * PodioSdk hands out these same user, notification and item objects rather than making its
	 * own.
	 */
	public static final OrganizationProvider organization = new OrganizationProvider();
	/**
	 * The class token tells the provider to parse GET app/{app_id} answers into AppInfo. It must
	 * match the type argument.
	 */
	public static final ApplicationProvider<AppInfo> application = new ApplicationProvider<AppInfo>(AppInfo.class);
	/**
	 * The array class token makes view answers parse as an AppView[].
	 */
	public static final ViewProvider<AppView[]> view = new ViewProvider<AppView[]>(AppView[].class);
	/**
	 * A constructor reference, so each time the provider asks for a builder it gets a new
	 * ItemProvider.Builder.
	 */
	public static final ItemProvider<ItemProvider.Builder> item = new ItemProvider<ItemProvider.Builder>(ItemProvider.Builder::new);
	public static final TaskProvider task = new TaskProvider();
	public static final CalendarProvider calendar = new CalendarProvider();
	public static final NotificationProvider notification = new NotificationProvider();
	public static final ConversationProvider conversation = new ConversationProvider();
	public static final UserProvider user = new UserProvider();
	public static final StreamProvider stream = new StreamProvider();
	public static final StatusProvider status = new StatusProvider();
	public static final EmbedProvider embed = new EmbedProvider();
	public static final RatingProvider rating = new RatingProvider();
	/**
	 * The field is named vote, not voting. Callers reach it as PodioApi.vote.
	 */
	public static final VotingProvider vote = new VotingProvider();
	public static final QuestionProvider question = new QuestionProvider();
	public static final FileProvider file = new FileProvider();
	public static final ReferenceProvider reference = new ReferenceProvider();
	public static final LocationProvider location = new LocationProvider();
	public static final LinkedAccountProvider linkedAccount = new LinkedAccountProvider();
	public static final GrantProvider grant = new GrantProvider();

	/**
	 * Sets the tokens of the session all clients share, for example those kept from the last
	 * sign-in.
	 *
	 * @param expiresIn seconds until the access token expires
	 */
	public static void restoreSession(String accessToken, String refreshToken, long expiresIn) {
		// expiresIn is relative seconds, not an epoch time. No transfer token is restored, so it
		// stays null until tokens are next fetched from oauth/token.
		Session.set(new Session.Tokens(accessToken, refreshToken, null, expiresIn));
	}

	/**
	 * The listener hears every session change that the request's own session listeners did not
	 * handle.
	 */
	public static void addGlobalSessionListener(Request.SessionListener listener) {
		// A List allows duplicates, so adding the same listener twice means it is called twice.
		globalSessionListeners.add(listener);
	}

	public static void removeGlobalSessionListener(Request.SessionListener listener) {
		// Removes one registration, matched by equals. Removing a listener that was never added
		// does nothing.
		globalSessionListeners.remove(listener);
	}

	/**
	 * The listener hears every failure that the request's own error listeners did not handle.
	 */
	public static void addGlobalErrorListener(Request.ErrorListener listener) {
		// As with session listeners, a listener added twice is called twice.
		globalErrorListeners.add(listener);
	}

	public static void removeGlobalErrorListener(Request.ErrorListener listener) {
		// Removes one registration. Removing an absent listener does nothing.
		globalErrorListeners.remove(listener);
	}

}
