package com.jalsalio.activity;

import android.os.Bundle;

/**
 * Shows the image at the "com.jalsalio.IMAGE_URL" extra in a web view, which gives zooming and
 * panning.
 */
public class ImageWebViewActivity extends WebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        String imageUrl = getIntent().getStringExtra("com.jalsalio.IMAGE_URL");
        if (imageUrl != null) {
            webView.loadUrl(imageUrl);
        }
    }
}
