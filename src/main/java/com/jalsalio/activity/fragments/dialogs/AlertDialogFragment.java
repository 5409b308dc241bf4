/*
 * Builds a non-cancelable alert dialog whose title, message and up to two buttons come only from
 * the fragment's arguments bundle, one entry per key constant. Both buttons share one click
 * handler, which forwards to the optional ButtonListener and then dismisses the fragment.
 * Arguments must be set before the dialog is created; with no arguments, onCreateDialog returns
 * null.
 */
package com.jalsalio.activity.fragments.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import com.jalsalio.R;

public class AlertDialogFragment extends PodioDialogFragment {

    public static final String titleKey = "AbstractDialogFragment.TITLE";
    public static final String messageKey = "AbstractDialogFragment.MESSAGE";
    public static final String acceptKey = "AbstractDialogFragment.ACCEPT";
    public static final String declineKey = "AbstractDialogFragment.DECLINE";

    /**
     * Set directly by same-package code such as DialogFactory. It may stay null, in which case a
     * click only dismisses.
     */
    protected ButtonListener listener;

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        AlertDialog dialog = null;
        if (bundle != null) {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
                        R.style.Dialog));
            // Each part is optional: a missing key leaves that part out, so omitting declineKey
            // gives a single-button dialog.
            if (bundle.containsKey(titleKey)) {
                builder.setTitle(bundle.getString(titleKey));
            }
            if (bundle.containsKey(messageKey)) {
                builder.setMessage(bundle.getString(messageKey));
            }
            if (bundle.containsKey(acceptKey)) {
                builder.setPositiveButton(bundle.getString(acceptKey), clickHandler);
            }
            if (bundle.containsKey(declineKey)) {
                builder.setNegativeButton(bundle.getString(declineKey), clickHandler);
            }
            dialog = builder.create();
            // Back press and outside touches do not close it, so the buttons are the only way out;
            // a subclass can change this after calling super.
            setCancelable(false);
        }
        return dialog;
    }

    private final DialogInterface.OnClickListener clickHandler = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    if (listener != null) {
                        listener.onAccept();
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    if (listener != null) {
                        listener.onDecline();
                    }
                    break;
                default:
                    break;
            }
            // Runs after the callback for every button, including ones that fall to the default
            // branch.
            dismiss();
        }
    };

    public interface ButtonListener {

        void onAccept();

        void onDecline();

    }

}
