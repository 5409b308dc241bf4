/*
 * Lets the user choose, for one app widget, between my and delegated tasks and whether to show
 * only today's tasks. The widget id comes from the launching intent, and the radio group and check
 * box only update fields. OK writes the choices to default shared preferences under keys suffixed
 * with that id, logs a tracking event, calls TasksAppWidgetProvider.broadcastUpdateWidgets for the
 * widget and finishes with RESULT_OK. Cancel, or a missing id, finishes with RESULT_CANCELED; both
 * results carry the id back.
 */
package com.jalsalio.mvvm.taskappwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.jalsalio.R;
import com.jalsalio.tracking.TrackingWidgetHelper;

public class TasksAppWidgetConfigurationActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener{
	private int mAppWidgetId;
	/**
	 * 0 for my tasks, 1 for delegated; stays 0 until a radio button is checked.
	 */
	private int mTasksAppWidgetType;
	/**
	 * Updated from the check box; false until it is toggled.
	 */
	private boolean mShowOnlyToday;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		mShowOnlyToday = isChecked;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An id outside the two cases leaves the type unchanged but still enables OK.
		switch (checkedId) {
		case R.id.show_my_tasks:
			mTasksAppWidgetType = 0;
			break;
		case R.id.show_delegated_tasks:
			mTasksAppWidgetType = 1;
			break;
		default:
			break;
		}
		
		// enable ok-button
		findViewById(R.id.ok).setEnabled(true);
	}

	@Override
	public void onClick(View view) {
		// A null view maps to -1, which matches no case.
		switch (view != null ? view.getId() : -1) {
		case R.id.cancel:
			cancel();
			break;

		case R.id.ok:
			// Saves first: commit writes synchronously, so the settings are stored before the
			// update broadcast goes out.
			saveTasksWidgetConfiguration();
			initializeTasksAppWidget();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tasks_app_widget_configuration);
		
		Bundle extras = getIntent().getExtras();
		// Without extras the field keeps 0, which equals INVALID_APPWIDGET_ID, so the check below
		// cancels in that case too.
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			// cancel() calls finish(), but onCreate carries on, so the listeners below are still
			// attached.
			cancel();
		}

		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);

		final RadioGroup tasksWidgetTypeRadioGroup = (RadioGroup)
				findViewById(R.id.tasks_widget_type_radio_group);
		tasksWidgetTypeRadioGroup.setOnCheckedChangeListener(this);

        final CheckBox showOnlyToday = (CheckBox) findViewById(R.id.show_only_today);
        showOnlyToday.setOnCheckedChangeListener(this);
	}

	private void initializeTasksAppWidget() {

		// Only this one widget is updated.
		int[] appWidgetIds = new int[] { mAppWidgetId };
		TasksAppWidgetProvider.broadcastUpdateWidgets(this, appWidgetIds);
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		// The result must carry the widget id; RESULT_OK tells the host to keep the widget.
		setResult(RESULT_OK, resultValue);
		finish();
	}

	private void saveTasksWidgetConfiguration() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Writes the type, the today-only flag and a configured marker, each keyed by the widget
		// id; isTaskWidgetConfigured reads the marker.
		prefs.edit()
				.putInt("com.jalsalio.TASKS_APP_WIDGET_TYPE"
						+ mAppWidgetId, mTasksAppWidgetType)
				.putBoolean(
						"com.jalsalio.TASKS_APP_WIDGET_SHOW_ONLY_TODAY"
								+ mAppWidgetId, mShowOnlyToday)
				.putBoolean(
						"com.jalsalio.TASKS_APP_WIDGET_CONFIGURED"
								+ mAppWidgetId, true).commit();
        // Only types 0 and 1 are tracked.
        if (mTasksAppWidgetType == 0) {
            TrackingWidgetHelper.trackTaskWidgetConfigMyTasks(mShowOnlyToday);
        } else if (mTasksAppWidgetType == 1) {
            TrackingWidgetHelper.trackTaskWidgetConfigMyDelegated(mShowOnlyToday);
        }
	}

	private void cancel() {
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		// RESULT_CANCELED from a widget configuration activity makes the host drop the widget.
		setResult(RESULT_CANCELED, resultValue);
		finish();
	}
}
