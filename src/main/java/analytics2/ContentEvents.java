/*
 * Reports selecting, following and liking content, each tagged with the kind of content. Public
 * methods take a ContentType, turn it into its constant name, and hand that to logContentEvent.
 * logContentEvent wraps it in a fresh bundle under content_type.
 */
package analytics2;

import android.os.Bundle;

public class ContentEvents {

    /**
     * The constant names are the recorded values, so renaming one changes the reported content
     * type; for example, task is sent as "task".
     */
    public enum ContentType {
        space, app, item, task,
        conversation, status, connection,
        notification, comment
    }

    private static Bundle createContentBundle(String type) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKeys.ContentKeys.ContentParamKeys.CONTENT_TYPE, type);
        return bundle;
    }

    /**
     * Builds a new bundle for every call, so no state is shared between events.
     */
    private static void logContentEvent(String eventName, String type) {
        AnalyticsLogger.logEvent(eventName, createContentBundle(type));
    }

    /**
     * A null type throws NullPointerException at name() before anything is logged.
     */
    public static void logSelectContent(ContentType type) {
        logContentEvent(AnalyticsKeys.ContentKeys.SELECT, type.name());
    }

    public static void logFollowContent(ContentType type) {
        logContentEvent(AnalyticsKeys.ContentKeys.FOLLOW, type.name());
    }

    public static void logUnfollowContent(ContentType type) {
        logContentEvent(AnalyticsKeys.ContentKeys.UNFOLLOW, type.name());
    }

    public static void logLikeContent(ContentType type) {
        logContentEvent(AnalyticsKeys.ContentKeys.LIKE, type.name());
    }

    public static void logUnlikeContent(ContentType type) {
        logContentEvent(AnalyticsKeys.ContentKeys.UNLIKE, type.name());
    }
}
