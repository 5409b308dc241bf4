/*
 * Reports settings changes and which settings screens are opened. Notification preferences go as
 * six boolean parameters in one event and the calendar choice as one string. The feedback,
 * privacy, terms and about screens go as parameterless events. All of them pass through a private
 * helper into AnalyticsLogger.
 */
package analytics2;

import android.os.Bundle;

public class SettingsEvents {

    /**
     * The single route to AnalyticsLogger for this class; the bundle may be null.
     */
    private static void logEvent(String eventName, Bundle bundle) {
        AnalyticsLogger.logEvent(eventName, bundle);
    }

    /**
     * Each argument maps to its own key in argument order, so swapping two arguments at a call
     * site swaps the recorded switches. All six values are sent every time, not only the one that
     * changed.
     */
    public static void logUpdateNotification(boolean messages,
                                             boolean reminders,
                                             boolean spaceMembership,
                                             boolean subscribedEvents,
                                             boolean tasksMentions,
                                             boolean meetingUpdate) {
        Bundle params = new Bundle();
        params.putBoolean(AnalyticsKeys.SettingsKeys.NotificationParamKeys.MESSAGES, messages);
        params.putBoolean(AnalyticsKeys.SettingsKeys.NotificationParamKeys.REMINDERS, reminders);
        params.putBoolean(AnalyticsKeys.SettingsKeys.NotificationParamKeys.SPACE_MEMBERSHIP, spaceMembership);
        params.putBoolean(AnalyticsKeys.SettingsKeys.NotificationParamKeys.SUBSCRIBED_EVENTS, subscribedEvents);
        params.putBoolean(AnalyticsKeys.SettingsKeys.NotificationParamKeys.TASKS_MENTIONS, tasksMentions);
        params.putBoolean(AnalyticsKeys.SettingsKeys.NotificationParamKeys.MEETING_UPDATE, meetingUpdate);
        logEvent(AnalyticsKeys.SettingsKeys.UPDATE_NOTIFICATION, params);
    }

    /**
     * su is stored under the calendar-type key from NotificationParamKeys; a null value is stored
     * as null.
     */
    public static void logUpdateCalendar(String su) {
        Bundle params = new Bundle();
        params.putString(AnalyticsKeys.SettingsKeys.NotificationParamKeys.CALENDAR_TYPE, su);
        logEvent(AnalyticsKeys.SettingsKeys.UPDATE_CALENDAR, params);
    }

    public static void logGiveFeedback() {
        logEvent(AnalyticsKeys.SettingsKeys.GIVE_FEEDBACK, null);
    }

    public static void logPrivacy() {
        logEvent(AnalyticsKeys.SettingsKeys.PRIVACY, null);
    }

    public static void logTermsOfService() {
        logEvent(AnalyticsKeys.SettingsKeys.TERMS_OF_SERVICE, null);
    }

    public static void logAbout() {
        logEvent(AnalyticsKeys.SettingsKeys.ABOUT, null);
    }
}
