/*
 * Thin wrappers over the PendingIntent activity, broadcast and service factories. Each ORs
 * FLAG_IMMUTABLE into the caller's flags, so the immutable bit is always set; a mask of
 * FLAG_UPDATE_CURRENT, for example, becomes FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE. Newer platform
 * levels require an explicit mutability flag.
 */
package app.config;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class PendingIntentFactory {

    public static PendingIntent activityPendingIntent(Context context, int requestCode, Intent intent, int flagsMask) {
        return PendingIntent.getActivity(context, requestCode, intent, flagsMask | PendingIntent.FLAG_IMMUTABLE);
    }

    public static PendingIntent broadcastPendingIntent(Context context, int requestCode, Intent intent, int flagsMask) {
        return PendingIntent.getBroadcast(context, requestCode, intent, flagsMask | PendingIntent.FLAG_IMMUTABLE);
    }

    public static PendingIntent servicePendingIntent(Context context, int requestCode, Intent intent, int flagsMask) {
        return PendingIntent.getService(context, requestCode, intent, flagsMask | PendingIntent.FLAG_IMMUTABLE);
    }
}
