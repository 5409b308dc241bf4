/*
 * Holds a date field's start and end parts, each kept as a string plus split numbers and millis,
 * with "" or -1 meaning unset. The delete methods blank one part's view and values and mark the
 * field edited. The JSON and validation read only the four strings: getJSONArrayObject emits a
 * single object when a start date exists, and getValidationErrorMessage checks that the parts that
 * are set form a consistent range.
 */
package com.jalsalio.pojos.appfields;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.utils.PNovodaLog;
import com.jalsalio.widget.PodioDatePickerDialog;
import com.jalsalio.widget.PodioTimePickerDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateValues extends DefaultValues {
	transient public TextView startDateView;
	transient public TextView endDateView;
	transient public TextView startTimeView;
	transient public TextView endTimeView;
	transient public PodioDatePickerDialog.OnDateSetChangedListener startDateCallback;
	transient public PodioDatePickerDialog.OnDateSetChangedListener endDateCallback;
	transient public PodioTimePickerDialog.OnTimeSetChangedListener startTimeCallback;
	transient public PodioTimePickerDialog.OnTimeSetChangedListener endTimeCallback;

	/**
	 * The required check and the JSON output both key off this string being non-empty.
	 */
	public String startDate = "";
	public String startTime = "";
	public int startYear = -1;
	public int startMonth = -1;
	public int startDay = -1;
	public int startHour = -1;
	public int startMin = -1;
	public long startDateMillis = -1;
	public long startTimeMillis = -1;
	public TIME_SETTINGS timeSettings;
	public DATE_END_SETTINGS dateEndSettings;

	public String endDate = "";
	public String endTime = "";
	public int endYear = -1;
	public int endMonth = -1;
	public int endDay = -1;
	public int endHour = -1;
	public int endMin = -1;
	public long endDateMillis = -1;
	public long endTimeMillis = -1;

	public DateValues(Context context, int fieldId, boolean required,
			String label, String description, 
			int delta, TIME_SETTINGS timeSettings, DATE_END_SETTINGS dateEndSettings) {
		super(context, fieldId, required, label, description,delta);
		this.timeSettings = timeSettings;
		this.dateEndSettings = dateEndSettings;
	}

	@Override
	public void saveFromViews() {
	}

	@Override
	public boolean handelsRequired() {
		return !required || startDate.length() > 0;
	}

	/**
	 * startDateView must be set before this is called, because the view is cleared first.
	 */
	public void deleteStartDate() {
		startDateView.setText("");
		startDate = "";
		startYear = -1;
		startMonth = -1;
		startDay = -1;
		startDateMillis = -1;
		edited = true;
	}

	public void deleteStartTime() {
		startTimeView.setText("");
		startTime = "";
		startHour = -1;
		startMin = -1;
		startTimeMillis = -1;
		edited = true;
	}

	public void deleteEndDate() {
		endDateView.setText("");
		endDate = "";
		endYear = -1;
		endMonth = -1;
		endDay = -1;
		endDateMillis = -1;
		edited = true;
	}

	public void deleteEndTime() {
		endTimeView.setText("");
		endTime = "";
		endHour = -1;
		endMin = -1;
		endTimeMillis = -1;
		edited = true;
	}

	@Override
	public JSONArray getJSONArrayObject() {
		JSONArray values = new JSONArray();
		JSONObject jso = new JSONObject();
		if (startDate.length() > 0) {
			try {
				jso.put("start_date", startDate);
				
				if(startTime.length() > 0) {
					jso.put("start_time", startTime);
				}
				
				// An end time without an end date borrows the start date as its end date, but only
				// when end dates are ENABLED or REQUIRED. For example, start date S with end time
				// T gives start_date S, end_date S and end_time T; with DISABLED, end_date is left
				// out but end_time is still sent.
				if (endDate.length() > 0) {
					jso.put("end_date", endDate);
				} else if (dateEndSettings == DATE_END_SETTINGS.REQUIRED
						|| dateEndSettings == DATE_END_SETTINGS.ENABLED) {
					if (endTime.length() > 0) {
						jso.put("end_date", startDate);
					}
				}
				if (endTime.length() > 0) {
					jso.put("end_time", endTime);
				}
				values.put(jso);
			} catch (JSONException e) {
				PNovodaLog.e("Failed to created json " + e);
			}
		}
		
		// Logs the built array with android.util.Log.d under the tag "Test" on every call.
		Log.d("Test", values.toString());
				
		return values;
	}

	public enum TIME_SETTINGS {
		ENABLED, DISABLED, REQUIRED
	};

	public enum DATE_END_SETTINGS {
		ENABLED, DISABLED, REQUIRED
	};

	@Override
	public String getValidationErrorMessage() {
		String errorMessage = "";

		// The checks run in order and a later match overwrites an earlier message, so only the
		// last failing rule is reported. For example, an end time with no start date and no start
		// time yields the start-time message, not the start-date one.
		if (startDate.length() == 0) {
			if (startTime.length() > 0 || endDate.length() > 0
					|| endTime.length() > 0) {
				errorMessage = context
						.getString(R.string.validate_enter_start_date);
			}
		}
		
		if (startTime.length() == 0) {
			if (endTime.length() > 0) {
				errorMessage = context
						.getString(R.string.validate_enter_start_time);
			}
		}
		
		// An end time is demanded only when both a start time and an end date are given.
		if (endTime.length() == 0) {
			if (startTime.length() > 0 && endDate.length() > 0) {
				Log.d("Test", endTime+endDate );
				errorMessage = context
						.getString(R.string.validate_enter_end_time);
			}
		}

		return errorMessage;
	}

	@Override
	public void clearViews() {
		
	}
}
