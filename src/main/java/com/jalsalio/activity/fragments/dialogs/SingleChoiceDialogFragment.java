/*
 * Shows a single-choice list in an AlertDialog built from the fragment's arguments, and reports
 * the chosen position and the dismissal through a SelectionListener set by the caller.
 */
package com.jalsalio.activity.fragments.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.jalsalio.R;

public class SingleChoiceDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Argument keys for the string array of choices and for the position checked at first, which
     * defaults to 0.
     */
    public static final String selectionGroupKey = "SELECTION_GROUP";
    public static final String selectionGroupPositionKey = "SELECTION_GROUP_POSITION_SELECTED";
    private SelectionListener listener;

    /**
     * Runs on every item click because this fragment is the single-choice click listener. The
     * dismiss call triggers onDismiss, so the listener hears onItemChosen before onDismiss.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Report the checked position of the list to the listener
        ListView listView = ((AlertDialog) dialog).getListView();
        int position = listView.getCheckedItemPosition();
        if (listener != null) {
            listener.onItemChosen(position);
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // During a configuration change the listener is dropped, so the dismissal caused by
        // recreation is not reported, and the recreated fragment has no listener until setListener
        // is called.
        if (getActivity().isChangingConfigurations()) {
            listener = null;
        }
    }

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog alertDialog = null;
        // Without arguments no dialog is built and null is returned; without the choices key the
        // dialog shows no list.
        Bundle extras = this.getArguments();
        if (extras != null) {
            ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), R.style.NormalDialog);
            AlertDialog.Builder builder = new AlertDialog.Builder(cw);
            if (extras.containsKey("AbstractDialogFragment.TITLE")) {
                builder.setTitle(extras.getString("AbstractDialogFragment.TITLE"));
            }

            int selectionPosition = 0;
            if (extras.containsKey(selectionGroupPositionKey)) {
                selectionPosition = extras.getInt(selectionGroupPositionKey);
            }

            if (extras.containsKey(selectionGroupKey)) {
                builder.setSingleChoiceItems(extras.getStringArray(selectionGroupKey), selectionPosition, this);
            }

            alertDialog = builder.create();
        }
        return alertDialog;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public interface SelectionListener {
        void onItemChosen(int which);

        void onDismiss();
    }
}
