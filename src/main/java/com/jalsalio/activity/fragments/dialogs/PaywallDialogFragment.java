/*
 * Shows an upsell dialog with a close button and an upgrade button. Upgrade logs an analytics
 * event and opens the pricing page under a base URL in whatever app handles ACTION_VIEW. The base
 * URL lives in a static field set by newInstance, so all instances share it and it must be set
 * before the button is tapped.
 */
package com.jalsalio.activity.fragments.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jalsalio.R;

import analytics2.AnalyticsLogger;

public class PaywallDialogFragment extends DialogFragment {
    private static String baseUrl;

    public static DialogFragment newInstance(String baseUrl) {
        PaywallDialogFragment.baseUrl = baseUrl;
        return new PaywallDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature must be requested before inflation adds content to the window.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fra_paywall_items, container);
        ImageButton closeButton = view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        Button upgradeButton = view.findViewById(R.id.upgradeButton);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logEvent("item_limit_exceeded_upgrade_clicked", null);
                // Plain concatenation, so a baseUrl that ends in a slash gives two slashes before
                // organization. The dialog stays open after the browser is launched.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(PaywallDialogFragment.baseUrl + "/organization/pricing"));
                startActivity(browserIntent);
            }
        });
        return view;
    }
}
