/*
 * Loads an SSO provider's sign-in page in a dialog's WebView and watches every page it goes to.
 * The page comes from getStagingUrl when the server region is STAGING and from getProductionUrl
 * otherwise. When a URL starts with the subclass's redirect URL, RedirectClient parses it and
 * passes it to the listener set through setAuthListener, then dismisses the dialog. It checks in
 * both shouldOverrideUrlLoading overloads and in onPageStarted, and subclasses can replace it
 * through createWebViewClient.
 */
package com.jalsalio.activity.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import com.jalsalio.auth.AuthCallback;
import com.jalsalio.auth.AuthFlow;

import java.net.MalformedURLException;
import java.net.URL;

import app.config.AppConfig;

/**
 * Shows an SSO provider's sign-in page in a dialog and tells the listener once the page goes to
 * the redirect URL.
 */
public abstract class AbstractAuthFragment extends DialogFragment {

	/**
	 * Optional; while null a redirect only dismisses the dialog.
	 */
	private AuthFlow.AuthCallback authListener;

	public void setAuthListener(AuthFlow.AuthCallback authListener) {
		this.authListener = authListener;
	}

	public abstract String getRedirectUrl();

	protected abstract String getProductionUrl();

	protected abstract String getStagingUrl();

	/**
	 * A subclass that returns another client also replaces RedirectClient's redirect check and
	 * dismissal.
	 */
	protected WebViewClient createWebViewClient() {
		return new RedirectClient();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(inflater.getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(createWebViewClient());
		// The region is read each time the view is created.
		webView.loadUrl(AppConfig.getRegion() == AppConfig.ServerRegion.STAGING ? getStagingUrl() : getProductionUrl());
		return webView;
	}

	private class RedirectClient extends WebViewClient implements AuthCallback {

		@Override
		public String getRedirectUrl() {
			return AbstractAuthFragment.this.getRedirectUrl();
		}

		@Override
		public void onRedirect(URL redirectUrl) {
			if (authListener != null) {
				authListener.onRedirect(redirectUrl);
			}
			// Skipped once the fragment is detached; dismissAllowingStateLoss still dismisses
			// after the activity has saved its state.
			if (isAdded()) {
				dismissAllowingStateLoss();
			}
		}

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
			// Catches redirect pages that start loading without passing through
			// shouldOverrideUrlLoading; stopLoading keeps the redirect page from loading.
			if (handle(Uri.parse(url))) {
				view.stopLoading();
			}
		}

		private boolean handle(Uri uri) {
			String redirectUrl = getRedirectUrl();
			String url = uri == null ? null : uri.toString();
			if (url == null || redirectUrl == null || !url.startsWith(redirectUrl)) {
				return false;
			}
			try {
				onRedirect(new URL(url));
			} catch (MalformedURLException e) {
				return false;
			}
			return true;
		}
	}
}
