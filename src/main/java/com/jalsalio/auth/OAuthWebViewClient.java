package com.jalsalio.auth;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Keeps a browser sign-in inside the web view and hands the redirect URL that ends it to the
 * callback instead of loading it. Page events go on to the callback when it is a web client too.
 */
public class OAuthWebViewClient extends WebViewClient {

	private final AuthCallback callback;

	public OAuthWebViewClient(AuthCallback callback) {
		this.callback = callback;
	}

	/**
	 * Platforms that pass a WebResourceRequest call this overload and the others call the String
	 * one. Both go through handle, so the rule is the same.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		return handle(request.getUrl());
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return handle(Uri.parse(url));
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (callback instanceof WebViewClient) {
			((WebViewClient) callback).onPageStarted(view, url, favicon);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (callback instanceof WebViewClient) {
			((WebViewClient) callback).onPageFinished(view, url);
		}
	}

	/**
	 * True, with the callback told, when the url is the redirect URL or below it.
	 */
	private boolean handle(Uri uri) {
		String redirectUrl = callback.getRedirectUrl();
		String url = uri == null ? null : uri.toString();
		if (url == null || redirectUrl == null || !url.startsWith(redirectUrl)) {
			return false;
		}
		try {
			callback.onRedirect(new URL(url));
		} catch (MalformedURLException e) {
			return false;
		}
		return true;
	}
}
