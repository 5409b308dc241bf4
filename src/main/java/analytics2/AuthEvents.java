/*
 * Reports authentication screen views and login completion to AnalyticsLogger. Every screen view
 * is sent without parameters, and only login completion builds a bundle.
 */
package analytics2;

import android.os.Bundle;

public class AuthEvents {
    public static void logLoginView() {
        AnalyticsLogger.logEvent(AnalyticsKeys.AuthKeys.LOGIN_VIEW, null);
    }

    /**
     * loginMethod is stored as text under the login-method key. Nothing here limits its values, so
     * the recorded set is whatever strings callers pass.
     */
    public static void logLoginComplete(String loginMethod) {
        Bundle params = new Bundle();
        params.putString(AnalyticsKeys.AuthKeys.AuthParamKeys.LOGIN_METHOD, loginMethod);
        AnalyticsLogger.logEvent(AnalyticsKeys.AuthKeys.LOGIN_COMPLETE, params);
    }

    public static void logSignupEmailEnterView() {
        AnalyticsLogger.logEvent(AnalyticsKeys.AuthKeys.SIGNUP_EMAIL_ENTER_VIEW, null);
    }

    public static void logSignupSetupUserView() {
        AnalyticsLogger.logEvent(AnalyticsKeys.AuthKeys.SIGNUP_SETUP_USER_VIEW, null);
    }

    public static void logSignupEmailSentView() {
        AnalyticsLogger.logEvent(AnalyticsKeys.AuthKeys.SIGNUP_EMAIL_SENT_VIEW, null);
    }

    public static void logForgotPasswordView() {
        AnalyticsLogger.logEvent(AnalyticsKeys.AuthKeys.FORGOT_PASSWORD_VIEW, null);
    }

    public static void logResetPasswordEmailView() {
        AnalyticsLogger.logEvent(AnalyticsKeys.AuthKeys.RESET_PASSWORD_EMAIL_VIEW, null);
    }
}
