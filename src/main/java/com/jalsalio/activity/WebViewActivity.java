/*
 * Toolbar activity whose content is a single web view with JavaScript enabled; hiding progress
 * finishes the activity.
 */
package com.jalsalio.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import com.jalsalio.R;

public abstract class WebViewActivity extends ToolbarActivity {
    protected WebView webView;

    @Override
    public int getLayoutId() {
		return R.layout.act_webview;
	}

	@Override
	public void hideProgress() {
		// Replaces the toolbar version, which opens a new activity; here the screen just closes.
		finish();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
	}
}
