/*
 * Keeps this device's Firebase token registered, or unregistered, with the Podio push API and
 * records the outcome in a private SharedPreferences file. The public entry points each start a
 * RegistrationTask. Its background work reads the stored token, fetches a fresh one from Firebase
 * when none is usable, and sends a register or unregister request whose listeners write back the
 * server-registered flag. The stored token, the app version it was saved under, the
 * server-registered flag and the push-enabled flag are the shared state. A token update
 * unregisters the old token and, once that succeeds, registers the new one.
 */
package com.jalsalio.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.PodioSdk;

import java.util.concurrent.ExecutionException;

/**
 * This class is responsible for interfacing with Firebase Cloud Messaging and the Podio Client API
 * to register the device and enable push notifications on the server side.
 */
public class FcmManager {

    private static final String TAG = "FcmManager";

    /**
     * Properties for checking data in SharedPreferences
     */
    private static final String KEY_REGISTRATION_ID = "registration_id";
    /**
     * Saved beside the token so loadRegistrationId can discard a token stored under a different
     * hard-coded app version.
     */
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_SERVER_REGISTERED = "server_registered";
    private static final String KEY_PUSH_ENABLED = "push_enabled";
    private static final String PREFS_NAME = "com.jalsalio.gcm_shared_preferences";

    /**
     * Unlike register and updateRegistration, this starts the task without checking Play services
     * availability.
     */
    public static void unregister() {
        new RegistrationTask(RegistrationTask.RegistrationAction.UNREGISTER).execute();
    }

    public static void register() {
        if (PodioApplication.isPlayServicesAvailable()) {
            new RegistrationTask(RegistrationTask.RegistrationAction.REGISTER).execute();
        } else {
            Log.e(TAG, "google play services not enabled or available");
        }
    }

    private static SharedPreferences getPreferences() {
        return PodioApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored token, or an empty string when none is stored or its saved version
     * differs from the current one; in the second case the server-registered flag is also cleared
     * so the next registration sends a token again.
     */
    private static String loadRegistrationId() {
        final SharedPreferences prefs = getPreferences();
        String registrationId = prefs.getString(KEY_REGISTRATION_ID, "");
        if (registrationId.length() == 0) {
            Log.d(TAG, "Registration not found.");
            return "";
        }
        // a stored id is only used on the app version it was saved with
        final int registeredVersion = prefs.getInt(KEY_APP_VERSION, Integer.MIN_VALUE);
        if (registeredVersion != 260205) {
            Log.d(TAG, "App version changed.");
            storeServerRegistered(false);
            return "";
        }
        return registrationId;
    }

    private static boolean getServerRegistered() {
        return getPreferences().getBoolean(KEY_SERVER_REGISTERED, false);
    }

    public static boolean isPushEnabled() {
        return getPreferences().getBoolean(KEY_PUSH_ENABLED, false);
    }

    private static void storePushEnabled(boolean enabled) {
        final SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_PUSH_ENABLED, enabled);
        editor.apply();
    }

    /**
     * Package-private so UpdateRegisterListener can save the new token before it dispatches the
     * registration; the token and its version are always written together.
     */
    static void storeRegistrationId(String regId) {
        final SharedPreferences prefs = getPreferences();
        Log.d(TAG, "Saving regId on app version " + 260205);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_REGISTRATION_ID, regId);
        editor.putInt(KEY_APP_VERSION, 260205);
        editor.apply();
    }

    private static void storeServerRegistered(boolean serverRegistered) {
        final SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_SERVER_REGISTERED, serverRegistered);
        // commit writes synchronously and reports success, which is logged; the other setters use
        // apply and report nothing.
        boolean success = editor.commit();
        Log.d(TAG, "Stored server registered value: " + serverRegistered + " with success: " + success);
    }

    public static void updateRegistration() {
        if (PodioApplication.isPlayServicesAvailable()) {
            new RegistrationTask(RegistrationTask.RegistrationAction.UPDATE).execute();
        } else {
            Log.e(TAG, "google play services not enabled or available");
        }
    }

    /**
     * Work runs in doInBackground, off the main thread, which fetchToken needs because Tasks.await
     * blocks until the token task completes and may not be called on the main thread.
     */
    static class RegistrationTask extends AsyncTask<Void, Void, Void> {

        public enum RegistrationAction {
            REGISTER, UNREGISTER, UPDATE
        }

        private final RegistrationAction action;

        RegistrationTask(RegistrationAction action) {
            this.action = action;
        }

        /**
         * Lets the update listener reuse this task's handleRegistration to register the new token
         * after the old one has been unregistered.
         */
        static void dispatch(RegistrationTask task, boolean register,
                             RegisterListener resultListener,
                             RegisterErrorListener errorListener) {

            task.handleRegistration(register, resultListener, errorListener);

        }

        private boolean isRegistering() {
            return action == RegistrationAction.REGISTER;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // REGISTER and UNREGISTER share one path; isRegistering turns the action into the
            // register flag that both the call and its listeners receive.
            switch (action) {
                case REGISTER:
                case UNREGISTER:
                    handleRegistration(isRegistering(),
                            new RegisterListener(isRegistering()),
                            new RegisterErrorListener(isRegistering()));
                    break;
                case UPDATE:
                    updateToken();
                    break;
            }
            return null;
        }

        /**
         * Compares the wanted state with the server-registered flag and only sends a request when
         * they differ. For example, register=true with no usable stored token fetches a token,
         * clears the flag, sends a register request, then stores push-enabled true and the token.
         * The flag itself is set by the listeners, not here.
         */
        private void handleRegistration(boolean register,
                                        RegisterListener resultListener,
                                        RegisterErrorListener errorListener) {
            try {
                String newRegId = loadRegistrationId();

                if (newRegId.length() == 0) {
                    newRegId = fetchToken();
                    storeServerRegistered(false);
                    if (newRegId == null) {
                        Log.e(TAG, "handlePodioPushRegistration newRegId is NULL!");
                        return;
                    }
                }
                Log.d(TAG, "Device registered, registration ID=" + newRegId);

                boolean serverRegistered = getServerRegistered();
                if (register && !serverRegistered) {
                    Log.d(TAG, "Registering the FCM id to the Podio API");

                    PodioSdk.push.registerForMobilePush(newRegId)
                            .withResultListener(resultListener)
                            .withErrorListener(errorListener);

                } else if (!register && serverRegistered) {
                    Log.d(TAG, "Unregistering the FCM id to the Podio API");

                    PodioSdk.push.unRegisterForMobilePush(newRegId)
                            .withResultListener(resultListener)
                            .withErrorListener(errorListener);
                } else {
                    // Reached when the server already matches the wanted state, so nothing is sent
                    // and no preference changes.
                    return;
                }

                // Push-enabled and the token are saved once the request has been set up, apart
                // from whatever the listeners later report.
                storePushEnabled(register);
                storeRegistrationId(newRegId);
            } catch (Exception e) {
                Log.e(TAG, "Error :" + e.getMessage());
            }
        }

        /***
         * Handles the mechanism of updating the FCM id on the Podio server, by unregistering the
         * old id, and registering a new id.
         */
        private void updateToken() {
            try {
                // Besides returning the old token, this clears the server flag on a version
                // change, which makes the check below end the update.
                String oldId = loadRegistrationId();
                String newId = fetchToken();
                if (newId == null) {
                    Log.e(TAG, "UpdateRegistration newRegId is NULL!");
                    return;
                }
                Log.d(TAG, "UpdateRegistration oldId=" + oldId + " newId=" + newId);
                boolean serverRegistered = getServerRegistered();
                // Only a token the server holds needs swapping; otherwise the update stops here
                // without storing the new token.
                if (!serverRegistered) {
                    Log.d(TAG, "UpdateRegistration exiting due to server NOT registered yet.");
                    return;
                }

                // Unregisters first: handleRegistration(false) loads the stored old token and
                // sends the unregister request, and UpdateRegisterListener registers the new token
                // only after that succeeds. If no stored token is found, handleRegistration
                // fetches one and clears the server flag, so it returns without sending anything.
                handleRegistration(false,
                        new UpdateRegisterListener(this, false, newId),
                        new UpdateErrorListener(this, false));
            } catch (Exception e) {
                Log.e(TAG, "Error :" + e.getMessage());
            }
        }

        /**
         * A failed token task surfaces as ExecutionException, which the callers' catch blocks log.
         */
        private String fetchToken() throws ExecutionException, InterruptedException {
            Task<String> regIdTask = FirebaseMessaging.getInstance().getToken();
            String newRegId = Tasks.await(regIdTask);
            return newRegId;
        }

        /**
         * On success sets the server-registered flag to match the action just completed: true
         * after registering, false after unregistering.
         */
        class RegisterListener implements ApiRequest.ResultListener<Void> {

            private boolean registering;

            RegisterListener(boolean isRegistering) {
                this.registering = isRegistering;
            }

            @Override
            public boolean onRequestPerformed(Void result) {
                Log.d(TAG, "SUCCESS in register:" + registering);

                if (registering) {
                    storeServerRegistered(true);
                } else {
                    storeServerRegistered(false);
                }

                return true;
            }
        }

        /**
         * On failure keeps the flag at its state before the attempt: false after a failed
         * register, still true after a failed unregister.
         */
        class RegisterErrorListener implements ApiRequest.ErrorListener {
            private boolean registering;

            RegisterErrorListener(boolean isRegistering) {
                this.registering = isRegistering;
            }

            @Override
            public boolean onErrorOccurred(Throwable exception) {

                if (registering) {
                    storeServerRegistered(false);
                    Log.e(TAG,
                            "FCM failed to register. Stack trace: " + Log.getStackTraceString(exception));
                } else {
                    storeServerRegistered(true);
                    Log.e(TAG,
                            "FCM failed to unregister. Stack trace: " + Log.getStackTraceString(exception));
                }
                return true;
            }
        }
    }
}
