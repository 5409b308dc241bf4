package com.jalsalio.auth;

import android.content.Context;

import com.jalsalio.R;

import app.config.AppConfig;

/** Enumeration of the supported OAuth providers */
public enum SsoProvider{
    /**
     * GOOGLE and FACEBOOK have an empty url path, so their login url is just the web host.
     */
    GOOGLE        ("google", R.string.sso_providername_google, ""),
    FACEBOOK      ("facebook", R.string.sso_providername_facebook, ""),
    SHAREFILE     ("sharefile_limited", R.string.sso_providername_sharefile, "sso/complete_oauth?provider=sharefile_limited"),
    MICROSOFT     ("live", R.string.sso_providername_microsoft, "sso/complete_oauth"),
    /**
     * UNKNOWN has no name resource (0), so getDisplayName must not resolve it.
     */
    UNKNOWN       ("unknown", 0, "");
    public final String providerId;
    private final int nameResId;
    private final String urlPath;

    SsoProvider(String providerId, int nameResId, String urlPath) {
        this.providerId = providerId;
        this.nameResId = nameResId;
        this.urlPath = urlPath;
    }

    /**
     * Display name of provider in the language of current context.
     * @param context context used to resolve the name
     * @return the display name, or an empty string for UNKNOWN
     */
    public String getDisplayName(Context context) {
        if (this == UNKNOWN) return "";
        return context.getString(nameResId);
    }

    /**
     * Returns url string used when logging in with SSO
     * @return the login url
     */
    public String getLoginUrl() {
        // The path is appended with no separator, so the configured web host has to end with "/"
        // for the url to be well formed.
        return "https://" + AppConfig.getWebHost() + urlPath;
    }
}
