/*
 * Shows a single-choice list of reminder offsets, saves the chosen offset through a
 * ReminderRecurrenceModel, and closes once the save succeeds. newInstance stores the model and the
 * selection listener in static fields, and onCreateView uses both. The starting selection comes
 * from the model. A tap on a list row only changes the local selectedReminder. Save shows the
 * progress bar, disables the button and hands this fragment to the model as both result and error
 * listener. On success, onRequestPerformed reports the chosen minutes to the selection listener
 * and dismisses the dialog.
 */
package com.jalsalio.activity.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jalsalio.R;
import com.jalsalio.mvvm.item.field.reminder_recurrence.ReminderOption;
import com.jalsalio.mvvm.item.field.reminder_recurrence.ReminderRecurrenceField;
import com.jalsalio.mvvm.item.field.reminder_recurrence.ReminderRecurrenceModel;
import com.jalsalio.mvvm.item.field.reminder_recurrence.ReminderSpinnerAdapter;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.domain.Reminder;

import java.util.ArrayList;
import java.util.List;

public class ReminderSettingsDialogFragment extends DialogFragment implements ApiRequest.ResultListener<Reminder>, ApiRequest.ErrorListener {

    private ReminderSpinnerAdapter adapter;
    private Button saveButton;
    private ProgressBar progressBar;
    private ImageButton closeButton;
    private ListView listView;

    /**
     * Static, so the values are shared by every instance and must be set through newInstance
     * before onCreateView runs.
     */
    private static ReminderRecurrenceModel reminderCallback;
    private static ReminderRecurrenceField.ReminderSelectedListener selectionListener;

    private ArrayList<ReminderOption> reminderItems = new ArrayList<>();
    /**
     * Offset in minutes, with -1 meaning stop reminding. It is what gets saved and reported.
     */
    private int selectedReminder;

    public static ReminderSettingsDialogFragment newInstance(ReminderRecurrenceModel callback,
                                                             ReminderRecurrenceField.ReminderSelectedListener listener) {

        reminderCallback = callback;
        selectionListener = listener;
        ReminderSettingsDialogFragment dialogFragment = new ReminderSettingsDialogFragment();
        return dialogFragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature is requested here, before the dialog receives its content view.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        View reminderView = inflater.inflate(R.layout.reminder_settings_dialog, container);

        listView = (ListView) reminderView.findViewById(R.id.reminderListView);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        saveButton = (Button) reminderView.findViewById(R.id.saveButton);
        progressBar = (ProgressBar) reminderView.findViewById(R.id.reminderProgress);
        closeButton = (ImageButton) reminderView.findViewById(R.id.closeDialogButton);

        // The adapter wraps the reminderItems list itself, so loadReminderOptions can refill that
        // list and notify the adapter without replacing it.
        adapter = new ReminderSpinnerAdapter(getContext(), reminderItems);
        listView.setAdapter(adapter);

        loadReminderOptions();
        selectedReminder = reminderCallback.getRemindDelta2();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the minutes from the tapped option. For example, tapping the one-hour row
                // sets selectedReminder to 60.
                selectedReminder = ((ReminderOption) adapter.getItem(position)).getMinutes();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show spinner here
                setProgressVisible(true);
                // The button stays disabled until the dialog closes. This keeps a second tap from
                // sending another save while one is in progress.
                saveButton.setEnabled(false);
                saveButton.setBackgroundColor(getResources().getColor(R.color.save_button_disabled));
                reminderCallback.saveReminder(selectedReminder,
                        ReminderSettingsDialogFragment.this, ReminderSettingsDialogFragment.this);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return reminderView;
    }

    @Override
    public boolean onErrorOccurred(Throwable throwable) {
        setProgressVisible(false);
        return false;
    }

    @Override
    public boolean onRequestPerformed(Reminder result) {
        setProgressVisible(false);
        selectionListener.onReminderSelected(selectedReminder);
        dismiss();
        return true;
    }

    /**
     * The options are a fixed list, in order: -1 (stop), 10, 30, 60, 120, 360, 720 and 1440
     * minutes. 1440 minutes is one day.
     */
    private void loadReminderOptions() {
        List<ReminderOption> reminderOptions = new ArrayList<>();
        reminderOptions.add(new ReminderOption(-1, getString(R.string.strStopReminding)));
        reminderOptions.add(new ReminderOption(10, getString(R.string.strTenMinutesBefore)));
        reminderOptions.add(new ReminderOption(30, getString(R.string.strThirtyMinutesBefore)));
        reminderOptions.add(new ReminderOption(60, getString(R.string.strOneHourBefore)));
        reminderOptions.add(new ReminderOption(120, getString(R.string.strTwoHoursBefore)));
        reminderOptions.add(new ReminderOption(360, getString(R.string.strSixHoursBefore)));
        reminderOptions.add(new ReminderOption(720, getString(R.string.strTwelveHoursBefore)));
        reminderOptions.add(new ReminderOption(1440, getString(R.string.strOneDayBefore)));

        // The list is cleared before refilling, so calling this again does not duplicate the rows.
        reminderItems.clear();
        reminderItems.addAll(reminderOptions);
        adapter.notifyDataSetChanged();
        selectedReminder = reminderCallback.getRemindDelta2();
    }

    private void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
