/*
 * Reports running a search and choosing a result; the query text is sent with both events.
 */
package analytics2;

import android.os.Bundle;

public class SearchEvents {

    public enum SearchScope {
        global, space
    }

    /**
     * The scope name becomes the context value; for example, space gives "space". A null scope
     * throws at name() before anything is logged.
     */
    public static void logPerformSearch(SearchScope scope, String searchString) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKeys.SearchKeys.SearchParamKeys.CONTEXT, scope.name());
        bundle.putString(AnalyticsKeys.SearchKeys.SearchParamKeys.SEARCH_STRING, searchString);
        AnalyticsLogger.logEvent(AnalyticsKeys.SearchKeys.PERFORM, bundle);
    }

    /**
     * resultIndex is stored as an int as given. contentType is a free string here rather than a
     * ContentEvents.ContentType.
     */
    public static void logSelectResult(String searchString, String contentType, int resultIndex) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKeys.SearchKeys.SearchParamKeys.SEARCH_STRING, searchString);
        bundle.putString(AnalyticsKeys.SearchKeys.SearchParamKeys.CONTENT_TYPE, contentType);
        bundle.putInt(AnalyticsKeys.SearchKeys.SearchParamKeys.RESULT_INDEX, resultIndex);
        AnalyticsLogger.logEvent(AnalyticsKeys.SearchKeys.SELECT_RESULT, bundle);
    }
}
