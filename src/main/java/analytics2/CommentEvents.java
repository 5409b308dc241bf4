/*
 * Reports comment creation with the caller's context string as its only parameter.
 */
package analytics2;

import android.os.Bundle;

public class CommentEvents {

    public static void logCommentCreate(String context) {
        Bundle params = new Bundle();
        params.putString(AnalyticsKeys.CommentKeys.CommentParamKeys.CONTEXT, context);
        AnalyticsLogger.logEvent(AnalyticsKeys.CommentKeys.CREATE, params);
    }
}
