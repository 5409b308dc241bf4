/*
 * Logs SSL pinning failures as one event carrying the exception message and printed stack trace,
 * gated on the SSL tracking experiment being set to enabled. Both public methods report the client
 * type as UNKNOWN; the extra variant adds a free-text message.
 */
package com.jalsalio.tracking;

import android.text.TextUtils;

import com.jalsalio.application.PodioApplication;
import com.jalsalio.experiment.ExperimentMetricsService;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Tracks SSL pinning issues.
 */
public class SslPinTracker {

    /**
     * A null experiment value counts as disabled.
     */
    private static boolean isEnabled() {
        return TextUtils.equals(ExperimentMetricsService.getExperimentValue(ExperimentMetricsService.ExperimentGroup.TRACKING_SSL.key), "enabled");
    }

    /**
     * ex must not be null, since its stack trace is printed directly.
     */
    private static String stackTraceOf(Exception ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        return trace.toString();
    }

    private static class SslPinKeys {
        private static final String CLIENT_TYPE = "client_type";
        private static final String EXCEPTION_MESSAGE = "exception_message";
        private static final String EXCEPTION_STACK_TRACE = "exception_stack_trace";
        private static final String EXTRA_MESSAGE = "extra_message";

    }

    /**
     * exception must not be null, as both its message and stack trace are read.
     */
    public static void trackError(Exception exception) {
        // Checked first, so no stack trace is built while tracking is off.
        if (!isEnabled()) return;

        PodioApplication.logMessageWithArgs(Tracker.SSLPIN_ERROR_EVENT, Tracker.SSLPIN_SCOPE,
                SslPinKeys.CLIENT_TYPE, SslPinClient.UNKNOWN,
                SslPinKeys.EXCEPTION_MESSAGE, exception.getMessage(),
                SslPinKeys.EXCEPTION_STACK_TRACE, stackTraceOf(exception));
    }

    public static void trackErrorWithExtra(Exception exception, String extra) {
        if (!isEnabled()) return;

        PodioApplication.logMessageWithArgs(Tracker.SSLPIN_ERROR_EVENT, Tracker.SSLPIN_SCOPE,
                SslPinKeys.CLIENT_TYPE, SslPinClient.UNKNOWN,
                SslPinKeys.EXCEPTION_MESSAGE, exception.getMessage(),
                SslPinKeys.EXCEPTION_STACK_TRACE, stackTraceOf(exception),
                SslPinKeys.EXTRA_MESSAGE, extra);
    }

    /**
     * toString returns the lowercase label, for example LOGIN_CLIENT gives login_client.
     */
    public enum SslPinClient {
        NOVODA_CLIENT("novoda_client"),
        LOGIN_CLIENT("login_client"),
        UNKNOWN("unknown");

        private String value;

        SslPinClient(String client) {
            this.value = client;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }
}
