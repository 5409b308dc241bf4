/*
 * Editable date-range field block with separate start and end date and time texts. Taps open
 * pickers through the model, and picker callbacks pass results to the model, whose returned text
 * goes into the matching view before required markers are refreshed. setup shows or hides the time
 * and end parts from the field configuration, fills the texts and reattaches any picker still
 * shown; refreshViews clears texts and listeners before rebinding.
 */
package com.jalsalio.mvvm.item.field.date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.dialogs.DatePickerDialogFragment.DatePickerListener;
import com.jalsalio.activity.fragments.dialogs.DatePickerDialogFragment2;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;

public class DateRangeFieldView extends FieldBlockView implements OnClickListener, DatePickerListener, DatePickerDialogFragment2.DatePickerListener {

    private FragmentManager fragmentManager;

    private DateFieldModel model;

    private TextView startDateText;
    private TextView startTimeText;
    private TextView endInfoText;

    private LinearLayout endContainer;
    private TextView endDateText;
    private TextView endTimeText;

    /**
     * Only this constructor sets the fragment manager used to open and restore pickers; the other
     * two leave it null.
     */
    public DateRangeFieldView(Context context, FragmentManager fragmentManager) {
        super(context);
        this.fragmentManager = fragmentManager;
    }

    public DateRangeFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateRangeFieldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void showDatePicker(boolean startDate) {
        model.openDatePicker(fragmentManager, startDate, this);
    }

    private void showTimePicker(boolean startTime) {
        model.openTimePicker(fragmentManager, startTime, this);
    }

    /**
     * Required markers appear only once the field holds some value, so an empty field shows none;
     * the time marker sits left of the start time and the end marker right of the end label.
     */
    private void refreshDrawables() {
        int startTimeDrawable = model.isTimeRequired() && model.hasAnyValue() ? R.drawable.require
                : 0;
        startTimeText.setCompoundDrawablesWithIntrinsicBounds(startTimeDrawable, 0, 0, 0);
        int endDateDrawable = model.isEndDateRequired() && model.hasAnyValue() ? R.drawable.require
                : 0;
        endInfoText.setCompoundDrawablesWithIntrinsicBounds(0, 0, endDateDrawable, 0);
    }

    @Override
    public void onDialogDismissed(boolean startDate) {
        model.onDatePickerCancelled(startDate);
    }

    @Override
    public void onDateSelected(boolean startDate, int year, int monthOfYear, int dayOfMonth) {
        String display = model.applyDate(startDate, year, monthOfYear, dayOfMonth);

        if (startDate) {
            startDateText.setText(display);
        } else {
            endDateText.setText(display);
        }

        refreshDrawables();
    }

    /**
     * Clears the given end's date in the model and empties its text.
     */
    @Override
    public void onDateConfirmed(boolean startDate) {
        model.clearDate(startDate);

        if (startDate) {
            startDateText.setText("");
        } else {
            endDateText.setText("");
        }

        refreshDrawables();
    }

    @Override
    public void onDismissed(boolean startTime) {
        model.onTimePickerCancelled(startTime);
    }

    /**
     * Time counterpart of onDateConfirmed: clears the given end's time in the model and its text.
     */
    @Override
    public void onDateCleared(boolean startTime) {
        model.clearTime(startTime);

        if (startTime) {
            startTimeText.setText("");
        } else {
            endTimeText.setText("");
        }

        refreshDrawables();
    }

    @Override
    public void onTimeChosen(boolean startTime, int hour, int minute) {
        String display = model.applyTime(startTime, hour, minute);

        if (startTime) {
            startTimeText.setText(display);
        } else {
            endTimeText.setText(display);
        }

        refreshDrawables();
    }

    @Override
    public void initViews() {
        View root = View.inflate(getContext(), R.layout.app_field_date_add, this);

        startDateText = (TextView) root.findViewById(R.id.start_date);
        startTimeText = (TextView) root.findViewById(R.id.start_time);
        endInfoText = (TextView) root.findViewById(R.id.end_info_text);
        endContainer = (LinearLayout) root.findViewById(R.id.end_container);
        endDateText = (TextView) root.findViewById(R.id.end_date);
        endTimeText = (TextView) root.findViewById(R.id.end_time);
    }

    @Override
    protected boolean hasLabelIcon() {
        return true;
    }

    /**
     * Dispatch compares view ids, so the four texts need distinct ids in the layout.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == startDateText.getId()) {
            showDatePicker(true);
        } else if (v.getId() == startTimeText.getId()) {
            showTimePicker(true);
        } else if (v.getId() == endDateText.getId()) {
            showDatePicker(false);
        } else if (v.getId() == endTimeText.getId()) {
            showTimePicker(false);
        }
    }

    /**
     * setup attaches the listeners again, but the end ones only when an end date is enabled.
     */
    @Override
    public void refreshViews() {
        startDateText.setText("");
        startTimeText.setText("");
        endDateText.setText("");
        endTimeText.setText("");

        startDateText.setOnClickListener(null);
        startTimeText.setOnClickListener(null);
        endDateText.setOnClickListener(null);
        endTimeText.setOnClickListener(null);
    }

    @Override
    protected void setup(FieldViewModel model) {
        this.model = (DateFieldModel) model;

        startDateText.setOnClickListener(this);
        startTimeText.setOnClickListener(this);

        // INVISIBLE keeps the time slots' space, unlike GONE used for the end part below.
        if (this.model.isTimeEnabled()) {
            startTimeText.setVisibility(View.VISIBLE);
            endTimeText.setVisibility(View.VISIBLE);
        } else {
            startTimeText.setVisibility(View.INVISIBLE);
            endTimeText.setVisibility(View.INVISIBLE);
        }

        if (this.model.isEndDateEnabled()) {
            endInfoText.setVisibility(View.VISIBLE);
            endContainer.setVisibility(View.VISIBLE);
            endDateText.setOnClickListener(this);
            endTimeText.setOnClickListener(this);
        } else {
            endInfoText.setVisibility(View.GONE);
            endContainer.setVisibility(View.GONE);
        }

        startDateText.setHint(this.model.getDateHint());
        startTimeText.setHint(this.model.getTimeHint());
        endDateText.setHint(this.model.getDateHint());
        endTimeText.setHint(this.model.getTimeHint());

        startDateText.setText(this.model.getStartDateText());
        startTimeText.setText(this.model.getStartTimeText());
        endDateText.setText(this.model.getEndDateText());
        endTimeText.setText(this.model.getEndTimeText());

        refreshDrawables();

        // Runs after the texts are filled so a dialog shown before recreation gets this view as
        // listener again; each call does nothing unless its picker is marked open.
        this.model.restoreTimePicker(fragmentManager, this);
        this.model.restoreDatePicker(fragmentManager, this);
    }

}
