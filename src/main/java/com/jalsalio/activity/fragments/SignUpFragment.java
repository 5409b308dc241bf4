/*
 * Collects an email address and starts a registration request as a service intent from
 * PodioApplication's service, showing a non-cancelable progress dialog while it runs. On success
 * it shows a check-your-mail dialog whose OK button pops the back stack. An error reply of
 * "user.existing" instead calls the listener's email sign-in with null credentials. The
 * share-file, Google and Microsoft buttons forward to the SignInCallbacks listener. In non-release
 * builds, every second tap on the welcome text opens a tools screen.
 */
package com.jalsalio.activity.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalsalio.R;
import com.jalsalio.activity.SignInUp;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.jsons.AccountJson;
import com.jalsalio.service.receiver.MessageHandlerReceiver;
import com.jalsalio.tools.PodioToolsActivity;
import com.jalsalio.utils.AppUtils;

import analytics2.AuthEvents;
import app.config.AppConfig;

import org.codehaus.jackson.JsonNode;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpFragment extends Fragment implements TextWatcher,
        TextView.OnEditorActionListener {
    /**
     * Built once in setupForm and reused; shown on each submission and dismissed by handleError or
     * by the mail dialog's OK button.
     */
    private ProgressDialog progressDialog;

    private LinearLayout signUpButton;

    private LinearLayout shareFileButton;

    private LinearLayout googleButton;

    private LinearLayout microsoftButton;

    private AutoCompleteTextView emailInput;

    private TextView welcomeText;

    /**
     * Never reset, so taps 2, 4, 6 and so on over the fragment's life each open the tools screen.
     */
    private int clickCount = 0;

    private SignInUp.SignInCallbacks listener;

    /**
     * Disabled shows at half opacity; onEditorAction reads this enabled state before submitting.
     */
    private void setSignUpEnabled(boolean boo) {
        signUpButton.setEnabled(boo);
        if (boo) {
            signUpButton.setAlpha(1f);
        } else {
            signUpButton.setAlpha(0.5f);
        }
    }

    private void bindViews(View rootView) {
        signUpButton = (LinearLayout) rootView.findViewById(
                R.id.createNewAccountButton);
        shareFileButton = (LinearLayout) rootView.findViewById(
                R.id.signInUpShareFileButton);
        googleButton = (LinearLayout) rootView.findViewById(
                R.id.signInUpGoolgeButton);
        microsoftButton = (LinearLayout) rootView.findViewById(
                R.id.signInUpMicrosoftButton);
        emailInput = (AutoCompleteTextView) rootView.findViewById(R.id.email);
        welcomeText = (TextView) rootView.findViewById(R.id.welcomeTextView);
    }

    private ProgressDialog createProgressDialog() {
        ProgressDialog p = new ProgressDialog(getActivity());
        p.setMessage(
                getString(R.string.registering_email_dot));
        WindowManager.LayoutParams wlmp =
                p.getWindow().getAttributes();
        // A dim amount of 0 together with FLAG_DIM_BEHIND leaves the background undarkened behind
        // the dialog.
        wlmp.dimAmount = 0;
        p.getWindow().setAttributes(wlmp);
        p.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Not cancelable, so the user cannot close it while the request is pending; only code
        // paths dismiss it.
        p.setCancelable(false);
        return p;
    }

    private void setListeners() {
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click path submits without checking for a listener, unlike onEditorAction.
                submitRegistration();
            }
        });

        shareFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareFileSignIn();
                }
            }
        });

        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGoogleSignIn();
                }
            }
        });

        microsoftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMicrosoftSignIn();
                }
            }
        });

        if (AppConfig.getEnvironment() != AppConfig.BuildEnvironment.RELEASE) {
            welcomeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCount++;
                    // Tap 1 does nothing, tap 2 opens the tools screen, tap 3 does nothing, and so
                    // on.
                    if(clickCount % 2 == 0) {
                        // setPackage limits the intent to this app's own package.
                        startActivity(new Intent(getActivity(), PodioToolsActivity.class).setPackage(getContext().getPackageName()));
                    }
                }
            });
        }
    }

    private void setupForm() {
        // Listeners go on before setText(""), so clearing the field runs onTextChanged and the
        // button stays disabled.
        emailInput.addTextChangedListener(this);
        emailInput.setOnEditorActionListener(this);

        setSignUpEnabled(false);
        emailInput.setText("");

        if (getActivity() instanceof SignInUp) {
            ((SignInUp) getActivity()).populateEmailSuggestions(emailInput);
        }

        if (!AppUtils.isPlayServicesInstalled(getContext())) {
            googleButton.setVisibility(View.GONE);
        }

        // submitRegistration uses this dialog, so it relies on onCreateView having run setupForm
        // first.
        progressDialog = createProgressDialog();
    }

    private void submitRegistration() {
        AuthEvents.logSignupEmailEnterView();
        progressDialog.show();
        AccountJson account = new AccountJson();
        // The address is trimmed before it is sent.
        account.setAccountDetails(emailInput.getText().toString().trim());
        // The new Handler is created on the calling thread, which is the UI thread for clicks and
        // editor actions, so the receiver callbacks can touch views.
        getActivity().startService(
            PodioApplication.getService().resendActivation(
                account.toJsonString(), new MessageHandlerReceiver(new Handler(), getActivity()) {

                    @Override
                    public void onSuccess(JsonNode json) {
                        // Shows the untrimmed field text. The progress dialog stays open
                        // underneath until OK is pressed.
                        showCheckMailDialog(emailInput.getText().toString());
                    }

                    @Override
                    public boolean handleError(boolean serviceOnline, JsonNode json) {
                        // Dismisses the progress dialog so the form can be used again after a
                        // failure.
                        progressDialog.dismiss();
                        return false;
                    }

                    @Override
                    public void onResult(int resultCode, String responseData) {
                        // Only status codes of 400 and above have their body parsed here; lower
                        // codes are ignored.
                        if (resultCode >= 400) {
                            try {
                                JSONObject temp = new JSONObject(responseData);
                                // Only an exact "error": "user.existing" entry switches to
                                // sign-in; a body that is not valid JSON leaves the screen
                                // unchanged.
                                if (temp.has("error") && temp.get("error").equals("user.existing")) {
                                    if (listener != null) {
                                        listener.onEmailSignIn(null, null);
                                    }
                                }
                            } catch (JSONException e) {

                            }
                        }
                    }
                }
            )
        );
    }

    private void showCheckMailDialog(String email) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.strYouveGotMail);
        builder.setMessage(getString(R.string.you_got_mail, email));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The progress dialog is dismissed before popping the back stack, which returns to
                // the previous screen.
                progressDialog.dismiss();
                //Go back to previous screen
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        // Only the OK button can close this dialog.
        builder.setCancelable(false);
        builder.show();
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
        View rootView = View.inflate(getActivity(),
                R.layout.fra_sign_up, null);
        bindViews(rootView);
        setListeners();
        setupForm();
        return rootView;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (((actionId == EditorInfo.IME_ACTION_GO) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
            // Keyboard submission needs both an enabled button and a registered listener.
            if (signUpButton.isEnabled() && listener != null) {
                submitRegistration();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // When the host is SignInUp, the fragment registers through setupPasswordResetCallbacks
        // rather than the login variant.
        if (getActivity() instanceof SignInUp) {
            ((SignInUp) getActivity()).setupPasswordResetCallbacks(this);
        }
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Whitespace-only text counts as non-empty here, even though submitRegistration trims the
        // address before sending.
        if (emailInput.getText().length() > 0) {
            setSignUpEnabled(true);
        } else {
            setSignUpEnabled(false);
        }
    }


}
