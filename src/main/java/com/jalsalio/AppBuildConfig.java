package com.jalsalio;

import com.jalsalio.application.PodioApplication;
import com.jalsalio.constants.ConstantsProvider;

import app.config.AppConfig;
import app.config.BuildInfo;

/**
 * Build type and host settings, read from {@link AppConfig} and {@link BuildInfo}.
 */
public final class AppBuildConfig {

    public enum BUILD_CONFIGURATION {
        DEVELOPMENT, BETA, RELEASE
    }

    public enum HOST_CONFIGURATION {
        PRODUCTION, STAGING
    }

    public static final boolean DEBUG = BuildInfo.DEBUG;

    public static final boolean DEV_MODE = BuildInfo.DEBUG;

    private AppBuildConfig() {
    }

    public static BUILD_CONFIGURATION getConfiguration() {
        switch (AppConfig.getEnvironment()) {
            case DEVELOPMENT:
                return BUILD_CONFIGURATION.DEVELOPMENT;
            case BETA:
                return BUILD_CONFIGURATION.BETA;
            default:
                return BUILD_CONFIGURATION.RELEASE;
        }
    }

    public static boolean isReleaseBuild() {
        return getConfiguration() == BUILD_CONFIGURATION.RELEASE;
    }

    public static boolean isBetaBuild() {
        return getConfiguration() == BUILD_CONFIGURATION.BETA;
    }

    public static HOST_CONFIGURATION getHostConfiguration() {
        return AppConfig.getRegion() == AppConfig.ServerRegion.STAGING
                ? HOST_CONFIGURATION.STAGING : HOST_CONFIGURATION.PRODUCTION;
    }

    public static String getDefaultHost() {
        return AppConfig.getWebHost();
    }

    public static String getFilesHost() {
        return AppConfig.getFilesHost();
    }

    public static String getAPIHostWithScheme() {
        return AppConfig.getApiBaseUrl();
    }

    public static String getStatusHostWithScheme() {
        return AppConfig.getStatusBaseUrl();
    }

    /**
     * The last of the supported certificates is the server's own.
     */
    public static int getSSLCertificateResourceId() {
        java.util.List<Integer> certs = AppConfig.getSupportedCerts();
        return certs.get(certs.size() - 1);
    }

    public static String getClientId() {
        return new ConstantsProvider(PodioApplication.getAppContext()).getIdentifier();
    }

    public static String getClientSecret() {
        return new ConstantsProvider(PodioApplication.getAppContext()).getSecret();
    }

    /**
     * No push sender id ships with the app.
     */
    public static String getGCMSenderId() {
        return "";
    }
}
