/*
 * Builds every navigation Intent the app uses, as static factory methods that callers hand to
 * startActivity or sendBroadcast. Some intents name an activity class directly; others carry only
 * an action and a content URI built from PodioContract, and Android matches them against this
 * app's intent filters. Nearly every builder calls setPackage with the application's package, so
 * even implicit intents resolve only inside this app; webIntent is the one that leaves the package
 * open. The methods share no state beyond the cached application context, and several build on one
 * another, such as itemViewScrollIntent extending viewItemIntent and appIntent calling
 * appDetailsIntent.
 */
package com.jalsalio.activity.builders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalsalio.activity.ContactAdd;
import com.jalsalio.activity.ImageWebViewActivity;
import com.jalsalio.activity.PodioDown;
import com.jalsalio.activity.PodioSettings;
import com.jalsalio.activity.Search;
import com.jalsalio.activity.ShareItem;
import com.jalsalio.activity.SignInUp;
import com.jalsalio.activity.Space;
import com.jalsalio.activity.Stream;
import com.jalsalio.activity.TaskItem;
import com.jalsalio.activity.Tasks;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.calendar.CalendarActivity;
import com.jalsalio.mvvm.item.ItemActivity;
import com.jalsalio.mvvm.notifications.group.GroupActivity;
import com.jalsalio.mvvm.notifications.inbox.NotificationInboxActivity;
import com.jalsalio.mvvm.statusAdd.StatusAddActivity;
import com.jalsalio.mvvm.stream.detail.StreamObjectActivity;
import com.jalsalio.mvvm.tasks.task.TaskActivity;
import com.jalsalio.pojos.RecentItem;
import com.jalsalio.sdk.domain.ObjectType;
import com.jalsalio.sdk.domain.Space2;
import com.jalsalio.sdk.domain.User;
import com.jalsalio.sdk.domain.Notifications.GrantNotification;
import app.provider.PodioContract;
import app.config.AppConfig;

/**
 * Stateless holder of static factories; each call returns a new Intent, so callers may add extras
 * or flags without affecting other callers.
 */
public class ActivityIntents {

    /**
     * Read once, when the class is first loaded, and reused by every builder for getPackageName(),
     * which keeps implicit actions such as ACTION_VIEW from resolving to another app's activities.
     */
    private static Context appContext = PodioApplication.getAppContext();


    // //////////////////////////////////////////////////////////////
    // Home intents
    // //////////////////////////////////////////////////////////////

    public static Intent searchIntent(Context packageCtx) {
        return new Intent(packageCtx, Search.class).setPackage(appContext.getPackageName());
    }

    public static Intent searchInSpaceIntent(Context packageCtx, int spaceId, String spaceName, int contentType) {
        // Starts from searchIntent and adds the space scope, so the Search activity receives the
        // same component with space_id, space_name and content_type set.
        Intent intent = searchIntent(packageCtx).setPackage(appContext.getPackageName());
        intent.putExtra("content_type", contentType);
        intent.putExtra("space_id", spaceId);
        intent.putExtra("space_name", spaceName);
        return intent;
    }

    public static Intent settingsIntent(Context packageCtx) {
        return new Intent(packageCtx, PodioSettings.class).setPackage(appContext.getPackageName());
    }


    public static Intent shareItemIntent(Context packageCtx, long item_id) {
        Intent intent = new Intent(packageCtx, ShareItem.class).setPackage(appContext.getPackageName());
        intent.putExtra("item_id", item_id);
        return intent;
    }

    public static Intent viewByIdIntent(long extra_id) {
        // Implicit ACTION_VIEW: the target is whichever activity in this package declares a filter
        // for the grants URI, for example GRANTS_URI/42 when extra_id is 42.
        final Intent intent = new Intent(Intent.ACTION_VIEW).setPackage(appContext.getPackageName());
        intent.setData(PodioContract.GRANTS_URI.buildUpon().appendEncodedPath(String.valueOf(extra_id)).build());
        return intent;
    }

    //  //////////////////////////////////////////////////////////////
    //
    // Signup intents
    //
    //  //////////////////////////////////////////////////////////////


    public static Intent signInIntent() {
        // SINGLE_TOP with CLEAR_TOP reuses a sign-in screen already in the back stack and drops
        // the activities above it, while NEW_TASK is required because the intent is started from
        // the application context rather than an Activity.
        return new Intent(PodioApplication.getAppContext(), SignInUp.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setPackage(appContext.getPackageName());
    }

    // //////////////////////////////////////////////////////////////
    // Space intents
    // //////////////////////////////////////////////////////////////
    public static Intent spaceIntent(String spaceName, int spaceId, boolean isRegular) {
        Intent intent = new Intent(PodioApplication.getAppContext(), Space.class).setPackage(appContext.getPackageName());

        intent.putExtra("space_name", spaceName);
        intent.putExtra("space_id", spaceId);
        // content_type is always 1 for a space; other builders use 0 for the global, non-space
        // context.
        intent.putExtra("content_type", 1);
        intent.putExtra("space_is_regular", isRegular);
        return intent;
    }

    /**
     * Like spaceIntent, but takes a long space id and narrows it to int.
     */
    public static Intent spaceLongIdIntent(String spaceName, long spaceId, boolean isRegular) {
        Intent intent = new Intent(PodioApplication.getAppContext(), Space.class).setPackage(appContext.getPackageName());
        intent.putExtra("space_name", spaceName);
        // The cast keeps only the low 32 bits, so 4294967297L arrives as 1; the extra is an int
        // here, matching spaceIntent.
        intent.putExtra("space_id", (int) spaceId);
        intent.putExtra("content_type", 1);
        intent.putExtra("space_is_regular", isRegular);
        return intent;
    }

    public static Intent itemViewScrollIntent(long appId, long itemId, boolean doScrollToComments) {
        // Reuses the VIEW-mode item intent and only adds the flag asking the item screen to scroll
        // to its comments.
        Intent intent = viewItemIntent(appId, itemId).setPackage(appContext.getPackageName());
        intent.putExtra("item_scroll", doScrollToComments);
        return intent;
    }

    public static Intent statusAddIntent(boolean finishAsBack_behaviour, boolean isNavigationUpAsBack) {
        Intent intent = new Intent(PodioApplication.getAppContext(), StatusAddActivity.class).setPackage(appContext.getPackageName());
        // The extra stores the inverse of the argument: passing true stores false.
        // dashboardItemIntent, groupIntent and appDetailsIntent store the same key without
        // inverting it.
        intent.putExtra("is_navigation_up_a_back_behaviour", !isNavigationUpAsBack);
        intent.putExtra("finish_as_back_behaviour", finishAsBack_behaviour);
        return intent;
    }


    public static Intent spaceStatusAddIntent(boolean isNavigationUpAsBack, long spaceId, String spaceName) {
        Intent intent = new Intent(PodioApplication.getAppContext(), StatusAddActivity.class).setPackage(appContext.getPackageName());

        // space_id is a long extra here but an int in spaceIntent and createContactIntent, so the
        // receiver must read it with the matching getter.
        intent.putExtra("space_id", spaceId);
        intent.putExtra("space_name", spaceName);
        intent.putExtra("is_navigation_up_a_back_behaviour", !isNavigationUpAsBack);
        // Posting into a space always finishes like a back press, unlike statusAddIntent, where
        // the caller chooses.
        intent.putExtra("finish_as_back_behaviour", true);
        return intent;
    }

    public static Intent streamIntent() {
        Intent intent = new Intent(PodioApplication.getAppContext(), Stream.class).setPackage(appContext.getPackageName());
        return intent;
    }

    // /////////////////////////////////////////////
    // Tasks Intents
    // /////////////////////////////////////////////

    public static Intent taskAddIntent() {
        // Implicit custom action on the task URI, so the screen is chosen by the intent filter in
        // this package that declares the TASK_ADD action.
        final Intent intent = new Intent("com.jalsalio.intent.action.TASK_ADD", PodioContract.TASK_URI).setPackage(appContext.getPackageName());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    public static Intent taskAddRefIntent(String refType, long refId, String refName) {
        // The path is BASE_URI/refType/refId/task; refType "item" with refId 7 gives
        // BASE_URI/item/7/task. appendEncodedPath does not escape, so refType must already be
        // URI-safe.
        final Uri data = PodioContract.BASE_URI.buildUpon().appendEncodedPath(refType)
                .appendEncodedPath(Long.toString(refId)).appendEncodedPath("task").build();
        final Intent intent = new Intent("com.jalsalio.intent.action.TASK_ADD").setPackage(appContext.getPackageName());
        intent.putExtra("com.jalsalio.ref_name", refName);
        intent.setData(data);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    public static Intent taskIntent(long task_id, boolean resetHistory) {
        Intent i = new Intent(PodioApplication.getAppContext(), TaskActivity.class).setPackage(appContext.getPackageName());
        i.putExtra("com.jalsalio.TASK_ID", task_id);
        // The reset-history flag travels under the key is_global_context.
        i.putExtra("is_global_context", resetHistory);
        return i;
    }

    public static Intent taskEditIntent(long taskId, int isSpace) {
        // Produces TASK_URI/{taskId}/edit, for example TASK_URI/15/edit, and the TASK_ADD_EDIT
        // filter picks the editor.
        final Uri taskUri = PodioContract.TASK_URI.buildUpon().appendEncodedPath(taskId + "").appendEncodedPath("edit").build();
        final Intent intent = new Intent("com.jalsalio.intent.action.TASK_ADD_EDIT").setPackage(appContext.getPackageName());

        intent.setData(taskUri);
        // The int argument is passed through unchanged as content_type.
        intent.putExtra("content_type", isSpace);
        return intent;
    }

    @Deprecated
    public static Intent taskItemIntent(Context packageContext, long item_id) {
        Intent intent = new Intent(packageContext, TaskItem.class).setPackage(appContext.getPackageName());
        // Data URI is BASE_URI/task/{item_id}; content_type 0 marks the non-space variant, while
        // taskItemSpaceIntent sends 1 plus a long space_id.
        intent.setData(PodioContract.BASE_URI.buildUpon().appendEncodedPath("task").appendEncodedPath(String.valueOf(item_id)).build());
        intent.putExtra("content_type", 0);
        return intent;
    }

    @Deprecated
    public static Intent taskItemSpaceIntent(Context packageContext, long item_id, long space_id) {
        Intent intent = new Intent(packageContext, TaskItem.class).setPackage(appContext.getPackageName());
        intent.setData(PodioContract.BASE_URI.buildUpon().appendEncodedPath("task").appendEncodedPath(String.valueOf(item_id)).build());
        intent.putExtra("content_type", 1);
        intent.putExtra("space_id", space_id);
        return intent;
    }


    public static Intent tasksIntent(Context packageCtx) {
        Intent intent = new Intent(packageCtx, Tasks.class).setPackage(appContext.getPackageName());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("content_type", 0);
        return intent;
    }

    public static Intent tasksTabIntent(Context packageCtx, int tabIndex) {
        Intent intent = new Intent(packageCtx, Tasks.class).setPackage(appContext.getPackageName());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("content_type", 0);
        // Same as tasksIntent plus the index of the tab to open.
        intent.putExtra("com.jalsalio.tab_content_index", tabIndex);
        return intent;
    }

    // /////////////////////////////////////////////
    // Reference intents
    // /////////////////////////////////////////////
    public static Intent referenceIntent(ObjectType type, long id) throws FilteredItemsExtrasException, SpaceExtrasException,
            ItemAppIdException {
        Intent intent = new Intent(Intent.ACTION_VIEW).setPackage(appContext.getPackageName());
        // app, space and item need extras this method cannot supply and are rejected with checked
        // exceptions; profile returns a contact intent early, so the URI below is never set for
        // it; conversation and task keep the implicit ACTION_VIEW intent; every other type is
        // redirected to StreamObjectActivity.
        switch (type) {
            case app:
                throw new FilteredItemsExtrasException("Additional extras are required by the FilteredItems class");
            case space:
                throw new SpaceExtrasException("Additional extras are required by the Space class");
            case item:
                throw new ItemAppIdException("Items requires an app id as well");
            case profile:
                // Organisation id 2 is passed as content_type, and the numeric id is used as the
                // contact path segment.
                return userProfileIntent(id + "", false, 2);
            case conversation:
            case task:
                break;
            default:
                intent = new Intent(PodioApplication.getAppContext(), StreamObjectActivity.class).setPackage(appContext.getPackageName());
                break;
        }
        // Appends the enum constant's name() and the id, so a task with id 5 becomes
        // BASE_URI/task/5, which is then matched by intent filter or read by StreamObjectActivity.
        intent.setData(PodioContract.BASE_URI.buildUpon().appendEncodedPath(type.name()).appendEncodedPath(String.valueOf(id)).build());
        return intent;
    }

    /**
     * Single activity stream object intent. Shows only one Stream Object
     */
    public static Intent streamObjectIntent(ObjectType type, long streamId) {
        Intent intent = new Intent(PodioApplication.getAppContext(), StreamObjectActivity.class).setPackage(appContext.getPackageName());
        // The stream id is the last path segment, and the object type's name() goes in a separate
        // extra so the activity can tell what kind of object that id refers to.
        intent.setData(PodioContract.STREAM_OBJECT_URI.buildUpon().appendEncodedPath(streamId + "").build());
        intent.putExtra("com.jalsalio.stream_type", type.name());
        return intent;
    }

    // /////////////////////////////////////////////
    // Root intents
    // /////////////////////////////////////////////
    public static Intent rootIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW).setPackage(appContext.getPackageName());
        // ACTION_VIEW on the organisations URI is the entry point for the top-level screen,
        // resolved by intent filter.
        intent.setData(PodioContract.ORGS_URI);
        return intent;
    }

    // /////////////////////////////////////////////
    // Item intents
    // /////////////////////////////////////////////

    public static Intent editItemIntent(long app_id) {
        Intent i = new Intent(PodioApplication.getAppContext(), ItemActivity.class).setPackage(appContext.getPackageName());
        // The Mode enum goes in as a Serializable extra; only app_id is set, with no item_id.
        i.putExtra("com.jalsalio.ITEM_ACTIVITY_MODE", ItemActivity.Mode.EDIT);
        i.putExtra("app_id", app_id);
        return i;
    }

    public static Intent editItemRequestIntent(long app_id, int request_code) {
        Intent i = editItemIntent(app_id).setPackage(appContext.getPackageName());
        // The request code travels as an extra on top of the EDIT-mode intent built above.
        i.putExtra("com.jalsalio.request_code", request_code);

        return i;
    }

    public static Intent viewItemIntent(long app_id, long item_id) {
        Intent i = new Intent(PodioApplication.getAppContext(), ItemActivity.class).setPackage(appContext.getPackageName());
        // VIEW mode needs both ids; itemViewScrollIntent and itemGrantIntent build on this intent.
        i.putExtra("com.jalsalio.ITEM_ACTIVITY_MODE", ItemActivity.Mode.VIEW);
        i.putExtra("app_id", app_id);
        i.putExtra("item_id", item_id);

        return i;
    }

    public static Intent calendarIntent(Context packageCtx) {
        return new Intent(packageCtx, CalendarActivity.class).setPackage(appContext.getPackageName());
    }

    public static Intent profileIntent(long user_id, boolean use_user_id, int org_id) {
        // Converts the numeric id to text and delegates, so both paths build the same
        // CONTACT_URI/{id} intent.
        return userProfileIntent(String.valueOf(user_id), use_user_id, org_id).setPackage(appContext.getPackageName());
    }
    
    @Deprecated
    public static Intent userProfileIntent(String userIdOrProfileId, boolean use_user_id, int org_id) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setPackage(appContext.getPackageName());
        // The org id is stored under content_type, not under a key of its own.
        intent.putExtra("content_type", org_id);
        intent.putExtra("use_user_id", use_user_id);
        intent.setData(PodioContract.CONTACT_URI.buildUpon().appendEncodedPath(userIdOrProfileId).build());
        return intent;
    }

    public static Intent listIntent(boolean isUser) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, PodioContract.CONTACT_URI).setPackage(appContext.getPackageName());
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // content_type selects the list: 0 when isUser is true, 1 otherwise.
        if (isUser) {
            intent.putExtra("content_type", 0);
        }
        else {
            intent.putExtra("content_type", 1);
        }
        return intent;
    }

    // //////////////////////////////////////////////////////////////
    //
    // Chat/Conversation intents
    // //////////////////////////////////////////////////////////////

    public static Intent dashboardIntent() {
        final Intent intent = new Intent(Intent.ACTION_VIEW).setPackage(appContext.getPackageName());
        intent.setData(PodioContract.CONVERSATION_URI);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    public static Intent dashboardItemIntent(long itemid, boolean isNavigationUpAsBack) {
        // CONVERSATION_URI/{itemid}; the navigation flag is stored as passed, not inverted.
        final Uri data = PodioContract.CONVERSATION_URI.buildUpon().appendEncodedPath(itemid + "").build();
        final Intent intent = new Intent(Intent.ACTION_VIEW).setPackage(appContext.getPackageName());
        intent.putExtra("is_navigation_up_a_back_behaviour", isNavigationUpAsBack);
        intent.setData(data);
        return intent;
    }

  
    // /////////////////////////////////////////////
    // Contacts intents
    // /////////////////////////////////////////////

    public static Intent createContactIntent(String contactName, int spaceId, Context context) {
        Intent intent = new Intent(context, ContactAdd.class).setPackage(appContext.getPackageName());
        // Create mode is signalled by is_create_contact; editContactIntent sets is_edit_contact
        // and passes the contact URI as data instead.
        intent.putExtra("is_create_contact", true);
        intent.putExtra("contact_name", contactName);
        intent.putExtra("space_id", spaceId);
        return intent;
    }

    public static Intent editContactIntent(Uri uri, Context context) {
        Intent intent = new Intent(context, ContactAdd.class).setPackage(appContext.getPackageName());
        intent.putExtra("is_edit_contact", true);
        intent.setData(uri);
        return intent;
    }

    // /////////////////////////////////////////////
    // App intent
    // /////////////////////////////////////////////

    public static Intent appIntent(int appId, int icon_id, String appName) {
        // The int icon id is turned into text so that appDetailsIntent can parse it back into a
        // Long.
        return appDetailsIntent(appId, icon_id + "", appName, false);
    }

    public static Intent appIntentLong(long appId, long icon_id, String appName, boolean is_navigation_up_as_back_behaviour) {
        return appDetailsIntent(appId, Long.toString(icon_id), appName, is_navigation_up_as_back_behaviour);
    }

    public static Intent appDetailsIntent(long appId, String icon_id, String appName, boolean is_navigation_up_as_back_behaviour) {
        Intent filteredViewIntent = new Intent(Intent.ACTION_VIEW).setPackage(appContext.getPackageName());
        // buildUpon().build() yields a new Uri equal to ITEMS_URI; the app is chosen by the app_id
        // extra, not by the path.
        Uri filterUri = PodioContract.ITEMS_URI.buildUpon().build();
        filteredViewIntent.setData(filterUri);
        filteredViewIntent.putExtra("app_id", appId);
        // Long.valueOf parses the string, so a null or non-numeric icon_id throws
        // NumberFormatException before the intent is returned.
        filteredViewIntent.putExtra("app_icon_id", Long.valueOf(icon_id));
        filteredViewIntent.putExtra("is_navigation_up_a_back_behaviour", is_navigation_up_as_back_behaviour);
        filteredViewIntent.putExtra("app_name", appName);
        return filteredViewIntent;
    }

    // /////////////////////////////////////////////
    // Misc
    // /////////////////////////////////////////////

    public static Intent imageViewIntent(String imageUrl) {
        Intent intent = new Intent(PodioApplication.getAppContext(), ImageWebViewActivity.class).setPackage(appContext.getPackageName());
        // setFlags replaces any earlier flags with NEW_TASK alone, which is what allows starting
        // from the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.jalsalio.IMAGE_URL", imageUrl);
        return intent;
    }

    // /////////////////////////////////////////////
    // Specialized intents
    // /////////////////////////////////////////////

    public static Intent itemGrantIntent(long appId, long item_id, RecentItem message) throws FilteredItemsExtrasException, SpaceExtrasException {
        Intent intent = viewItemIntent(appId, item_id).setPackage(appContext.getPackageName());
        // The RecentItem travels as an extra on the normal item view intent, so the item screen
        // can show the grant message.
        intent.putExtra("grant_message", message);
        return intent;
    }

    public static Intent notificationGrantIntent(GrantNotification not, long app_id, long item_id)
            throws FilteredItemsExtrasException, SpaceExtrasException {
        // Both getCreatedBy() and getGrant() must return non-null objects; otherwise the chained
        // calls throw NullPointerException.
        User creatingUser = not.getCreatedBy();
        String message = not.getGrant().getMessage();
        // RecentItem is filled with the notification id followed by the creator's id, avatar id
        // and name, then the grant message.
        return itemGrantIntent(app_id, item_id, new RecentItem(not.getNotificationId(), creatingUser.getId(),
                creatingUser
                .getAvatarId(), creatingUser.getName(), message));
    }

    // /////////////////////////////////////////////
    // Kill intents
    // /////////////////////////////////////////////

    public static Intent killAllIntent() {
        // The intent has no component; the custom action alone selects the broadcast receivers
        // that close signed-in screens.
        Intent kill = new Intent();
        kill.setAction("com.jalsalio.intent.action.KILL_ALL_SIGNED_IN_ACTIVITIES").setPackage(appContext.getPackageName());
        // This second setPackage overrides the one above, so the broadcast always targets
        // "com.jalsalio" whatever the running package is.
        kill.setPackage("com.jalsalio");
        return kill;
    }

    public static Intent groupIntent(long extras_object_id, ObjectType object_type, boolean is_navigation_up_as_back_behaviour) {
        Intent i = new Intent(PodioApplication.getAppContext(), GroupActivity.class).setPackage(appContext.getPackageName());
        i.putExtra("is_navigation_up_a_back_behaviour", is_navigation_up_as_back_behaviour);
        // The ObjectType enum is put as a Serializable extra next to the referenced object's id.
        i.putExtra("reference_type", object_type);
        i.putExtra("reference_type_ID", extras_object_id);
        return i;
    }
    
    

    public static Intent notificationInboxIntent() {
        return new Intent(PodioApplication.getAppContext(), NotificationInboxActivity.class).setPackage(appContext.getPackageName());
    }

    public static Intent addToDashIntent() {
        // Custom action plus the organisations URI, so the add-to-dashboard filter in this package
        // handles it.
        Intent intentAddToDash = new Intent("com.jalsalio.intent.action.ADD_TO_DASH").setPackage(appContext.getPackageName());
        intentAddToDash.setData(PodioContract.ORGS_URI);
        return intentAddToDash;
    }

    public static Intent spaceViewIntent(long spaceId, String spaceName, boolean isRegular) {
        // Implicit view of the apps dashboard URI, with the space passed as extras; space_id is a
        // long here.
        Intent filteredViewIntent = new Intent(Intent.ACTION_VIEW, PodioContract.APPS_DASHBOARD_URI).setPackage(appContext.getPackageName());
        filteredViewIntent.putExtra("space_id", spaceId);
        filteredViewIntent.putExtra("space_name", spaceName);
        filteredViewIntent.putExtra("space_is_regular", isRegular);
        return filteredViewIntent;
    }

    public static Intent pickSpaceIntent() {
        // Same organisations URI as rootIntent and addToDashIntent, but the PICK_SPACE action
        // routes it to a different filter.
        Intent intentPickSpace = new Intent("com.jalsalio.intent.action.PICK_SPACE").setPackage(appContext.getPackageName());
        intentPickSpace.setData(PodioContract.ORGS_URI);
        return intentPickSpace;
    }

    public static Intent spaceTypeIntent(long spaceId, String spaceName, Space2.SpaceType spaceType) {
        // Has neither action nor component, so it only bundles the space extras until a caller
        // gives it a target.
        Intent intent = new Intent().setPackage(appContext.getPackageName());
        intent.putExtra("space_id", spaceId);
        intent.putExtra("space_name", spaceName);
        // space_is_regular is true only when the type's toString() is exactly "regular".
        intent.putExtra("space_is_regular", spaceType.toString().equals("regular"));
        return intent;
    }

    // /////////////////////////////////////////////
    // Podio Down intents
    // /////////////////////////////////////////////
    public static Intent podioDownIntent(Context packageContext) {
        Intent intent = new Intent(packageContext, PodioDown.class);
        intent.setPackage(appContext.getPackageName());
        // NEW_TASK lets this screen be started from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * The only builder that does not restrict the package: the status URL from AppConfig opens in
     * any app that handles ACTION_VIEW for it, such as a browser.
     */
    public static Intent webIntent() {
        Uri base = Uri.parse(AppConfig.getStatusBaseUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(base);
        return intent;
    }

}
