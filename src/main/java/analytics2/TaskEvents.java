/*
 * Reports task list views, filtered by TaskFilter, and task creation with its context and three
 * flags. Edit, delete and complete are sent with no parameters.
 */
package analytics2;

import android.os.Bundle;

public class TaskEvents {
    /**
     * The constant names are the recorded filter values; for example, delegated is sent as
     * "delegated".
     */
    public enum TaskFilter {
        user, delegated, completed
    }

    public static void logView(TaskFilter filter) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKeys.TaskKeys.TaskParamKeys.FILTER, filter.name());
        AnalyticsLogger.logEvent(AnalyticsKeys.TaskKeys.VIEW, bundle);
    }

    /**
     * context is a free string and the three flags are stored as booleans, four entries in all.
     */
    public static void logCreate(String context, boolean hasDueDate, boolean isDelegated, boolean hasFiles) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKeys.TaskKeys.TaskParamKeys.CONTEXT, context);
        bundle.putBoolean(AnalyticsKeys.TaskKeys.TaskParamKeys.HAS_DUE_DATE, hasDueDate);
        bundle.putBoolean(AnalyticsKeys.TaskKeys.TaskParamKeys.IS_DELEGATED, isDelegated);
        bundle.putBoolean(AnalyticsKeys.TaskKeys.TaskParamKeys.HAS_FILES, hasFiles);
        AnalyticsLogger.logEvent(AnalyticsKeys.TaskKeys.CREATE, bundle);
    }

    public static void logEdit() {
        AnalyticsLogger.logEvent(AnalyticsKeys.TaskKeys.EDIT, null);
    }

    public static void logDelete() {
        AnalyticsLogger.logEvent(AnalyticsKeys.TaskKeys.DELETE, null);
    }

    public static void logComplete() {
        AnalyticsLogger.logEvent(AnalyticsKeys.TaskKeys.COMPLETE, null);
    }
}
