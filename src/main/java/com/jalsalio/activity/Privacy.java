/*
 * Shows the privacy policy page in the inherited web view under the privacy title, and logs a
 * settings analytics event every time the screen starts.
 */
package com.jalsalio.activity;

import android.os.Bundle;

import analytics2.SettingsEvents;

import com.jalsalio.R;

public class Privacy extends WebViewActivity {

    private static final String PRIVACY_URL = "https://www.company.example/legal/privacy-policy";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleById(R.string.privacy);
        webView.loadUrl(PRIVACY_URL);
    }

    @Override
    protected void onStart() {
        super.onStart();

        SettingsEvents.logPrivacy();
    }
}
