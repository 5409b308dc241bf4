/*
 * Gives a duration field an edit form with one numeric input per unit (days, hours, minutes,
 * seconds) that the field's configuration enables. Each input is prefilled from the DurationField
 * model and writes typed values back through its own watcher. initViews must run first, because it
 * caches the inputs that setup fills and that refreshViews clears. refreshViews detaches the
 * watchers that setup attached, so a later setup does not leave two watchers writing to the same
 * unit.
 */
package com.jalsalio.mvvm.item.field.duration;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.jalsalio.R;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;

public class DurationEditView extends FieldBlockView {

	private DurationField model;
	
	private EditText daysInput;
	private EditText hoursInput;
	private EditText minutesInput;
	private EditText secondsInput;

	private DurationTextWatcher daysWatcher;
	private DurationTextWatcher hoursWatcher;
	private DurationTextWatcher minutesWatcher;
	private DurationTextWatcher secondsWatcher;
	
	public DurationEditView(Context context) {
		super(context);
	}

	public DurationEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DurationEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The input shows only when the configuration enables days. isDaysSet decides the prefill:
	 * with a total of 0 and days 0 it shows "0", but with a total of 3600 and days 0 it stays
	 * blank. The watcher is attached after setText, so the prefill itself never calls setDays.
	 */
	private void bindDays() {
		if (model.hasDays()) {
			if (model.isDaysSet()) {
				daysInput.setText(Integer.toString(model.getDays()));
			} else {
				daysInput.setText("");
			}

			daysInput.setVisibility(View.VISIBLE);
			daysWatcher = new DurationTextWatcher(DurationTextWatcher.DurationUnit.DAYS, model);
			daysInput.addTextChangedListener(daysWatcher);

		} else {
			daysInput.setVisibility(View.GONE);
		}
	}

	/**
	 * Same rules as bindDays, applied to hours and setHours.
	 */
	private void bindHours() {
		if (model.hasHours()) {
			if (model.isHoursSet()) {
				hoursInput.setText(Integer.toString(model.getHours()));
			} else {
				hoursInput.setText("");
			}

			hoursInput.setVisibility(View.VISIBLE);
			hoursWatcher = new DurationTextWatcher(DurationTextWatcher.DurationUnit.HOURS, model);
			hoursInput.addTextChangedListener(hoursWatcher);

		} else {
			hoursInput.setVisibility(View.GONE);
		}
	}

	/**
	 * Same rules as bindDays, applied to minutes and setMinutes.
	 */
	private void bindMinutes() {
		if (model.hasMinutes()) {
			if (model.isMinutesSet()) {
				minutesInput.setText(Integer.toString(model.getMinutes()));
			} else {
				minutesInput.setText("");
			}

			minutesInput.setVisibility(View.VISIBLE);
			minutesWatcher = new DurationTextWatcher(DurationTextWatcher.DurationUnit.MINUTES, model);
			minutesInput.addTextChangedListener(minutesWatcher);

		} else {
			minutesInput.setVisibility(View.GONE);
		}
	}

	/**
	 * Same rules as bindDays, applied to seconds and setSeconds.
	 */
	private void bindSeconds() {
		if (model.hasSeconds()) {
			if (model.isSecondsSet()) {
				secondsInput.setText(Integer.toString(model.getSeconds()));
			} else {
				secondsInput.setText("");
			}

			secondsInput.setVisibility(View.VISIBLE);
			secondsWatcher = new DurationTextWatcher(DurationTextWatcher.DurationUnit.SECONDS, model);
			secondsInput.addTextChangedListener(secondsWatcher);

		} else {
			secondsInput.setVisibility(View.GONE);
		}
	}

	@Override
	public void initViews() {
		View durationView = inflate(getContext(), R.layout.app_field_duration_add, this);
		// These containers are hidden by id. Each unit's input gets its visibility separately, in
		// its bind method.
		durationView.findViewById(R.id.app_hours).setVisibility(View.GONE);
		durationView.findViewById(R.id.app_minutes).setVisibility(View.GONE);
		durationView.findViewById(R.id.app_seconds).setVisibility(View.GONE);
		daysInput = (EditText) durationView.findViewById(R.id.days);
		hoursInput = (EditText) durationView.findViewById(R.id.hours);
		minutesInput = (EditText) durationView.findViewById(R.id.minutes);
		secondsInput = (EditText) durationView.findViewById(R.id.seconds);
	}

	@Override
	public void refreshViews() {
		// Watchers are removed before the inputs are cleared, so the setText("") calls below do
		// not push -1 into the model.
		if (daysWatcher != null) {
			daysInput.removeTextChangedListener(daysWatcher);
			daysWatcher = null;
		}

		if (hoursWatcher != null) {
			hoursInput.removeTextChangedListener(hoursWatcher);
			hoursWatcher = null;
		}

		if (minutesWatcher != null) {
			minutesInput.removeTextChangedListener(minutesWatcher);
			minutesWatcher = null;
		}

		if (secondsWatcher != null) {
			secondsInput.removeTextChangedListener(secondsWatcher);
			secondsWatcher = null;
		}

		daysInput.setText("");
		hoursInput.setText("");
		minutesInput.setText("");
		secondsInput.setText("");

		daysInput.setVisibility(View.GONE);
		hoursInput.setVisibility(View.GONE);
		minutesInput.setVisibility(View.GONE);
		secondsInput.setVisibility(View.GONE);
	}

	@Override
	protected boolean hasLabelIcon() {
		return true;
	}

	@Override
	protected void setup(FieldViewModel model) {
		this.model = (DurationField) model;
		
		bindDays();
		bindHours();
		bindMinutes();
		bindSeconds();
	}

	/**
	 * Converts the text of one input into its unit's value on the model. An empty field becomes
	 * -1, meaning unset; typing "90" in the minutes input calls setMinutes(90). Text that is not a
	 * decimal int, or that is out of int range, makes Integer.valueOf throw NumberFormatException.
	 */
	private static class DurationTextWatcher implements TextWatcher {

		public enum DurationUnit {
			DAYS, HOURS, MINUTES, SECONDS
		}

		private DurationField model;

		private DurationUnit unit;

		public DurationTextWatcher(DurationUnit unit, DurationField model) {
			this.unit = unit;
			this.model = model;
		}

		@Override
		public void afterTextChanged(Editable s) {
			int time;

			if (s.length() > 0) {
				time = Integer.valueOf(s.toString());
			} else {
				time = -1;
			}

			switch (unit) {
			case DAYS:
				model.setDays(time);
				break;
			case HOURS:
				model.setHours(time);
				break;
			case MINUTES:
				model.setMinutes(time);
				break;
			case SECONDS:
				model.setSeconds(time);
				break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
}
