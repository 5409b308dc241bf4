/*
 * Settings screen built from preference headers, with three nested fragments: a calendar choice
 * stored as an int, a sound checkbox, and six push-notification checkboxes kept in step with the
 * server. The push fragment fetches server settings on each resume, writes them into its
 * checkboxes and into default shared preferences through saveNotificationPreferences, and after a
 * local toggle uploads all six values and fetches again. getCalendarSetting reads the same int key
 * that CalendarSettingsFragment writes. The activity adds a toolbar and, in header mode, a logout
 * footer, and closes itself when the kill-session broadcast arrives; the receiver registered in
 * onCreate is released in onDestroy.
 */
package com.jalsalio.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import analytics2.SettingsEvents;

import com.jalsalio.R;
import com.jalsalio.activity.utils.WindowInsetsHelper;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.auth.AccountSession;
import com.jalsalio.gcm.FcmManager;
import com.jalsalio.sdk.domain.NotificationSettings;
import com.jalsalio.sdk.domain.MobileUserSettings;
import com.jalsalio.sdk.PodioSdk;
import com.jalsalio.sdk.Request.ErrorListener;
import com.jalsalio.sdk.Request.ResultListener;
import com.jalsalio.utils.AppUtils;

import java.util.List;

public class PodioSettings extends PreferenceActivity {

    private static final String TAG = "PodioSettings";
    /**
     * Passed to showDialog by the logout footer; onCreateDialog checks for this id to start
     * logout.
     */
    private static final int LOGOUT_DIALOG_ID = 777;
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so the two calls must stay
     * paired or unregisterReceiver fails.
     */
    private KillSessionReceiver sessionReceiver;

    @Override
    public void onBuildHeaders(List<Header> target) {
        // Each fragment named in this XML must also be accepted by isValidFragment, or it is
        // rejected when opened.
        loadHeadersFromResource(R.xml.preference_headers, target);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.color_black));

        // ActionBar fix: add toolbar above the PreferenceActivity's list view
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        // The cast above relies on the list's third ancestor in the framework preference layout
        // being a LinearLayout; inflating with root but attachToRoot false gives the toolbar
        // root's layout params without adding it yet.
        Toolbar toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
        // Index 0 puts the toolbar before the existing list container, so it appears on top.
        root.addView(toolbar, 0);
        WindowInsetsHelper.applySystemBarPadding(root);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sessionReceiver = new KillSessionReceiver();

        // RECEIVER_NOT_EXPORTED exists from API 33, and it keeps the receiver from getting this
        // broadcast from other apps; older levels use the plain form.
        if (Build.VERSION.SDK_INT >= 33) { // Android 13 (Tiramisu)
            registerReceiver(sessionReceiver, new IntentFilter("com.jalsalio.intent.action.KILL_ALL_SIGNED_IN_ACTIVITIES"),
                    RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(sessionReceiver, new IntentFilter("com.jalsalio.intent.action.KILL_ALL_SIGNED_IN_ACTIVITIES"));
        }

        // Mark the account as syncable for the "com.jalsalio" authority
        ContentResolver.setIsSyncable(AccountSession.getInstance().getAccount(), "com.jalsalio", 1);

        // hasHeaders is false when a single fragment is shown on its own, so the logout footer
        // appears only under the header list.
        if (hasHeaders()) {
            // Create logout button
            View logoutButtonContainer = LayoutInflater.from(this).inflate(R.layout.settings_logout, root, false);
            TextView email = (TextView) logoutButtonContainer.findViewById(R.id.userEmailTextView);
            email.setText(AccountSession.getInstance().getAccountName());

            // Open the logout dialog on click
            logoutButtonContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    showDialog(LOGOUT_DIALOG_ID);
                }
            });

            // Define the logout button container position
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            // The footer gets side and bottom margins but no top margin, so it sits directly under
            // the last header; the padding is the same on all four sides.
            int margins = getResources().getDimensionPixelSize(R.dimen.logout_button_margin);
            int padding = getResources().getDimensionPixelSize(R.dimen.logout_button_padding);
            params.setMargins(margins, 0, margins, margins);
            logoutButtonContainer.setLayoutParams(params);
            logoutButtonContainer.setPadding(padding, padding, padding, padding);

            // Add the logout button to the list's footer
            setListFooter(logoutButtonContainer);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // No dialog is built: the logout id starts AppUtils.logout right away and null is returned
        // for every id.
        if (id == LOGOUT_DIALOG_ID) {
            AppUtils.logout(this, true);
        }
        return null;
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only the three nested fragment classes may be opened from headers; any other fragment
        // name is refused.
        return CalendarSettingsFragment.class.getName().equals(fragmentName)
                || OtherSettingsFragment.class.getName().equals(fragmentName)
                || PushNotificationSettingsFragment.class.getName().equals(fragmentName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(sessionReceiver);
    }

    /**
     * Keys match the ones PushNotificationSettingsFragment uses to find its checkboxes, so stored
     * values back those checkboxes; the tasks key holds the reference flag. apply writes in the
     * background, unlike the commit used for the calendar setting.
     */
    public static void saveNotificationPreferences(NotificationSettings settings) {
        final Context context = PodioApplication.getAppContext();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(context.getString(R.string.pref_key_notif_mes), settings
                .isMessageEnabled());
        editor.putBoolean(context.getString(R.string.pref_key_notif_rem), settings
                .isReminderEnabled());
        editor.putBoolean(context.getString(R.string.pref_key_notif_space), settings
                .isSpaceEnabled());
        editor.putBoolean(context.getString(R.string.pref_key_notif_sub), settings
                .isSubscriptionEnabled());
        editor.putBoolean(context.getString(R.string.pref_key_notif_tasks), settings
                .isReferenceEnabled());
        editor.putBoolean(context.getString(R.string.pref_key_notif_meeting_update),
                settings.isMeetingUpdateEnabled());
        editor.apply();
    }

    public static int getCalendarSetting() {
        Context context = PodioApplication.getAppContext();
        final String[] values = context.getResources().getStringArray(
                R.array.calendar_preference_values);
        // Used when the key has never been written: the third entry of calendar_preference_values,
        // so that array needs at least three entries.
        int defaultCalSetting = Integer.parseInt(values[2]);
        final int calSetting = PreferenceManager.getDefaultSharedPreferences(context).getInt(
                "com.jalsalio.CALENDAR_SETTINGS",
                defaultCalSetting);
        Log.d(TAG, String.valueOf(calSetting));
        return calSetting;
    }

    public static class CalendarSettingsFragment extends PreferenceFragment {

        private ListPreference calendarPreference;
        private SharedPreferences prefs;

        /**
         * Turns the chosen entry value into its list position and applies it; returning true also
         * lets the ListPreference keep the new value.
         */
        private Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                final int index = calendarPreference.findIndexOfValue((String) o);
                applyCalendarSetting(index);
                return true;
            }
        };

        /**
         * The three arrays are parallel and index must be valid in all of them; for index 1 the
         * title and summary come from position 1 and parseInt(values[1]) is stored under the key
         * getCalendarSetting reads. commit writes synchronously, so a following read sees the new
         * int.
         */
        protected void applyCalendarSetting(int index) {
            final String[] titles = getResources().getStringArray(R.array.calendar_preferences);
            final String[] summaries = getResources().getStringArray(
                    R.array.calendar_preferences_summary);
            final String[] values = getResources().getStringArray(
                    R.array.calendar_preference_values);
            calendarPreference.setTitle(titles[index]);
            calendarPreference.setSummary(summaries[index]);
            calendarPreference.setValueIndex(index);
            final int calSetting = Integer.parseInt(values[index]);
            prefs.edit().putInt("com.jalsalio.CALENDAR_SETTINGS", calSetting).commit();

            SettingsEvents.logUpdateCalendar(summaries[index]);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.calendar_pref);
            calendarPreference = (ListPreference) findPreference(getString(R.string.pref_key_calendar));
            calendarPreference.setOnPreferenceChangeListener(changeListener);

            // prefs must be set before applyCalendarSetting runs, since that method writes through
            // it.
            prefs = PreferenceManager.getDefaultSharedPreferences(PodioApplication.getAppContext());
            // The stored int is turned back into a string to find its list position; a stored 5
            // looks up the entry value "5".
            final int oldIndex = calendarPreference.findIndexOfValue(Integer.toString(getCalendarSetting()));
            applyCalendarSetting(oldIndex);
        }
    }

    public static class OtherSettingsFragment extends PreferenceFragment {

        private CheckBoxPreference soundPreference;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.other_pref);

            // The new Boolean is applied to the checkbox directly and true accepts the change.
            soundPreference = (CheckBoxPreference) findPreference(getString(R.string.pref_key_notif_sound));
            soundPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ((CheckBoxPreference)preference).setChecked((Boolean)newValue);
                    return true;
                }
            });
        }
    }

    public static class PushNotificationSettingsFragment extends PreferenceFragment {
        /**
         * Type labels sent with the settings.changed log message in trackPreferenceChange.
         */
        private static final String PODIO_TYPE_REF = "reference";
        private static final String PODIO_TYPE_SUB = "subscription";
        private static final String PODIO_TYPE_MES = "message";
        private static final String PODIO_TYPE_REM = "reminder";
        private static final String PODIO_TYPE_SPA = "space";
        private static final String PODIO_TYPE_MEET = "meeting_update";

        private CheckBoxPreference subscriptionPreference;
        private CheckBoxPreference messagePreference;
        private CheckBoxPreference reminderPreference;
        private CheckBoxPreference taskPreference;
        private CheckBoxPreference spacePreference;
        private CheckBoxPreference meetingPreference;

        /**
         * Shared by all six checkboxes: it sets the box, logs the change and uploads the full set.
         * Returning false stops the framework from applying the value again; the server fetch
         * after the upload rewrites the boxes anyway.
         */
        private Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                ((CheckBoxPreference) preference).setChecked((Boolean) newValue);
                trackPreferenceChange(preference, (Boolean) newValue);
                requestSettingsUpload();

                return false;
            }
        };

        /**
         * Runs after every settings fetch: shows the flags in the checkboxes, stores them in
         * shared preferences, registers or unregisters push depending on the overall push flag,
         * and logs all six flags.
         */
        private ResultListener<NotificationSettings> resultListener = new ResultListener<NotificationSettings>() {
            @Override
            public boolean onRequestPerformed(NotificationSettings result) {
                setCheckboxes(result);
                saveNotificationPreferences(result);

                if (result.isPushNotificationEnabled()) {
                    FcmManager.register();
                } else {
                    FcmManager.unregister();
                }

                SettingsEvents.logUpdateNotification(result.isMessageEnabled(),
                        result.isReminderEnabled(),
                        result.isSpaceEnabled(),
                        result.isSubscriptionEnabled(),
                        result.isReferenceEnabled(),
                        result.isMeetingUpdateEnabled());

                return true;
            }
        };

        /**
         * Does nothing with the error, so checkboxes and stored preferences keep whatever state
         * they had.
         */
        private ErrorListener errorListener = new ErrorListener() {
            @Override
            public boolean onErrorOccurred(Throwable e) {
                return true;
            }
        };

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.push_notification_pref);

            // Looked up by the same keys saveNotificationPreferences writes; each field is set
            // here before any listener can use it.
            messagePreference = (CheckBoxPreference) findPreference(getString(R.string.pref_key_notif_mes));
            reminderPreference = (CheckBoxPreference) findPreference(getString(R.string.pref_key_notif_rem));
            spacePreference = (CheckBoxPreference) findPreference(getString(R.string.pref_key_notif_space));
            subscriptionPreference = (CheckBoxPreference) findPreference(getString(R.string.pref_key_notif_sub));
            taskPreference = (CheckBoxPreference) findPreference(getString(R.string.pref_key_notif_tasks));
            meetingPreference = (CheckBoxPreference) findPreference(getString(R.string.pref_key_notif_meeting_update));

            messagePreference.setOnPreferenceChangeListener(changeListener);
            reminderPreference.setOnPreferenceChangeListener(changeListener);
            spacePreference.setOnPreferenceChangeListener(changeListener);
            subscriptionPreference.setOnPreferenceChangeListener(changeListener);
            taskPreference.setOnPreferenceChangeListener(changeListener);
            meetingPreference.setOnPreferenceChangeListener(changeListener);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Each resume asks the server for current settings, so changes made elsewhere show up
            // when the screen returns.
            PodioSdk
                    .user
                    .getMobileUserSettings()
                        .withResultListener(resultListener)
                        .withErrorListener(errorListener);
        }

        private void setCheckboxes(NotificationSettings settings) {
            messagePreference.setChecked(settings.isMessageEnabled());
            reminderPreference.setChecked(settings.isReminderEnabled());
            spacePreference.setChecked(settings.isSpaceEnabled());
            subscriptionPreference.setChecked(settings.isSubscriptionEnabled());
            // The task checkbox reflects the reference flag, matching the tasks key in
            // saveNotificationPreferences.
            taskPreference.setChecked(settings.isReferenceEnabled());
            meetingPreference.setChecked(settings.isMeetingUpdateEnabled());
        }

        private void trackPreferenceChange(Preference preference, boolean isChecked) {
            // Compares the preference against each of the six fields; for any other preference
            // type stays null and nothing is logged.
            final String state = isChecked ? "on" : "off";
            String type = null;

            if (preference.equals(subscriptionPreference)) type = PODIO_TYPE_SUB;
            if (preference.equals(messagePreference)) type = PODIO_TYPE_MES;
            if (preference.equals(reminderPreference)) type = PODIO_TYPE_REM;
            if (preference.equals(taskPreference)) type = PODIO_TYPE_REF;
            if (preference.equals(spacePreference)) type = PODIO_TYPE_SPA;
            if (preference.equals(meetingPreference)) type = PODIO_TYPE_MEET;

            if (type != null) {
                PodioApplication.logMessageWithArgs("settings.changed",
                        "settings",
                        "podio.settings_type", type,
                        "podio.settings_value", state);
            }
        }

        private void requestSettingsUpload() {
            // Reads all six boxes, not just the one that changed, in the order message, reminder,
            // space, subscription, task, meeting.
            final MobileUserSettings settings = new MobileUserSettings(
                    messagePreference.isChecked(),
                    reminderPreference.isChecked(),
                    spacePreference.isChecked(),
                    subscriptionPreference.isChecked(),
                    taskPreference.isChecked(),
                    meetingPreference.isChecked());

            PodioSdk
                    .user
                    .setMobileUserSettings(settings)
                        .withResultListener(new ResultListener<Void>() {
                            @Override
                            public boolean onRequestPerformed(Void result) {
                                // After a successful upload the settings are fetched again so
                                // checkboxes and stored preferences show what the server now
                                // holds; only a result listener is attached to the upload.
                                PodioSdk
                                        .user
                                        .getMobileUserSettings()
                                            .withResultListener(resultListener)
                                            .withErrorListener(errorListener);

                                return true;
                            }
                        });
        }
    }

    /**
     * Ends this activity when the kill-session broadcast registered in onCreate is received.
     */
    private final class KillSessionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            finish();
        }
    }
}
