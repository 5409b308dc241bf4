/*
 * Welcome screen with two buttons, each forwarding its click to an AppOpenListener. Each time the
 * fragment starts inside a SignInUp activity, it passes itself to that activity's
 * setupWelcomeCallbacks.
 */
package com.jalsalio.activity.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalsalio.R;
import com.jalsalio.activity.SignInUp;

/**
 * Welcome screen of the sign-in flow: create an account or sign in with an existing one.
 */
public class AppOpenFragment extends Fragment {

    /**
     * One method per button: sign in with an existing account, or create one.
     */
    public interface AppOpenListener {
        void onAlreadyHaveAccount();

        void onCreateAccount();
    }

    /**
     * Set by the activity through setListener; until then the buttons do nothing.
     */
    private AppOpenListener listener;

    public void setListener(AppOpenListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_app_open, container, false);

        view.findViewById(R.id.app_open_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that comes before setListener has been called is dropped.
                if (listener != null) {
                    listener.onAlreadyHaveAccount();
                }
            }
        });

        view.findViewById(R.id.app_open_create_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCreateAccount();
                }
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including after recreation. A host that is not SignInUp must call
        // setListener itself.
        if (getActivity() instanceof SignInUp) {
            ((SignInUp) getActivity()).setupWelcomeCallbacks(this);
        }
    }
}
