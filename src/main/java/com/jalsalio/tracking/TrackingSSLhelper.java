/*
 * Reports SSL errors as the EVENT_SSL_ERROR event under the SSL pinning group, but only while the
 * TRACKING_SSL experiment's variation is "enabled". Each report carries the client type, the
 * exception's message and its full stack trace as text. The second overload also adds an extra
 * message.
 */
package com.jalsalio.tracking;

import android.text.TextUtils;

import com.jalsalio.application.PodioApplication;
import com.jalsalio.experiment.ExperimentMetricsService;

import java.io.PrintWriter;
import java.io.StringWriter;

public class TrackingSSLhelper {

    /**
     * Property keys for the error event, kept private to this helper.
     */
    private static class PROPERTY_KEYS {
        private static final String CLIENT_TYPE = "client_type";
        private static final String EXCEPTION_MESSAGE = "exception_message";
        private static final String EXCEPTION_STACK_TRACK = "exception_stack_trace";
        private static final String EXTRA_MESSAGE = "extra_message";

    }

    /**
     * toString returns the lowercase tag; for example, UNKNOWN gives "unknown".
     */
    public enum ClientTypes {
        NOVODA_CLIENT("novoda_client"),
        LOGIN_CLIENT("login_client"),
        UNKNOWN("unknown");

        private String clientType;

        ClientTypes(String clientType) {
            this.clientType = clientType;
        }

        @Override
        public String toString() {
            return clientType;
        }
    }

    private static boolean isTrackingEnabled() {
        final String variation =
                ExperimentMetricsService.getExperimentValue(ExperimentMetricsService.ExperimentGroup.TRACKING_SSL.key);
        // TextUtils.equals tolerates null, so an experiment with no value counts as disabled.
        return TextUtils.equals(variation, "enabled");
    }

    /**
     * Captures everything printStackTrace would print, including causes, as a single string.
     */
    private static String stackToString(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    public static void trackError(Exception e) {
        if (isTrackingEnabled()) {
            // The client type passed here is always UNKNOWN, and getMessage may be null.
            PodioApplication.trackEvent(EventTracker.EVENT_SSL_ERROR,
                    EventTracker.GROUP_SSL_PINNING,
                    TrackingSSLhelper.PROPERTY_KEYS.CLIENT_TYPE, ClientTypes.UNKNOWN,
                    TrackingSSLhelper.PROPERTY_KEYS.EXCEPTION_MESSAGE, e.getMessage(),
                    TrackingSSLhelper.PROPERTY_KEYS.EXCEPTION_STACK_TRACK, stackToString(e)
            );
        }
    }

    public static void trackError(Exception e, String additionalMessage) {
        if (isTrackingEnabled()) {
            // Same payload as the single-argument overload, plus EXTRA_MESSAGE.
            PodioApplication.trackEvent(EventTracker.EVENT_SSL_ERROR,
                    EventTracker.GROUP_SSL_PINNING,
                    TrackingSSLhelper.PROPERTY_KEYS.CLIENT_TYPE, ClientTypes.UNKNOWN,
                    TrackingSSLhelper.PROPERTY_KEYS.EXCEPTION_MESSAGE, e.getMessage(),
                    TrackingSSLhelper.PROPERTY_KEYS.EXCEPTION_STACK_TRACK, stackToString(e),
                    TrackingSSLhelper.PROPERTY_KEYS.EXTRA_MESSAGE, additionalMessage
            );
        }
    }

}
