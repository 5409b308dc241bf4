/*
 * Starts a service through a caller-supplied ServiceContext and reports the outcome to
 * Crashlytics. On success it returns the started component and, on API 28 and above, records a
 * marker exception. On failure it looks up this process's importance and wraps the failure in a
 * Low- or HighImportanceException carrying that number. It then runs the optional callback and
 * returns null.
 */
package crash;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

public class CrashReporter {

    /**
     * API level 28 is Android 9.
     */
    private static final int ANDROID_P_SDK_INT = 28;

    /**
     * Finds this process among the running processes by pid. It returns -1 when the list is null,
     * the pid is absent or the lookup throws, so -1 stands for an unknown importance.
     */
    private static int getProcessImportance(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(
                    Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
            if (runningProcesses != null) {
                int pid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    if (processInfo.pid == pid) {
                        return processInfo.importance;
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return -1;
    }

    private static void reportStartFailure(Exception ex, Context context) {
        try {
            int importance = getProcessImportance(context);
            // 100 is the RunningAppProcessInfo foreground importance value. The -1 from a failed
            // lookup also takes this branch, so an unknown importance is reported as a
            // LowImportanceException.
            if (importance < 100) {
                FirebaseCrashlytics.getInstance().recordException(new LowImportanceException(ex, importance));
            } else {
                FirebaseCrashlytics.getInstance().recordException(new HighImportanceException(ex, importance));
            }
        } catch (Exception e2) {
            // Errors while reporting are themselves recorded, so they never reach the code that
            // started the service.
            FirebaseCrashlytics.getInstance().recordException(e2);
        }
    }

    private static void reportServiceStarted() {
        if (Build.VERSION.SDK_INT >= ANDROID_P_SDK_INT) {
            FirebaseCrashlytics.getInstance().recordException(
                    new Exception("Successfully started service on Android 9+"));
        }
    }

    /**
     * synchronized on the class, so concurrent starts run one at a time. callback may be null, and
     * null is returned whenever the start throws.
     */
    public static synchronized ComponentName startServiceSafely(ServiceContext serviceContext, Intent serviceIntent, StartCallback callback) {
        try {
            ComponentName componentName = serviceContext.startService2(serviceIntent);
            reportServiceStarted();
            return componentName;
        } catch (Exception ex) {
            reportStartFailure(ex, serviceContext.getContext());
            if (callback != null) callback.onFailure();
        }
        return null;
    }

    public interface StartCallback {
        void onFailure();
    }

    public interface ServiceContext {
        Context getContext();

        /**
         * Performs the actual start; any exception it throws is caught by startServiceSafely.
         */
        ComponentName startService2(Intent serviceIntent);
    }
}
