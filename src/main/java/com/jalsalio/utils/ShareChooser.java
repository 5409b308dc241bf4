package com.jalsalio.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.widget.Toast;

import com.jalsalio.R;

import java.util.ArrayList;
import java.util.List;

public class ShareChooser {

    private Context context;
    private Intent intent = null;

    private ShareChooser() {

    }

    /**
     * Builds a chooser of all matching apps except currentPackage; with none left it shows a toast
     * instead.
     */
    public static void launch(Context context, String currentPackage, Intent intent, CharSequence title) {
        ShareChooser launcher = new ShareChooser();
        launcher.context = context;

        Intent launchIntent;
        List<Intent> targetIntents = new ArrayList<>();

        List<ResolveInfo> resolvedActivities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolvedActivities.isEmpty()) {
            launcher.intent = null;
        }

        // The built intents copy the original, including its extras and type.
        targetIntents = buildTargetIntents(resolvedActivities, intent, currentPackage);
        if (targetIntents.isEmpty()) {
            launcher.intent = null;
            Toast.makeText(context, context.getString(R.string.you_dont_have_an_app_to_handle_this_action), Toast.LENGTH_LONG).show();
            return;
        }

        // Split the first intent that became our base launch intent
        launchIntent = targetIntents.remove(0);

        launchIntent = Intent.createChooser(launchIntent, title);
        launchIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[]{}));

        launcher.intent = launchIntent;
        launcher.start();
    }


    /**
     * Build intents for the individual apps that can handle the targeted intent.
     *
     * @param resolvedActivities list of app activities
     * @param intent the target intent
     * @param currentPackage the current package
     * @return list of targeted intents
     */
    private static List<Intent> buildTargetIntents(List<ResolveInfo> resolvedActivities, Intent intent, String currentPackage) {
        List<Intent> targetIntents = new ArrayList<Intent>();
        Intent sharingIntent;
        for (ResolveInfo info : resolvedActivities) {
            sharingIntent = new Intent(intent);
            // The package comparison ignores case.
            if (!info.activityInfo.packageName.equalsIgnoreCase(currentPackage)) {
                sharingIntent.setPackage(info.activityInfo.packageName);
                targetIntents.add(sharingIntent);
            }
        }
        return targetIntents;
    }

    public void start() {
        startWithFlags(null);
    }

    /**
     * Flags replace, not add to, the existing flags. A null intent with flags set throws.
     */
    public void startWithFlags(Integer flags) {
        if (flags != null) {
            intent.setFlags(flags);
        }
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
