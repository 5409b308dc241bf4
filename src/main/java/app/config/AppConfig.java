/*
 * Central build and server settings. The build environment is fixed at compile time, and the code
 * picks a host for each backend service by the current server region and builds base URLs from
 * them. Region is mutable shared state: setRegion changes it and tells registered ConfigListeners
 * only when the value really changes. Every host getter reads the region on each call, so URLs
 * follow the latest one. Custom base and web URLs are only stored and returned as given.
 */
package app.config;

import android.util.Log;

import com.jalsalio.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class AppConfig {

    /* URL Types */
    private static final String HTTP_SCHEME = "http://";
    private static final String HTTPS_SCHEME = "https://";

    /* Hosts */
    private static final String
            PODIO_DOMAIN = "jalsalio.com/",
            NEXT_DOMAIN = "staging.example/",
            STATUS_HOST = "status.jalsalio.com/",
            API_HOST = "api.jalsalio.com/",
            API_HOST_NEXT = "api.staging.example/",
            DOWNLOAD_HOST = "download.jalsalio.com/",
            DOWNLOAD_HOST_NEXT = "download.staging.example/",
            FILES_HOST = "files.jalsalio.com/",
            FILES_HOST_NEXT = "files.staging.example/",
            PRESENCE_HOST = "presence.jalsalio.com/",
            PRESENCE_HOST_NEXT = "presence.staging.example/",
            PUSH_HOST = "push.jalsalio.com/",
            PUSH_HOST_NEXT = "push.staging.example/";


    /**
     * Read and written only through the setters and getters below. No host getter here consults
     * them, and they stay null until set.
     */
    private static String customBaseUrl;
    private static String customWebUrl;

    /* Build customizations */
    public final static boolean LOGGING_ENABLED = true;
    public final static boolean ALLOW_UNTRUSTED_CERTS = false;
    public final static boolean USE_TEST_SERVER = false;
    public final static boolean SHOW_DEBUG_UI = false;

    /* Build environment: development, beta or release */
    public enum BuildEnvironment {
        DEVELOPMENT,
        BETA,
        RELEASE
    }
    /**
     * Fixed at compile time. With DEVELOPMENT, DEBUG_BUILD is true and setRegion accepts any
     * region.
     */
    private static final BuildEnvironment ENVIRONMENT = BuildEnvironment.DEVELOPMENT;

    public enum ServerRegion {
        PRODUCTION,
        STAGING,
    }
    /**
     * Starts at PRODUCTION and is changed only by setRegion.
     */
    private static ServerRegion REGION = ServerRegion.PRODUCTION;


    /**
     * True for DEVELOPMENT and BETA, false only for RELEASE.
     */
    public static final boolean DEBUG_BUILD = ENVIRONMENT != BuildEnvironment.RELEASE;

    public interface ConfigListener {
        void onConfigChanged();
    }
    /**
     * Plain ArrayList: the same listener can be added twice and is then called twice, and each
     * removeListener call drops one occurrence.
     */
    private static Collection<ConfigListener> listeners = new ArrayList<>();



    public static void setCustomBaseUrl(String customBaseUrl) {
        AppConfig.customBaseUrl = customBaseUrl;
    }

    public static void setCustomWebUrl(String customWebUrl) {
        AppConfig.customWebUrl = customWebUrl;
    }

    /**
     * In a RELEASE build the argument is ignored and the region is pinned to PRODUCTION. Listeners
     * fire only on a real change. In DEVELOPMENT, going from PRODUCTION to STAGING notifies them,
     * while a second setRegion(STAGING) does not.
     */
    public static void setRegion(ServerRegion region) {
        ServerRegion oldRegion = REGION;
        if (ENVIRONMENT == BuildEnvironment.RELEASE) {
            REGION = ServerRegion.PRODUCTION;
        } else {
            REGION = region;
        }
        if (oldRegion != REGION) {
            notifyListeners();
        }
    }


    public static void addListener(ConfigListener listener) {
        listeners.add(listener);
    }

    public static ServerRegion getRegion() {
        return REGION;
    }


    public static String getApiHost() {
        switch (REGION) {
            case PRODUCTION:
                return API_HOST;
            case STAGING:
                return API_HOST_NEXT;
            default:
                break;
        }
        return API_HOST;
    }

    public static String getApiBaseUrl() {
        return HTTPS_SCHEME + getApiHost();
    }

    public static String getCustomBaseUrl() {
        return customBaseUrl;
    }

    public static String getCustomWebUrl() {
        return customWebUrl;
    }

    public static String getDownloadHost() {
        switch (REGION) {
            case PRODUCTION:
                return DOWNLOAD_HOST;
            case STAGING:
                return DOWNLOAD_HOST_NEXT;
            default:
                break;
        }
        return DOWNLOAD_HOST;
    }

    public static String getDownloadBaseUrl() {
        return HTTPS_SCHEME + getDownloadHost();
    }

    public static BuildEnvironment getEnvironment() {
        return ENVIRONMENT;
    }


    public static String getFilesHost() {
        switch (REGION) {
            case PRODUCTION:
                return FILES_HOST;
            case STAGING:
                return FILES_HOST_NEXT;
            default:
                break;
        }
        return FILES_HOST;
    }

    public static String getFilesBaseUrl() {
        return HTTPS_SCHEME + getFilesHost();
    }

    public static String getPresenceHost() {
        switch (REGION) {
            case PRODUCTION:
                return PRESENCE_HOST;
            case STAGING:
                return PRESENCE_HOST_NEXT;
            default:
                break;
        }
        return PRESENCE_HOST;
    }

    public static String getPresenceBaseUrl() {
        return HTTPS_SCHEME + getPresenceHost();
    }

    public static String getPushHost() {
        switch (REGION) {
            case PRODUCTION:
                return PUSH_HOST;
            case STAGING:
                return PUSH_HOST_NEXT;
            default:
                break;
        }
        return PUSH_HOST;
    }

    public static String getPushBaseUrl() {
        return HTTPS_SCHEME + getPushHost();
    }

    /**
     * Both regions map to the same host, so the status URL does not change with setRegion.
     */
    public static String getStatusHost() {
        switch (REGION) {
            case PRODUCTION:
                return STATUS_HOST;
            case STAGING:
                return STATUS_HOST;
            default:
                break;
        }
        return STATUS_HOST;
    }

    public static String getStatusBaseUrl() {
        // Unlike the other base URLs, this one uses the plain http scheme.
        return HTTP_SCHEME + getStatusHost();
    }

    public static String getWebHost() {
        switch (REGION) {
            case PRODUCTION:
                return PODIO_DOMAIN;
            case STAGING:
                return NEXT_DOMAIN;
            default:
                break;
        }
        return PODIO_DOMAIN;
    }

    public static String getWebBaseUrl() {
        return HTTPS_SCHEME + getWebHost();
    }

    /**
     * Raw resource IDs of certificate files, filled once in the static block below; the list has
     * six entries.
     */
    private static final List<Integer> SUPPORTED_CERTS = new ArrayList<Integer>();
    static {
        SUPPORTED_CERTS.add(R.raw.amazonrootca1);
        SUPPORTED_CERTS.add(R.raw.amazonrootca2);
        SUPPORTED_CERTS.add(R.raw.amazonrootca3);
        SUPPORTED_CERTS.add(R.raw.amazonrootca4);
        SUPPORTED_CERTS.add(R.raw.starfeildservicesrootcag2);
        SUPPORTED_CERTS.add(R.raw.production_new);
    }

    /**
     * Logs the size on every call and returns the backing list itself, so a caller that adds or
     * removes entries changes what later callers get.
     */
    public static List<Integer> getSupportedCerts() {
        Log.d("AppBuildConfigT", "Supported Certs List size: " + SUPPORTED_CERTS.size());
        return SUPPORTED_CERTS;
    }

    public static boolean isBeta() {
        return ENVIRONMENT == BuildEnvironment.BETA;
    }

    public static boolean isDevelopment() {
        return ENVIRONMENT == BuildEnvironment.DEVELOPMENT;
    }

    public static boolean isRelease() {
        return ENVIRONMENT == BuildEnvironment.RELEASE;
    }

    private static void notifyListeners() {
        // Iterates over a copy, so a listener that adds or removes listeners inside
        // onConfigChanged does not cause a ConcurrentModificationException on the shared list.
        // Such changes take effect from the next notification.
        Iterator<ConfigListener> iterator = new ArrayList<ConfigListener>(listeners).iterator();
        while (iterator.hasNext()) {
            iterator.next().onConfigChanged();
        }
    }

    public static void removeListener(ConfigListener listener) {
        listeners.remove(listener);
    }
}
