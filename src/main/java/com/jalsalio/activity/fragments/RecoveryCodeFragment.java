/*
 * Sign-in screen on the OTP layout that adds a recovery-code button, which pops this fragment off
 * the back stack and passes the session to the listener; remembering the device is always off.
 */
package com.jalsalio.activity.fragments;

import android.view.View;

import com.jalsalio.R;

public class RecoveryCodeFragment extends BaseSignInFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.authwith_otp;
    }

    @Override
    protected void setupMfaButton(View container) {
        super.setupMfaButton(container);

        container.findViewById(R.id.signInWithRecoveryCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signInListener != null) {
                    // Pops first, then hands the session on, and only when a listener is set.
                    getActivity().getSupportFragmentManager().popBackStack();
                    signInListener.onSignInWithRecoveryCode(session);
                }
            }
        });
    }

    @Override
    protected boolean isRememberDevice() {
        return false;
    }
}
