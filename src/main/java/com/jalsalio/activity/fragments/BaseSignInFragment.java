/*
 * Builds the code form. The shared layout fra_sign_in_code is inflated first, and the subclass
 * layout goes into its extras container. The submit button is enabled only while the trimmed code
 * is non-empty. A code is sent by the button, the IME Go action or the Enter key, and all three go
 * through submitCode. submitCode passes session, code and isRememberDevice to SignInListener,
 * which forwards them to the activity's callbacks. setSession and a listener must be set before
 * anything is submitted; on start a SignInUp host gets setupSdkResultCallbacks(this).
 */
package com.jalsalio.activity.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalsalio.R;
import com.jalsalio.activity.SignInUp;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.SdkResult;

/**
 * Second sign-in step: the user enters a verification code (one-time password or recovery code)
 * for the pending sign-in in {@link #session}. Subclasses give the layout shown under the code
 * field and whether the device is remembered.
 */
public abstract class BaseSignInFragment extends Fragment implements TextWatcher {

    /**
     * The next sign-in steps of this form, taken through the activity's callbacks.
     */
    protected static class SignInListener {
        /**
         * Each method forwards its arguments unchanged to one callback.
         */
        private final SignInUp.SignInCallbacks callbacks;

        SignInListener(SignInUp.SignInCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        /**
         * Switches to the form for a recovery code.
         */
        public void onSignInWithRecoveryCode(SdkResult session) {
            // Forwards the session unchanged to onSsoFragmentRequested.
            callbacks.onSsoFragmentRequested(session);
        }

        public void onSsoSignIn(SdkResult session, String verificationKey, boolean rememberDevice,
                ApiRequest.ErrorListener errorListener) {
            callbacks.onSsoSignIn(session, verificationKey, rememberDevice, errorListener);
        }
    }

    /**
     * Null until setSignInListener gets non-null callbacks; while null, submitCode does nothing.
     */
    protected SignInListener signInListener;

    /**
     * Sent as it is with each code, null included when setSession was never called.
     */
    protected SdkResult session;

    private EditText codeInput;
    private View submitButton;

    protected abstract int getLayoutId();

    protected abstract boolean isRememberDevice();

    public void setSession(SdkResult session) {
        this.session = session;
    }

    public void setSignInListener(SignInUp.SignInCallbacks callbacks) {
        // Passing null clears the listener, so later submits are ignored.
        this.signInListener = callbacks != null ? new SignInListener(callbacks) : null;
    }

    private void submitCode() {
        // Trimming turns "  123456 " into "123456" and makes blank input count as empty.
        final String code = codeInput.getText().toString().trim();
        if (code.length() == 0 || signInListener == null) {
            return;
        }
        // Disabled so the same code is not sent twice while the request runs. Only the error
        // listener enables it again, so after a success it stays disabled.
        submitButton.setEnabled(false);
        signInListener.onSsoSignIn(session, code, isRememberDevice(), new ApiRequest.ErrorListener() {
            @Override
            public boolean onErrorOccurred(Throwable e) {
                // An error can come back after the fragment has left its activity; the views are
                // then left alone. selectAll lets the user type over a wrong code.
                if (isAdded()) {
                    submitButton.setEnabled(true);
                    codeInput.selectAll();
                }
                return false;
            }
        });
    }

    /**
     * Wires the sign-in button of the code form; container is the fragment's root view.
     */
    protected void setupMfaButton(View container) {
        submitButton = container.findViewById(R.id.sign_in_code_button);
        // Starts disabled; onTextChanged enables it once a non-blank code is typed.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCode();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fra_sign_in_code, container, false);
        // attachToRoot true puts the subclass's views inside the sign_in_code_extras container of
        // the shared layout.
        inflater.inflate(getLayoutId(), (ViewGroup) root.findViewById(R.id.sign_in_code_extras), true);

        codeInput = (EditText) root.findViewById(R.id.sign_in_code);
        codeInput.addTextChangedListener(this);
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions may arrive with a null event, so the key code is read only when an
                // event exists.
                if (actionId == EditorInfo.IME_ACTION_GO
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    submitCode();
                    return true;
                }
                return false;
            }
        });

        // Sets submitButton, which onTextChanged needs, before any text change can reach it.
        setupMfaButton(root);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so a SignInUp host sets the fragment up again after recreation.
        if (getActivity() instanceof SignInUp) {
            ((SignInUp) getActivity()).setupSdkResultCallbacks(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // For example, "  " disables the button and " 1" enables it.
        submitButton.setEnabled(s.toString().trim().length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
