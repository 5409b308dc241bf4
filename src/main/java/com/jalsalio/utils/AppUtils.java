/*
 * Static helpers used across the app: string checks and byte-limited truncation, drawable lookup
 * by numeric icon id, lenient JSON parsing, paths inside the public Downloads directory,
 * connectivity and package checks, dialog guards, and the logout sequence. Most helpers reach
 * resources and system services through PodioApplication.getAppContext() rather than through a
 * caller's context. Logout goes from logout, through an optional confirmation dialog, to
 * LogoutTask's background cleanup and then to clearAccount, whose AccountManager callback is
 * LogoutTask.run, which restarts to the login screen. The only mutable shared state is the
 * ObjectMapper that parseJson creates on first use.
 */
package com.jalsalio.utils;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalsalio.R;
import com.jalsalio.activity.SignInUp;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.auth.AccountSession;
import com.jalsalio.gcm.FcmManager;
import com.jalsalio.gcm.notifications.PushNotificationCleaner;
import com.jalsalio.mvvm.tasks.taskappwidget.TasksAppWidgetProvider;
import com.jalsalio.sdk.localstore.LocalStore;
import com.jalsalio.service.DataCleanUpService;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class AppUtils {

    private static final String TAG = "AppUtils";

    /**
     * Byte budget used by limitLength; a truncated result is at most this many UTF-8 bytes, the
     * ellipsis included.
     */
    private static final int MAX_LENGTH = 127;
    /**
     * Created by parseJson on its first call and reused by every later call.
     */
    private static ObjectMapper mapper = null;

    /**
     * Fires a 10 millisecond vibration through the application context's vibrator service.
     */
    public static void vibrate2() {
        Vibrator v = (Vibrator) PodioApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(10);
    }

    /**
     * When a session and an account exist, the password is cleared first and then removeAccount
     * reports to callback. With no session or no account, callback is never invoked; the sign-in
     * screen is opened instead, unless the caller already is SignInUp, so that screen isn't
     * launched over itself.
     */
    public static void clearAccount(Context callingContext, AccountManagerCallback<Boolean> callback) {
        AccountSession session = AccountSession.getInstance();
        if (session != null) {
            Account acct = session.getAccount();
            if (acct != null) {
                session.getAccountManager().clearPassword(acct);
                session.getAccountManager().removeAccount(acct, callback, null);
            } else {
                Intent signInIntent = ActivityIntents.signInIntent();
                if (!(callingContext instanceof SignInUp)) {
                    PodioApplication.getAppContext().startActivity(signInIntent);
                }
            }
        } else {
            Intent signInIntent = ActivityIntents.signInIntent();
            if (!(callingContext instanceof SignInUp)) {
                PodioApplication.getAppContext().startActivity(signInIntent);
            }
        }
    }

    /**
     * Returns true and shows a short toast when there is no connected network, so callers can test
     * the result and stop; when online it returns false and shows nothing.
     */
    public static boolean toastIfOffline() {
        Context context = PodioApplication.getAppContext();

        if (!isNetworkAvailable()) {
            Toast.makeText(context, context.getString(R.string.no_network_try_later),
                    Toast.LENGTH_SHORT).show();
            return true;
        }

        return false;
    }

    /**
     * Returns a new string which contains up to max bytes of the given
     * (potentially longer) string.
     * <p/>
     * A utf-8 string can contain up to 4 bytes per char so we can't simply use
     * {@link String#substring(int, int)}
     *
     * @param s The original string
     * @param maxBytes The maximum size in bytes of the new string
     * @return A new utf-8 compatible string containing maximum max bytes of the
     * given original string s
     */
    private static String truncateUtf8(String s, int maxBytes) {
        StringBuilder sb = new StringBuilder(s);
        trimToBytes(sb, maxBytes);
        return sb.toString();
    }

    /**
     * Shortens b in place until its UTF-8 encoding fits in bytes, by removing characters from the
     * middle and then inserting "..." there, so the start and end of the text stay visible. For
     * 200 ASCII characters and bytes 127, the loop deletes middle characters until 124 bytes
     * remain, and the ellipsis brings it to exactly 127.
     */
    private static void trimToBytes(StringBuilder b, int bytes) {
        byte[] v = b.toString().getBytes(StandardCharsets.UTF_8);

        if (v.length > bytes) {
            // Three bytes are reserved because the ASCII ellipsis inserted afterwards encodes to
            // three bytes.
            int i = bytes - 3;
            while (v.length > i) {
                b.deleteCharAt(b.length() / 2);
                // Re-encodes after every deletion, since each removed character can account for a
                // different number of bytes.
                v = b.toString().getBytes(StandardCharsets.UTF_8);
            }

            b.insert(b.length() / 2, "...");
        }
    }

    /**
     * Trims surrounding whitespace and upper-cases only the first character, so "  hello world "
     * becomes "Hello world"; null, empty or all-whitespace input gives "".
     */
    public static String capitalize(String value) {
        if (value == null || value.length() <= 0) {
            return "";
        }
        value = value.trim();
        if (value.length() > 0) {
            return Character.toUpperCase(value.charAt(0)) + value.substring(1);
        }
        return value;
    }

    public static String capitalise(String value) {
        return capitalize(value);
    }

    public static Drawable getIconDrawable(String iconId) {
        return PodioApplication.getAppContext().getResources().getDrawable(getIconResId(iconId));
    }

    /**
     * Maps a numeric icon id to a drawable named "ic_<id>" in the com.jalsalio package. Anything
     * from the first dot on is dropped, so "12.png" looks up "ic_12"; ids above 416 fall back to
     * "7", so "500" looks up "ic_7". A non-numeric id makes Integer.parseInt throw
     * NumberFormatException, and getIdentifier returns 0 when no drawable has the name.
     */
    public static int getIconResId(String iconId) {
        if (iconId.contains(".")) {
            iconId = iconId.substring(0, iconId.indexOf("."));
        }
        if (Integer.parseInt(iconId) > 416) {
            iconId = "7";
        }
        iconId = "ic_" + iconId;
        return PodioApplication.getAppContext().getResources().getIdentifier(iconId, "drawable", "com.jalsalio");
    }

    public static int getIconResIdFromNumber(long iconId) {
        return getIconResId("" + iconId);
    }

    public static int findAppIconResourceIdByName(String iconId) {
        return getIconResId(iconId);
    }

    public static int findAppIconSmallResourceIdByName(String iconId) {
        return getSmallIconResId(iconId);
    }

    public static Drawable findAppIconResourceDrawableByName(String iconId) {
        return getIconDrawable(iconId);
    }

    public static int findIconResourceIdByName(String name) {
        return PodioApplication.getAppContext().getResources().getIdentifier(name, "drawable", "com.jalsalio");
    }

    public static int findContextStringByName(String name) {
        return PodioApplication.getAppContext().getResources().getIdentifier(name, "string", "com.jalsalio");
    }

    /**
     * Same id normalisation as getIconResId, but resolves the "ic_small_<id>" drawable.
     */
    public static int getSmallIconResId(String iconId) {
        if (iconId.contains(".")) {
            iconId = iconId.substring(0, iconId.indexOf("."));
        }
        if (Integer.parseInt(iconId) > 416) {
            iconId = "7";
        }
        iconId = "ic_small_" + iconId;
        return PodioApplication.getAppContext().getResources().getIdentifier(iconId, "drawable", "com.jalsalio");
    }

    /**
     * Picks black text when the background's relative luminance is above 0.5 and white otherwise;
     * pure white (luminance 1.0) gets black, pure blue (about 0.07) gets white.
     */
    public static int contrastingTextColor(int color) {
        if (ColorUtils.calculateLuminance(color) > 0.5)
            return Color.BLACK;
        else
            return Color.WHITE;
    }

    /**
     * Returns null both for input that isBlankValue treats as blank and for input the mapper can't
     * parse, in which case the stack trace is printed; otherwise it returns the parsed tree.
     */
    public static JsonNode parseJson(String json) {
        JsonNode data = null;
        if (mapper == null) {
            mapper = new ObjectMapper();
        }
        if (!isBlankValue(json)) {
            try {
                data = mapper.readValue(json, JsonNode.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public static JsonNode getJson(String json) {
        return parseJson(json);
    }

    public static String[] getNodeAsArray(String json) {
        return parseStringArray(json);
    }

    public static String[] getNodeAsArray(JsonNode node, String fieldName) {
        return parseStringArrayField(node, fieldName);
    }

    /**
     * Splits a JSON-like array of strings by text replacement instead of a JSON parser: the
     * leading [" and trailing "] are stripped, literal \r\n escapes become spaces, and the rest is
     * split on ",". For ["a","b"] this yields a and b; null or empty input gives an empty array.
     */
    public static String[] parseStringArray(String tags) {
        String[] tagArray = new String[0];
        if (!TextUtils.isEmpty(tags)) {
            tags = tags.replace("[\"", "");
            tags = tags.replace("\"]", "");
            tags = tags.replace("\\r\\n", " ");
            tagArray = tags.split("\",\"");
        }
        return tagArray;
    }

    public static String[] parseStringArrayField(JsonNode node, String fieldName) {
        String[] tagArray = new String[0];

        // path() renders the field as JSON text, quotes included, so the same strip-and-split as
        // parseStringArray applies.
        String tags = node.path(fieldName).toString();
        if (!TextUtils.isEmpty(tags)) {
            tags = tags.replace("[\"", "");
            tags = tags.replace("\"]", "");
            tags = tags.replace("\\r\\n", " ");
            tagArray = tags.split("\",\"");
        }

        return tagArray;
    }

    /**
     * A dimAmount of 0 combined with FLAG_DIM_BEHIND leaves the area behind the dialog undarkened;
     * the dialog is returned unshown, so the caller decides when to call show().
     */
    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);

        WindowManager.LayoutParams params = progressDialog.getWindow()
                .getAttributes();
        params.dimAmount = 0;
        progressDialog.getWindow().setAttributes(params);
        progressDialog.getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return progressDialog;
    }

    /**
     * Strings of at most 127 characters come back unchanged and null stays null; longer strings go
     * through truncateUtf8, which cuts from the middle down to 127 UTF-8 bytes.
     */
    public static String limitLength(String value) {
        if (value == null) {
            return null;
        }

        if (value.length() <= MAX_LENGTH) {
            return value;
        }

        return truncateUtf8(value, MAX_LENGTH);
    }

    public static Uri downloadsUri(String fileName) {
        File file = downloadsFile(fileName);
        return Uri.withAppendedPath(Uri.fromFile(file), "");
    }

    /**
     * Resolves fileName under the public Downloads directory and compares canonical paths, so a
     * name such as "../x" that resolves outside the directory throws IllegalArgumentException; an
     * IOException while canonicalising is rethrown as the same exception type. The trailing
     * separator on basePath stops a sibling directory whose name merely starts with the Downloads
     * name from passing the prefix test.
     */
    private static File downloadsFile(String fileName) {
        File base = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsoluteFile();
        File file = new File(base + "/" + fileName);
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(basePath)) {
                throw new IllegalArgumentException("File name resolves outside the downloads directory");
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return file;
    }

    /**
     * True only for a non-null string with at least one non-whitespace character, so " " gives
     * false.
     */
    public static boolean hasText(String value) {
        return value != null && !TextUtils.isEmpty(value.trim());
    }

    public static boolean isEmptyText(String value) {
        return !hasText(value);
    }

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    /**
     * True as soon as one element has non-whitespace text; null or empty arrays give false.
     */
    public static boolean hasAnyText(String[] values) {
        if (!isEmptyArray(values)) {
            for (String value : values) {
                if (!TextUtils.isEmpty(value.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A name that downloadsFile rejects reports false instead of throwing.
     */
    public static boolean downloadExists(String fileName) {
        File file;
        try {
            file = downloadsFile(fileName);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return file.exists();
    }

    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public static boolean isEmailValid(CharSequence target) {
        return isValidEmail(target);
    }

    public static boolean isEmptyArray(String[] array) {
        if (array == null) {
            return true;
        } else {
            return array.length == 0;
        }
    }

    /**
     * Treats null, empty, and the literal strings "null", "-1" and "N/A" as blank, so parseJson
     * returns null for each of them.
     */
    public static boolean isBlankValue(String s) {
        return TextUtils.isEmpty(s) || s.equals("null") || s.equals(String.valueOf(-1)) || s.equals("N/A");
    }

    public static boolean hasStreamExtra(Intent intent) {
        return intent != null && intent.hasExtra(Intent.EXTRA_STREAM);
    }

    public static boolean isFileShareIntent(Intent intent) {
        return hasStreamExtra(intent);
    }

    /**
     * A lookup that throws NameNotFoundException means the package isn't installed; the returned
     * info itself is discarded.
     */
    public static boolean isGoogleMapsInstalled(Context context) {
        try {
            context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPlayServicesInstalled(Context context) {
        try {
            context.getPackageManager().getApplicationInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Connected only when an active network exists and reports isConnected; with no active network
     * the result is false.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) PodioApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * A dialog needs a live Activity, so null, non-Activity contexts, and finishing or destroyed
     * activities return false, each with a warning log giving the reason.
     */
    public static boolean canShowDialog(Context context) {
        if (context == null) {
            Log.w(TAG, "showAlertDialog called with NULL context.");
            return false;
        }

        if (!(context instanceof Activity)) {
            Log.w(TAG, "context is not an activity: " + context.getClass().getSimpleName());
            return false;
        }

        final Activity activity = (Activity) context;

        if (activity.isFinishing()) {
            Log.w(TAG, "activity is finishing, not safe to show dialog");
            return false;
        }

        if (activity.isDestroyed()) {
            Log.w(TAG, "activity has been destroyed, can't show dialog");
            return false;
        }

        return true;
    }

    public static boolean hasTextExtra(Intent intent) {
        return intent != null && intent.hasExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Logs out, optionally asking for confirmation in a dialog first.
     *
     * @param context
     * @param showDialog
     */
    public static void logout(final Context context, boolean showDialog) {
        // Without a confirmation the task starts at once and shows no progress dialog.
        if (!showDialog) {
            logoutOnly(context);
            return;
        }

        // When a confirmation is requested but no dialog can be shown, the user is not logged out;
        // the situation is only recorded to Crashlytics.
        if (!canShowDialog(context)) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("logout called with showDialog when inappropriate to show Dialog"));
            return;
        }

        ContextThemeWrapper logoutContext = new ContextThemeWrapper(context, R.style.Dialog);
        AlertDialog.Builder adb = new AlertDialog.Builder(logoutContext)
                .setTitle(context.getApplicationContext().getResources().getString(R.string.btn_logout)
                        + " "
                        + context.getApplicationContext().getResources().getString(R.string.of)
                        + " " + context.getApplicationContext().getResources().getString(R.string.description_logo));

        // Set Message
        adb.setMessage(R.string.pref_logout_confirm_txt);
        adb.setPositiveButton(R.string.btn_logout, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Confirming starts the task with a progress dialog; the cancel button does
                // nothing.
                new LogoutTask(context, true).execute();
            }
        });

        adb.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        adb.show();
    }

    public static void logOut(Context context, boolean showDialog) {
        logout(context, showDialog);
    }

    public static void removeAccountFromAccountManager(Context context, AccountManagerCallback<Boolean> callback) {
        clearAccount(context, callback);
    }

    /**
     * Drops the cached tables and disk stores of the signed-in user.
     */
    public static void clearCachedData() {
        // Drops only tables and disk stores; unlike LogoutTask it leaves the account, push
        // registration, notifications and preferences in place.
        DataCleanUpService.deleteAllTables();
        LocalStore.eraseAllDiskStores(PodioApplication.getAppContext());
    }

    private static void logoutOnly(Context context) {
        Log.d(TAG, "logoutOnly");
        new LogoutTask(context, false).execute();
    }

    /**
     * Runs the logout cleanup off the UI thread and then removes the account, acting as its own
     * AccountManager callback so that run() gets the removal result. Order: onPreExecute shows the
     * progress dialog, doInBackground clears local data, onPostExecute calls clearAccount, and run
     * finishes the UI work.
     */
    private static class LogoutTask extends AsyncTask<Void, Void, Void> implements AccountManagerCallback<Boolean> {

        private final Context context;
        private final Dialog progressDialog;

        public LogoutTask(Context ctx, boolean showDialog) {
            context = ctx;
            // The progress dialog is created only when one is asked for and a context exists; a
            // null dialog skips both showing and dismissing later.
            progressDialog = showDialog && ctx != null
                    ? AppUtils.createProgressDialog(ctx, ctx.getString(R.string.logging_out))
                    : null;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The steps after this are wrapped in try blocks, so a failing step is recorded to
            // Crashlytics instead of stopping the logout; a failure inside the second block skips
            // the rest of that block.
            DataCleanUpService.deleteAllTables();
            FcmManager.unregister();

            try {
                PushNotificationCleaner.clearStatusBar();
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

            try {
                TasksAppWidgetProvider.sendResetState();
                LocalStore.eraseAllDiskStores(PodioApplication.getAppContext());
                PrefsUtils.remove(PodioApplication.getAppContext(), "com.jalsalio.last_used_tab");
                // getExternalCacheDir can return null when external storage is unavailable, hence
                // the check.
                File crashFile = PodioApplication.getAppContext().getExternalCacheDir();

                if (crashFile != null) {
                    crashFile.delete();
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after cleanup; passing this makes run() the removal callback.
            // If clearAccount finds no account, run() is never called and clearAccount opens
            // sign-in itself.
            clearAccount(context, this);
        }

        @Override
        protected void onPreExecute() {
            // Checked again here because the activity may have finished between construction and
            // execution.
            if (progressDialog != null && AppUtils.canShowDialog(context)) {
                progressDialog.show();
            }
        }

        @Override
        public void run(AccountManagerFuture<Boolean> future) {
            // The toast appears only when the progress dialog was actually showing, which is the
            // confirmed logout, and the restart to login is skipped when the logout came from
            // SignInUp. Any throwable is recorded instead of propagating out of the callback.
            PodioApplication.restoreSession();
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();

                    Toast.makeText(context, R.string.notification_msg_logged_out, Toast.LENGTH_SHORT).show();
                }
                if (!(context instanceof SignInUp)) {
                    PodioApplication.restartToLogin(context.getApplicationContext());
                }
            } catch (Throwable th) {
                FirebaseCrashlytics.getInstance().recordException(th);
            }
        }
    }
}
