/*
 * Auth screen whose redirect URL is a fixed path on the configured web host with a provider query.
 * Its production and staging auth URLs come from ConstantsProvider. newInstance attaches the auth
 * callback before the fragment is returned.
 */
package com.jalsalio.activity.fragments;

import com.jalsalio.auth.AuthFlow;
import com.jalsalio.constants.ConstantsProvider;

import app.config.AppConfig;

public class ShareFileAuthFragment extends AbstractAuthFragment {

	public static final String FRAGMENT_TAG = "ShareFileAuthFragment";

	/**
	 * Built once when the class loads. The path is appended with no separator, so any slash must
	 * come from the host value.
	 */
	private static final String OAUTH_URL = "https://"
			+ AppConfig.getWebHost()
			+ "sso/complete_oauth?provider=sharefile_limited";

	public static ShareFileAuthFragment newInstance(
			AuthFlow.AuthCallback authListener) {
		ShareFileAuthFragment authFragment = new ShareFileAuthFragment();
		authFragment.setAuthListener(authListener);
		return (authFragment);
	}

	@Override
	public String getRedirectUrl() {
		return (OAUTH_URL);
	}

	@Override
	protected String getProductionUrl() {
		return new ConstantsProvider(getContext())
				.getShareFileAuthUrl();
	}

	@Override
	protected String getStagingUrl() {
		return new ConstantsProvider(getContext())
				.getStagingShareFileAuthUrl();
	}

}
