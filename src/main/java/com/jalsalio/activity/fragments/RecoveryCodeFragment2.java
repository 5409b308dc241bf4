/*
 * Sign-in screen that uses the recovery-code layout and always asks to remember the device.
 */
package com.jalsalio.activity.fragments;

import com.jalsalio.R;

public class RecoveryCodeFragment2 extends BaseSignInFragment {

	@Override
	protected boolean isRememberDevice() {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.authwith_recoverycode;
	}

}
