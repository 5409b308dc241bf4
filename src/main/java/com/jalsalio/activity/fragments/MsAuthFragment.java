/*
 * Sign-in screen for a single-sign-on provider whose production and staging URLs come from
 * ConstantsProvider, with a redirect URL fixed to the configured web host's "sso/complete_oauth"
 * path. createWebViewClient wraps the base client, used as an AuthCallback, in an
 * OAuthWebViewClient.
 */
package com.jalsalio.activity.fragments;

import android.webkit.WebViewClient;

import com.jalsalio.auth.AuthCallback;
import com.jalsalio.auth.OAuthWebViewClient;
import com.jalsalio.constants.ConstantsProvider;
import app.config.AppConfig;

public class MsAuthFragment extends AbstractAuthFragment {

    public static final String TAG = "MSAuthFrag";
    private static final String completeOAuthUrl = "https://" + AppConfig.getWebHost() + "sso/complete_oauth";

    public static MsAuthFragment newInstance(AuthCallback.AuthConfig initialDeviceAuth) {
        MsAuthFragment fragment = new MsAuthFragment();
        fragment.setAuthListener(initialDeviceAuth);
        return fragment;
    }

    @Override
    public String getRedirectUrl() {
        return completeOAuthUrl;
    }

    @Override
    protected String getProductionUrl() {
        return new ConstantsProvider(getContext()).getMicrosoftAuthUrl();
    }

    @Override
    protected String getStagingUrl() {
        return new ConstantsProvider(getContext()).getStagingMicrosoftAuthUrl();
    }

    @Override
    protected WebViewClient createWebViewClient() {
        // The cast requires the superclass's client to implement AuthCallback.
        OAuthWebViewClient authBridge = new OAuthWebViewClient((AuthCallback) super.createWebViewClient());
        return authBridge;
    }

}
