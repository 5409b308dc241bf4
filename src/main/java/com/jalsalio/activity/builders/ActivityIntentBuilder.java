/*
 * Builds the Android Intents used to open the app's screens, as static factories with no shared
 * state. Most set ACTION_VIEW or a custom com.jalsalio action on a Podio content URI, often with
 * an id appended as a path segment, and leave it to intent resolution to pick the handler. The
 * rest name an activity class directly, which is why they need a Context. Extras such as
 * content_type, space_id and space_name carry the screen's context, and narrower overloads
 * delegate to wider ones and add extras.
 */
package com.jalsalio.activity.builders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalsalio.AppBuildConfig;
import com.jalsalio.R;
import com.jalsalio.activity.ContactAdd;
import com.jalsalio.activity.PodioDown;
import com.jalsalio.activity.Preferences;
import com.jalsalio.activity.Search;
import com.jalsalio.activity.SignInUp;
import com.jalsalio.activity.StatusAdd;
import com.jalsalio.activity.Stream;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.calendar.CalendarActivity;
import com.jalsalio.pojos.GrantMessage;
import com.jalsalio.rest.Podio;
import com.jalsalio.sdk.domain.Space;

public class ActivityIntentBuilder {

    /**
     * The int appId widens to long when it is passed to the two-argument overload, which builds
     * the URI. The request code is then added under a package-qualified key.
     */
    public static Intent buildAppItemAddIntent(Context context, int appId, int requestCode) {
        Intent appItemAddIntent = buildAppItemAddIntent(context, appId);
        appItemAddIntent.putExtra("com.jalsalio.request_code", requestCode);

        return appItemAddIntent;
    }

	public static Intent buildAppItemAddIntent(Context context, long appId) {
		// For appId 42 this yields CONTENT_URI_APPS/42. appendEncodedPath inserts the segment
		// unescaped, which suits a decimal number.
		Uri uri = Podio.CONTENT_URI_APPS.buildUpon()
				.appendEncodedPath(Long.toString(appId)).build();

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);
		// The Context is needed only to look up this localized string, which becomes the value of
		// the app_item_add extra.
		intent.putExtra("app_item_add",
				context.getString(R.string.add_new_item));
		return intent;
	}

	@Deprecated
	public static Intent buildAppItemIntent(int appItemId) {
		// Only casts the id to long, so both overloads produce identical intents.
		return buildAppItemIntent((long) appItemId);
	}

	public static Intent buildAppItemIntent(long appItemId) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Podio.CONTENT_URI_ITEM.buildUpon()
				.appendEncodedPath(String.valueOf(appItemId)).build());
		return intent;
	}

	public static Intent buildCalendarGlobalIntent(Context context) {
		return new Intent(context, CalendarActivity.class);
	}

	/**
	 * profileId is appended unescaped, so it must already be a valid path segment. The flag and
	 * the content type are passed through as extras.
	 */
	public static Intent buildContactIntent(String profileId, boolean isUserId,
			int mContentType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("content_type", mContentType);
		intent.putExtra("use_user_id", isUserId);
		intent.setData(Podio.CONTENT_URI_CONTACTS.buildUpon()
				.appendEncodedPath(profileId).build());
		return intent;
	}

	public static Intent buildContactsIntent(boolean fromTopLevel) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Podio.CONTENT_URI_CONTACTS);

		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// content_type is 0 from the top level and 1 otherwise. Global task and status screens
		// elsewhere here also use 0, and space-scoped ones use 1.
		if (fromTopLevel) {
			intent.putExtra("content_type", 0);
		} else {
			intent.putExtra("content_type", 1);
		}
		return intent;
	}

	public static Intent buildConversationInboxIntent() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Podio.CONTENT_URI_CONVERSATION);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		return i;
	}

	public static Intent buildConversationIntent(String conversationId,
			boolean isNavigationUpaBackBehaviour) {
		// conversationId is appended unescaped, so the caller must pass a path-safe value.
		Uri message = Podio.CONTENT_URI_CONVERSATION.buildUpon()
				.appendEncodedPath(conversationId).build();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("is_navigation_up_a_back_behaviour",
				isNavigationUpaBackBehaviour);
		intent.setData(message);
		return intent;
	}

    /**
     * Targets ContactAdd explicitly and marks create mode, prefilling the name and an int space
     * id. The edit variant below sets is_edit_contact and the contact URI instead.
     */
    public static Intent buildCreateContactIntent(String name, int spaceId, Context context) {
        Intent intent = new Intent(context, ContactAdd.class);
        intent.putExtra("is_create_contact", true);
        intent.putExtra("contact_name", name);
        intent.putExtra("space_id", spaceId);

        return intent;
    }

	public static Intent buildEditContactIntent(Uri uri, Context context) {
		Intent intent = new Intent(context, ContactAdd.class);
		intent.putExtra("is_edit_contact", true);
		intent.setData(uri);

		return intent;
	}

	public static Intent buildFilteredItemsIntent(int appId, int appIconId, String appName) {
		// Turns the icon id into its decimal string, which the wider overload parses back: 7
		// becomes "7", then 7L. The navigation-up flag defaults to false.
		return buildFilteredItemsIntent(appId, appIconId + "", appName, false);
	}

	public static Intent buildFilteredItemsIntent(long appId, String appIcon, String appName, boolean isNavigationUpABackBehaviour) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The URI carries no id, so the app is identified only by the extras.
		Uri uri = Podio.CONTENT_URI_ITEMS.buildUpon().build();

		intent.setData(uri);
		intent.putExtra("app_id", appId);
		// Long.valueOf throws NumberFormatException when appIcon is null or not a decimal long.
		intent.putExtra("app_icon_id", Long.valueOf(appIcon));
		intent.putExtra("is_navigation_up_a_back_behaviour", isNavigationUpABackBehaviour);
		intent.putExtra("app_name", appName);

		return intent;
	}

	public static Intent buildItemIdWithGrantMessageActivityIntent(long id, GrantMessage message)
			throws BuildAppIntentException, BuildSpaceIntentException {
		// With type "item" the delegate reaches neither throwing branch. The exceptions are
		// declared only because the delegate declares them.
		Intent intent = buildTypeIdActivityIntent("item", id);
		intent.putExtra("grant_message", message);
		return intent;
	}

    public static Intent buildKillSignedInActivitiesIntent() {
        // Has no data or component. setPackage limits resolution to components in the app's own
        // package.
        Intent intent = new Intent();
        intent.setAction("com.jalsalio.intent.action.KILL_ALL_SIGNED_IN_ACTIVITIES");
        intent.setPackage("com.jalsalio");
        return intent;
    }

    public static Intent buildNotificationGroupIntent(String byPushId) {
        // appendQueryParameter encodes byPushId, unlike the unescaped path segments used elsewhere
        // in this class.
        Uri uri = Podio.CONTENT_URI_VIEW_NOTIFICATIONS.buildUpon()
                .appendQueryParameter("notification_id", byPushId).build();

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

	public static Intent buildNotificationInboxIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Podio.CONTENT_URI_NOTIFICATION_INBOX);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	public static Intent buildOrgSpacesAddToDashIntent() {
		// Shares its data URI with the pick-space and workspaces intents, so only the action
		// distinguishes them.
		Intent intent = new Intent("com.jalsalio.intent.action.ADD_TO_DASH");
		intent.setData(Podio.CONTENT_URI_ORGS);
		return intent;
	}

	public static Intent buildOrgSpacesAddToDashPickerIntent(long space_id, String space_name,
			boolean isRegular) {
		Uri uri = Podio.CONTENT_URI_APPS_DASHBOARD;
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.putExtra("space_id", space_id);
		intent.putExtra("space_name", space_name);
		intent.putExtra("space_is_regular", isRegular);

		return intent;
	}

	public static Intent buildOrgSpacesPickIntent() {
		Intent intent = new Intent("com.jalsalio.intent.action.PICK_SPACE");
		intent.setData(Podio.CONTENT_URI_ORGS);
		return intent;
	}

	public static Intent buildOrgSpacesPickReturnIntent(long space_id, String space_name, Space.Type type) {
		// A bare result intent with no action or data. space_is_regular is true only when type's
		// toString is exactly "regular", and type must be non-null.
		Intent data = new Intent();
		data.putExtra("space_id", space_id);
		data.putExtra("space_name", space_name);
        data.putExtra("space_is_regular", type.toString().equals("regular"));

		return data;
	}

	public static Intent buildPodioDownDialogLauncherIntent(Context context) {
		Intent intent = new Intent(context, PodioDown.class);
		// NEW_TASK is required by Android when an activity is started from a non-Activity context,
		// such as the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		return intent;
	}

    public static Intent buildPodioStatusPageLauncherIntent() {
        // Opens the configured status URL in whatever app handles ACTION_VIEW for it.
        Uri uri = Uri.parse(AppBuildConfig.getStatusHostWithScheme());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);

        return intent;
    }

	public static Intent buildSearchIntent(Context context) {
		return new Intent(context, Search.class);
	}

    public static Intent buildSearchIntent(Context context, int space_id, String space_name, int contentType) {
        Intent searchIntent = buildSearchIntent(context);
        searchIntent.putExtra("content_type", contentType);
        // space_id is stored as an int here but as a long in buildStatusAddSpaceIntent. A Bundle
        // read with the other type returns the default value, so the receiver must read it with
        // the matching getter.
        searchIntent.putExtra("space_id", space_id);
        searchIntent.putExtra("space_name", space_name);
        return searchIntent;
    }

    public static Intent buildSendFeedbackChooserIntent() {
        // Strings come from the application-wide context rather than a parameter.
        String email = PodioApplication.getContext().getString(R.string.support_email);
        String subject = PodioApplication.getContext().getString(R.string.feedback_subject);
        // The subject is passed through Uri.encode so that spaces and symbols survive in the
        // mailto query. The email address is inserted as is.
        Uri uri = Uri.parse("mailto:" + email + "?subject=" + Uri.encode(subject));
        String string = PodioApplication.getContext().getString(R.string.feedback_chooser);

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(uri);

        // ACTION_SENDTO with a mailto URI narrows the handlers to email apps, and the chooser
        // shows them under the feedback_chooser title.
        return Intent.createChooser(intent, string);
    }

	public static Intent buildSettingsIntent(Context context) {
		return new Intent(context, Preferences.class);
	}

	public static Intent buildSharedWithYouIntent(long orgId) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Podio.CONTENT_URI_GRANTS.buildUpon()
				.appendEncodedPath(String.valueOf(orgId)).build();
		intent.setData(uri);

		return intent;
	}

	public static Intent buildSignInLauncherIntent(Context context) {
		// CLEAR_TOP with SINGLE_TOP reuses a running SignInUp instance and finishes the activities
		// above it. NEW_TASK allows launching from a non-Activity context.
		return new Intent(context, SignInUp.class)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	public static Intent buildSpaceIntent(String name, int id, boolean isRegular) {
		// The URI carries no id, so the space is identified only by the extras, and content_type
		// is always 1.
		Intent spaceIntent = new Intent(Intent.ACTION_VIEW, Podio.CONTENT_URI_SPACE);
		spaceIntent.putExtra("space_name", name);
		spaceIntent.putExtra("space_id", id);
        spaceIntent.putExtra("content_type", 1);
        spaceIntent.putExtra("space_is_regular", isRegular);
		return spaceIntent;
	}

    public static Intent buildSpaceIntent(String name, int id, String isRegular) {
        // isRegular must be non-null. "regular" maps to true and every other string, including
        // "Regular", maps to false.
        return buildSpaceIntent(name, id, isRegular.equals("regular"));
    }

	public static Intent buildStatusAddGlobalIntent(Context context) {
		Intent intent = new Intent(context, StatusAdd.class);
		intent.putExtra("content_type", 0);
		return intent;
	}

    public static Intent buildStatusAddSpaceIntent(Context context, long spaceId, String spaceName) {
        Intent intent = new Intent(context, StatusAdd.class);
        intent.putExtra("content_type", 1);
        intent.putExtra("space_id", spaceId);
        intent.putExtra("space_name", spaceName);
        return intent;
    }

    public static Intent buildStreamIntent(Context context) {
		return new Intent(context, Stream.class);
	}

	public static Intent buildTaskAddGlobalIntent() {
		Intent intent = new Intent("com.jalsalio.intent.action.TASK_ADD", Podio.CONTENT_URI_TASK);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	public static Intent buildTaskAddSpaceIntent(int spaceId, String spaceName) {
		// For spaceId 5 this yields CONTENT_URI_SPACE/5/task, and the space name travels as
		// ref_name.
		Uri uri = Podio.CONTENT_URI_SPACE.buildUpon()
				.appendEncodedPath(spaceId + "")
				.appendEncodedPath("task").build();
		Intent intent = new Intent("com.jalsalio.intent.action.TASK_ADD", uri);
		intent.putExtra("com.jalsalio.ref_name", spaceName);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	public static Intent buildTaskItemGlobalIntentIntent(long taskId) {
		// Produces the same CONTENT_URI/task/<id> shape that buildTypeIdActivityIntent gives for
		// "task", plus content_type 0.
		Uri uri = Podio.CONTENT_URI.buildUpon().appendEncodedPath("task")
				.appendEncodedPath(String.valueOf(taskId)).build();
		Intent tasksIntent = new Intent(Intent.ACTION_VIEW);
		tasksIntent.setData(uri);
        tasksIntent.putExtra("content_type", 0);
		return tasksIntent;
	}

	public static Intent buildTasksGlobalIntent() {
		Intent tasksIntent = new Intent(Intent.ACTION_VIEW, Podio.CONTENT_URI_TASK);
		tasksIntent.addCategory(Intent.CATEGORY_DEFAULT);
        tasksIntent.putExtra("content_type", 0);
		return tasksIntent;
	}

	public static Intent buildTasksGlobalIntent(int activeTabIndex) {
		// Matches the no-argument version, plus the tab index to select.
		Intent tasksIntent = new Intent(Intent.ACTION_VIEW, Podio.CONTENT_URI_TASK);
		tasksIntent.addCategory(Intent.CATEGORY_DEFAULT);
        tasksIntent.putExtra("content_type", 0);
		tasksIntent.putExtra("com.jalsalio.tab_content_index", activeTabIndex);
		return tasksIntent;
	}

	/**
	 * @param type
	 *            Could be one of "item", "status", "task", "profile" or
	 *            anything else that is resolved below Podio.CONTENT_URI
	 * @return the corresponding intent
	 * @throws BuildAppIntentException
	 *             in case the type is "app" since it requires more
	 *             information to build a correct intent
	 * @throws BuildSpaceIntentException
	 *             in case the type is "space" since it requires more
	 *             information to build a correct intent
	 */
	public static Intent buildTypeIdActivityIntent(String type, long id)
			throws BuildAppIntentException, BuildSpaceIntentException {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A null type throws NullPointerException here. Comparisons are case-sensitive, so "Space"
		// falls through to the generic branch.
		if (type.equals("space")) {
			throw new BuildSpaceIntentException(
					"Additional extras are requried by the Space class");
		} else if (type.equals("app")) {
			throw new BuildAppIntentException(
					"Additional extras are required by the FilteredItems class");
		} else if (type.equals("profile")) {
			// Replaces the intent created above, opening the contact with use_user_id false and
			// content type 2.
			intent = buildContactIntent(id + "", false, 2);
		} else {
			// Any other type becomes a path segment, so ("status", 9) yields CONTENT_URI/status/9.
			// The type is appended unescaped.
			Uri uri = Podio.CONTENT_URI.buildUpon().appendEncodedPath(type)
					.appendEncodedPath(id + "").build();
			intent.setData(uri);
		}
		return intent;
	}

	public static Intent buildTypeIdActivityNotSupportedIntentFallback(
			String type, long id) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The URI uses only the id under the stream-object base, and the type travels as an extra.
		Uri uri = Podio.CONTENT_URI_STREAM_OBJECT.buildUpon()
				.appendEncodedPath(id + "").build();
		intent.setData(uri);
		intent.putExtra("com.jalsalio.stream_type", type);
		return intent;
	}

	public static Intent buildWorkspacesIntent() {
		// A plain view of the orgs URI with no category or extras.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Podio.CONTENT_URI_ORGS);
		return intent;
	}

}
