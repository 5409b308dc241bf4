/*
 * Reports a newly created status with the workspace id as a long and whether files were attached
 * as a boolean.
 */
package analytics2;

import android.os.Bundle;

public class StatusEvents {
    public static void logStatusCreated(long workspaceId, boolean hasFiles) {
        Bundle bundle = new Bundle();
        bundle.putLong(AnalyticsKeys.StatusKeys.StatusParamKeys.WORKSPACE_ID, workspaceId);
        bundle.putBoolean(AnalyticsKeys.StatusKeys.StatusParamKeys.HAS_FILES, hasFiles);
        AnalyticsLogger.logEvent(AnalyticsKeys.StatusKeys.CREATED, bundle);
    }
}
