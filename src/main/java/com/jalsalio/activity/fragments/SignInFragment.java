/*
 * Shows the email and password sign-in form and passes each sign-in choice to a SignInCallbacks
 * listener supplied through setListener. When the host is SignInUp, onStart hands the fragment to
 * its setupLoginCallbacks. onCreateView binds views, attaches listeners and then resets the form,
 * and the listeners and the reset both depend on the bound fields. Each keystroke in either field
 * decides again whether the email sign-in button is enabled. The keyboard Go or Enter action signs
 * in only while that button is enabled.
 */
package com.jalsalio.activity.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalsalio.R;
import com.jalsalio.activity.SignInForgotPassword;
import com.jalsalio.activity.SignInUp;
import com.jalsalio.utils.AppUtils;

import analytics2.AuthEvents;

public class SignInFragment extends Fragment implements TextWatcher,
        TextView.OnEditorActionListener {

    private LinearLayout shareFileButton;

    private LinearLayout signInPodioButton;

    private LinearLayout signInGoogleButton;

    private LinearLayout signInMicrosoftButton;

    private TextView forgotPasswordButton;

    private AutoCompleteTextView emailInput;

    private EditText passwordInput;

    /**
     * Null until setListener is called; every button and editor action checks it, so nothing
     * happens if one is triggered before a listener is set.
     */
    private SignInUp.SignInCallbacks listener;

    /**
     * Logs the forgot-password view event first, then opens SignInForgotPassword on top of the
     * host activity.
     */
    private void startForgotPasswordActivity() {
        AuthEvents.logForgotPasswordView();
        startActivity(
                new Intent(getActivity(), SignInForgotPassword.class));
    }

    /**
     * This fragment is the watcher and editor listener for both inputs, so typing in either field
     * runs onTextChanged again.
     */
    private void setListeners() {
        emailInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
        emailInput.setOnEditorActionListener(this);
        passwordInput.setOnEditorActionListener(this);

        shareFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareFileSignIn();
                }
            }
        });

        signInPodioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the raw field text; the password is sent untrimmed, even though
                    // enabling the button checks its trimmed length.
                    listener.onEmailSignIn(
                        emailInput.getText().toString(),
                        passwordInput.getText().toString()
                    );
                }
            }
        });

        signInGoogleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onGoogleSignIn();
                }
            }
        });

        signInMicrosoftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMicrosoftSignIn();
                }
            }
        });

        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startForgotPasswordActivity();
            }
        });
    }

    /**
     * The text listeners are already attached, so clearing the fields runs onTextChanged, which
     * leaves the button disabled.
     */
    private void resetForm() {
        setSignInEnabled(false);
        emailInput.setText("");
        passwordInput.setText("");

        // Email suggestions are filled in only when the host is SignInUp.
        if (getActivity() instanceof SignInUp) {
            ((SignInUp) getActivity()).populateEmailSuggestions(emailInput);
        }

        // Google sign-in is hidden when Play Services is not installed.
        if (!AppUtils.isPlayServicesInstalled(getContext())) {
            signInGoogleButton.setVisibility(View.GONE);
        }
    }

    /**
     * Disabled shows at half opacity; onEditorAction also reads this enabled state as its gate.
     */
    private void setSignInEnabled(boolean boo) {
        signInPodioButton.setEnabled(boo);
        if (boo) {
            signInPodioButton.setAlpha(1f);
        } else {
            signInPodioButton.setAlpha(0.5f);
        }
    }

    private void bindViews(View rootView) {
        shareFileButton = (LinearLayout) rootView.findViewById(
                R.id.signInUpShareFileButton);
        signInPodioButton = (LinearLayout) rootView.findViewById(
                R.id.signInPodioButton);
        signInGoogleButton = (LinearLayout) rootView.findViewById(
                R.id.signInUpGoolgeButton);
        signInMicrosoftButton = (LinearLayout) rootView.findViewById(
                R.id.signInUpMicrosoftButton);
        forgotPasswordButton = (TextView) rootView.findViewById(
                R.id.forgotPasswordButton);
        emailInput = (AutoCompleteTextView) rootView.findViewById(R.id.email);
        passwordInput = (EditText) rootView.findViewById(R.id.password);
    }

    public void setListener(SignInUp.SignInCallbacks signInUpActivity) {
        this.listener =signInUpActivity;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates with no parent, so the container argument is not used.
        View view = View.inflate(getActivity(), R.layout.fra_sign_in, null);
        bindViews(view);
        setListeners();
        resetForm();
        return view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Fires on the IME Go action or a hardware Enter key; event can be null for soft-keyboard
        // actions, hence the null check.
        if (((actionId == EditorInfo.IME_ACTION_GO)
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
            if (signInPodioButton.isEnabled() && listener != null) {
               listener.onEmailSignIn(
                   emailInput.getText().toString(),
                   passwordInput.getText().toString()
               );
                // Returning true consumes the action; false lets the default editor handling run.
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof SignInUp) {
            ((SignInUp) getActivity()).setupLoginCallbacks(this);
        }
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
       // Whitespace counts for the email but not for the password: email "a" with password "  "
       // gives trimmed length 0, so the button stays disabled.
       if( emailInput.getText().length() > 0 &&
                passwordInput.getText().toString().trim().length() > 0) {
           setSignInEnabled(true);
       } else {
           setSignInEnabled(false);
       }
    }



}
