/*
 * Lets the user edit a reminder recurrence held in a ReminderRecurrenceModel: its frequency,
 * repeat interval, weekdays or monthly basis, and end date, and then save it or stop it.
 * newInstance stores the model and a result listener in static fields. onCreateView inflates the
 * layout and calls initViews, which binds every widget and reads the model to set the first
 * selections. Each spinner, checkbox and date choice writes straight into that same model, so the
 * model is the only state that Save sends. Save and Stop call the model's API methods, and the
 * result callbacks hide the progress bar, report the frequency or null to the listener, and
 * dismiss.
 */
package com.jalsalio.activity.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.domain.Recurrence;
import com.jalsalio.mvvm.item.field.reminder_recurrence.RecurrenceOption;
import com.jalsalio.mvvm.item.field.reminder_recurrence.RecurrenceSpinnerAdapter;
import com.jalsalio.mvvm.item.field.reminder_recurrence.ReminderRecurrenceField;
import com.jalsalio.mvvm.item.field.reminder_recurrence.ReminderRecurrenceModel;
import com.jalsalio.widget.ClearableDatePickerDialog;

import java.util.Calendar;
import java.util.List;

/**
 * Serves as the result and error listener for saveRecurrence, and as the change listener shared by
 * all seven day checkboxes.
 */
public class RecurrenceSettingsDialog extends DialogFragment
        implements ApiRequest.ResultListener<Recurrence>, ApiRequest.ErrorListener, CheckBox.OnCheckedChangeListener {

    /**
     * Model being edited. It is static, so every instance shares it, and newInstance must set it
     * before the view is created because initViews dereferences it at once.
     */
    private static ReminderRecurrenceModel recurrence;
    /**
     * Receives the model's frequency after a successful save, or null after Stop; also static and
     * set only by newInstance.
     */
    private static ReminderRecurrenceField.RecurrenceSelectedListener resultListener;
    private ImageButton closeButton;
    private TextView untilTextView;
    private Button saveButton;
    private Button stopButton;
    private Spinner recurrenceNameSpinner;
    private Spinner repeatEverySpinner;
    private Spinner repeatOnSpinner;
    private LinearLayout repeatEveryLayout;
    private LinearLayout repeatOnLayout;
    private LinearLayout checkboxLayout;
    private LinearLayout untilLayout;
    private ProgressBar progressBar;
    private CheckBox mondayCheckBox;
    private CheckBox tuesdayCheckBox;
    private CheckBox wednesdayCheckBox;
    private CheckBox thursdayCheckBox;
    private CheckBox fridayCheckBox;
    private CheckBox saturdayCheckBox;
    private CheckBox sundayCheckBox;
    /**
     * Year, month and day handed to the date picker when it opens. The until click handler
     * recomputes them on each click, and onDateSet overwrites them with the chosen date using a
     * 1-based month.
     */
    private int yearValue;
    private int monthValue;
    private int dayValue;

    /**
     * Stores both arguments in the static fields rather than in fragment arguments, then returns a
     * new dialog that carries no arguments of its own.
     */
    public static RecurrenceSettingsDialog newInstance(ReminderRecurrenceModel item, ReminderRecurrenceField.RecurrenceSelectedListener listener) {
        recurrence = item;
        resultListener = listener;
        return new RecurrenceSettingsDialog();
    }

    /**
     * Checks the box for each weekday name in the model's day list, compared case-insensitively; a
     * null or empty list leaves every box as it is. Each setChecked fires onCheckedChanged, which
     * passes the day back to the model through setDayChecked.
     */
    private void updateCheckboxes() {
        List<String> daysList = recurrence.getDays2();

        if (daysList != null && daysList.size() > 0) {

            for (String day : daysList) {
                if (day.equalsIgnoreCase(ReminderRecurrenceModel.Weekday.monday.name())) {
                    mondayCheckBox.setChecked(true);
                } else if (day.equalsIgnoreCase(ReminderRecurrenceModel.Weekday.tuesday.name())) {
                    tuesdayCheckBox.setChecked(true);
                } else if (day.equalsIgnoreCase(ReminderRecurrenceModel.Weekday.wednesday.name())) {
                    wednesdayCheckBox.setChecked(true);
                } else if (day.equalsIgnoreCase(ReminderRecurrenceModel.Weekday.thursday.name())) {
                    thursdayCheckBox.setChecked(true);
                } else if (day.equalsIgnoreCase(ReminderRecurrenceModel.Weekday.friday.name())) {
                    fridayCheckBox.setChecked(true);
                } else if (day.equalsIgnoreCase(ReminderRecurrenceModel.Weekday.saturday.name())) {
                    saturdayCheckBox.setChecked(true);
                } else {
                    sundayCheckBox.setChecked(true);
                }
            }
        }
    }

    private void initViews(View v) {
        recurrenceNameSpinner = v.findViewById(R.id.spinnerRecurrenceName);
        repeatEverySpinner = v.findViewById(R.id.spinnerRepeatEvery);
        repeatOnSpinner = v.findViewById(R.id.repeatOnSpinner);
        repeatEveryLayout = v.findViewById(R.id.repeatEveryLayout);
        repeatOnLayout = v.findViewById(R.id.repeatOnLayout);
        checkboxLayout = v.findViewById(R.id.checkboxLayout);
        untilLayout = v.findViewById(R.id.untilLayout);

        mondayCheckBox = v.findViewById(R.id.mondayCheckBox);
        tuesdayCheckBox = v.findViewById(R.id.tuesdayCheckBox);
        wednesdayCheckBox = v.findViewById(R.id.wednesdayCheckBox);
        thursdayCheckBox = v.findViewById(R.id.thursdayCheckBox);
        fridayCheckBox = v.findViewById(R.id.fridayCheckBox);
        saturdayCheckBox = v.findViewById(R.id.saturdayCheckBox);
        sundayCheckBox = v.findViewById(R.id.sundayCheckBox);

        // All seven boxes share onCheckedChanged, which tells them apart by view id, so the order
        // of registration does not matter.
        mondayCheckBox.setOnCheckedChangeListener(this);
        thursdayCheckBox.setOnCheckedChangeListener(this);
        wednesdayCheckBox.setOnCheckedChangeListener(this);
        tuesdayCheckBox.setOnCheckedChangeListener(this);
        fridayCheckBox.setOnCheckedChangeListener(this);
        saturdayCheckBox.setOnCheckedChangeListener(this);
        sundayCheckBox.setOnCheckedChangeListener(this);

        untilTextView = v.findViewById(R.id.untilTextView);
        saveButton = v.findViewById(R.id.saveButton);
        stopButton = v.findViewById(R.id.stopButton);
        closeButton = v.findViewById(R.id.closeDialogButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A weekly recurrence needs at least one checked day; every other frequency passes
                // this check.
                if (!isSelectionValid())
                    Toast.makeText(getContext(), getString(R.string.strAtleastOneDay), Toast.LENGTH_LONG).show();
                else {
                    setProgressVisible(true);
                    // This dialog is both the result and the error listener, so either
                    // onRequestPerformed or onErrorOccurred hides the progress bar afterwards.
                    recurrence.saveRecurrence(RecurrenceSettingsDialog.this, RecurrenceSettingsDialog.this);
                }
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setProgressVisible(true);
                // Errors go to onErrorOccurred, which only hides the progress bar and keeps the
                // dialog open; success reports null to mark the recurrence as removed.
                recurrence.deleteRecurrence(new ApiRequest.ResultListener<Void>() {
                    @Override
                    public boolean onRequestPerformed(Void result) {
                        setProgressVisible(false);
                        resultListener.onRecurrenceSelected(null);
                        dismiss();
                        return true;
                    }
                }, RecurrenceSettingsDialog.this);
            }
        });

        progressBar = v.findViewById(R.id.recurrenceProgress);

        // The frequency spinner starts on the option whose value matches the model's frequency
        // case-insensitively; with no frequency or no match it starts at position 0.
        List<RecurrenceOption> options = recurrence.getFrequencyOptions();
        final RecurrenceSpinnerAdapter adapter = new RecurrenceSpinnerAdapter(getContext(), options);
        recurrenceNameSpinner.setAdapter(adapter);

        int spinnerIndex = 0;
        String frequency = recurrence.getFrequency();
        if (frequency != null) {
            // The loop does not break, so when several options match, the position of the last one
            // is used.
            for (RecurrenceOption option : options) {
                if (option.getValue().equalsIgnoreCase(frequency)) {
                    spinnerIndex = adapter.getPosition(option);
                }
            }
        }
        recurrenceNameSpinner.setSelection(spinnerIndex);
        // Each selection writes the frequency into the model and rebuilds the dependent views.
        // Weekly shows the interval spinner and the day checkboxes, monthly shows the interval
        // spinner and the repeat-on spinner, and any other value hides both groups.
        recurrenceNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selection = adapter.getItem(position).getValue();
                recurrence.setFrequency(selection);

                if (selection.equalsIgnoreCase(ReminderRecurrenceModel.RecurrenceFrequency.weekly.name())) {

                    // Weekly intervals come from getWeekOptions. The current step preselects the
                    // matching option, and a step of 0 or less, or one not in the list, leaves
                    // position 0.
                    List<RecurrenceOption> repeatEverySpinnerOptions = recurrence.getWeekOptions();
                    final RecurrenceSpinnerAdapter adapter2 = new RecurrenceSpinnerAdapter(getContext(), repeatEverySpinnerOptions);
                    repeatEverySpinner.setAdapter(adapter2);

                    int spinner2Index = 0;
                    int repeatEvery = recurrence.getStep2();

                    if (repeatEvery > 0) {
                        for (RecurrenceOption option : repeatEverySpinnerOptions) {
                            if (option.getValue().equalsIgnoreCase(String.valueOf(repeatEvery))) {
                                spinner2Index = adapter2.getPosition(option);
                                break;
                            }
                        }
                    }
                    repeatEverySpinner.setSelection(spinner2Index);
                    // Option values are parsed with Integer.parseInt, so every week option value
                    // must be a decimal integer or a NumberFormatException is thrown.
                    repeatEverySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            String step2 = adapter2.getItem(position).getValue();
                            recurrence.setStep(Integer.parseInt(step2));
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    // This branch runs again on every weekly selection; updateCheckboxes only
                    // checks boxes and never clears them.
                    updateCheckboxes();
                    repeatEveryLayout.setVisibility(View.VISIBLE);
                    repeatOnLayout.setVisibility(View.VISIBLE);
                    checkboxLayout.setVisibility(View.VISIBLE);
                    // Weekly uses the day checkboxes instead of the repeat-on spinner
                    repeatOnSpinner.setVisibility(View.GONE);
                } else if (selection.equalsIgnoreCase(ReminderRecurrenceModel.RecurrenceFrequency.monthly.name())) {
                    // Monthly reuses the weekly interval logic with getMonthOptions and adds a
                    // repeat-on spinner for the monthly basis.
                    checkboxLayout.setVisibility(View.GONE);
                    repeatEveryLayout.setVisibility(View.VISIBLE);
                    repeatOnLayout.setVisibility(View.VISIBLE);
                    List<RecurrenceOption> repeatEverySpinnerOptions = recurrence.getMonthOptions();
                    final RecurrenceSpinnerAdapter adapter2 = new RecurrenceSpinnerAdapter(getContext(), repeatEverySpinnerOptions);
                    repeatEverySpinner.setAdapter(adapter2);

                    int spinner2Index = 0;
                    int repeatEvery = recurrence.getStep2();
                    if (repeatEvery > 0) {
                        for (RecurrenceOption option : repeatEverySpinnerOptions) {
                            if (option.getValue().equalsIgnoreCase(String.valueOf(repeatEvery))) {
                                spinner2Index = adapter2.getPosition(option);
                                break;
                            }
                        }
                    }
                    repeatEverySpinner.setSelection(spinner2Index);

                    // As in the weekly branch, each month option value is parsed as an integer
                    // step.
                    repeatEverySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            String step2 = adapter2.getItem(position).getValue();
                            recurrence.setStep(Integer.parseInt(step2));
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    // Repeat-on choices come from getDayOptions, and the chosen value is stored
                    // with setRepeatOn.
                    List<RecurrenceOption> repeatOnSpinnerOptions = recurrence.getDayOptions();
                    final RecurrenceSpinnerAdapter adapter3 = new RecurrenceSpinnerAdapter(getContext(), repeatOnSpinnerOptions);
                    repeatOnSpinner.setAdapter(adapter3);
                    repeatOnSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            String repeatOn = adapter3.getItem(position).getValue();
                            String current = recurrence.getRepeatOn2();
                            // Day of month is shown for last day of month too; keep the stored basis.
                            if (current != null && current.equalsIgnoreCase(ReminderRecurrenceModel.RepeatBasis.last_day_of_month.name())
                                    && repeatOn.equalsIgnoreCase(ReminderRecurrenceModel.RepeatBasis.day_of_month.name())) {
                                // Returning here means that choosing day_of_month, including the
                                // entry preselected below, never replaces a stored
                                // last_day_of_month basis.
                                return;
                            }
                            recurrence.setRepeatOn(repeatOn);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    int spinner3Index = 0;
                    String repeatOn = recurrence.getRepeatOn2();

                    if (repeatOn != null) {
                        // last_day_of_month has no entry of its own, so it preselects the
                        // day_of_month option. Only the local copy is renamed, and the model keeps
                        // its stored value.
                        if (repeatOn.equalsIgnoreCase(ReminderRecurrenceModel.RepeatBasis.last_day_of_month.name())) {
                            repeatOn = ReminderRecurrenceModel.RepeatBasis.day_of_month.name();
                        }

                        for (RecurrenceOption option : repeatOnSpinnerOptions) {
                            if (option.getValue().equalsIgnoreCase(repeatOn)) {
                                spinner3Index = adapter3.getPosition(option);
                                break;
                            }
                        }
                    }
                    repeatOnSpinner.setVisibility(View.VISIBLE);
                    repeatOnSpinner.setSelection(spinner3Index);
                } else {
                    // Other frequencies need neither the repeat-every nor the repeat-on views
                    repeatEveryLayout.setVisibility(View.GONE);
                    repeatOnLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // untilValue is captured once, when the views are built, and the click handler below
        // parses that captured value each time it runs.
        final String untilValue = recurrence.getUntil2();
        untilTextView.setText(untilValue);
        untilLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When the end date shows the Forever text, the picker opens on today's date.
                // Otherwise untilValue must be a year-month-day string whose parts are integers.
                if (untilValue.equalsIgnoreCase(PodioApplication.getAppContext().getResources().getString(R.string.strForever))) {
                    Calendar calendar = Calendar.getInstance();
                    yearValue = calendar.get(Calendar.YEAR);
                    monthValue = calendar.get(Calendar.MONTH);
                    dayValue = calendar.get(Calendar.DAY_OF_MONTH);
                } else {
                    // A value with fewer than three dash-separated parts, or with a part that is
                    // not a number, throws here.
                    String[] dateArray = untilValue.split("-");
                    yearValue = Integer.parseInt(dateArray[0]);
                    // The stored month is 1-based, the picker expects a 0-based month
                    monthValue = Integer.parseInt(dateArray[1]) - 1;
                    dayValue = Integer.parseInt(dateArray[2]);
                }

                // Clearing sets the model's until to null and shows the Forever text again, while
                // picking a date stores it in the model as a year-month-day string.
                ClearableDatePickerDialog dialog = new ClearableDatePickerDialog(getContext(), new ClearableDatePickerDialog.DateSelectionListener() {
                    @Override
                    public void onClear2() {
                        recurrence.setUntil(null);
                        untilTextView.setText(RecurrenceSettingsDialog.this.getString(R.string.strForever));
                    }

                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {

                    }

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                        yearValue = year;
                        // The picker's month is 0-based, so picker month 2 is stored as 3. The
                        // parts are joined without zero padding, so day 5 is written as 5, not 05.
                        monthValue = month + 1;
                        dayValue = dayOfMonth;
                        String dueDate = yearValue + "-" + monthValue + "-" + dayValue;
                        untilTextView.setText(dueDate);
                        recurrence.setUntil(dueDate);
                    }
                }, yearValue, monthValue, dayValue);

                dialog.show();

            }
        });
    }

    private void setProgressVisible(boolean flag) {
        progressBar.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds or removes the weekday's name in the model's day list; this is the only path from the
     * checkboxes to the model.
     */
    private void setDayChecked(ReminderRecurrenceModel.Weekday day, boolean checked) {
        if (checked) {
            recurrence.addDay(day.name());
        } else {
            recurrence.removeDay(day.name());
        }
    }

    /**
     * Fails only for a weekly frequency with an empty day list. getFrequency must not return null
     * here, because it is dereferenced directly.
     */
    private boolean isSelectionValid() {
        boolean isValid = true;
        if (recurrence.getFrequency().equalsIgnoreCase(ReminderRecurrenceModel.RecurrenceFrequency.weekly.name()) &&
                recurrence.getDays2().size() == 0) {
            isValid = false;
        }
        return isValid;
    }

    @Override
    public boolean onRequestPerformed(Recurrence result) {
        this.setProgressVisible(false);
        resultListener.onRecurrenceSelected(recurrence.getFrequency());
        this.dismiss();
        return true;
    }

    @Override
    public boolean onErrorOccurred(Throwable error) {
        setProgressVisible(false);
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Maps the changed box to its weekday by comparing view ids; a box whose id matches none
        // of the seven is ignored.
        if (buttonView.getId() == mondayCheckBox.getId()) {
            setDayChecked(ReminderRecurrenceModel.Weekday.monday, isChecked);
        } else if (buttonView.getId() == tuesdayCheckBox.getId()) {
            setDayChecked(ReminderRecurrenceModel.Weekday.tuesday, isChecked);
        } else if (buttonView.getId() == wednesdayCheckBox.getId()) {
            setDayChecked(ReminderRecurrenceModel.Weekday.wednesday, isChecked);
        } else if (buttonView.getId() == thursdayCheckBox.getId()) {
            setDayChecked(ReminderRecurrenceModel.Weekday.thursday, isChecked);
        } else if (buttonView.getId() == fridayCheckBox.getId()) {
            setDayChecked(ReminderRecurrenceModel.Weekday.friday, isChecked);
        } else if (buttonView.getId() == saturdayCheckBox.getId()) {
            setDayChecked(ReminderRecurrenceModel.Weekday.saturday, isChecked);
        } else if (buttonView.getId() == sundayCheckBox.getId()) {
            setDayChecked(ReminderRecurrenceModel.Weekday.sunday, isChecked);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requestFeature must run before the window's content is set, which DialogFragment does
        // after onCreateView returns. Touches outside the dialog do not dismiss it.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        View v = inflater.inflate(R.layout.recurrence_settings_dialog, container);
        initViews(v);
        return v;
    }
}
