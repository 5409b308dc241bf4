/*
 * Configuration screen shown for a task widget. The user picks my or delegated tasks and whether
 * to show only today. OK saves those choices for the widget id, asks the provider to redraw that
 * widget and returns RESULT_OK. Cancel, or a launch without a widget id, returns RESULT_CANCELED
 * with the id.
 */
package com.jalsalio.mvvm.tasks.taskappwidget;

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
import com.jalsalio.tracking.TaskWidgetTracker;

import analytics2.WidgetEvents;

public class TasksAppWidgetConfigurationActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Stays 0 when the launch intent has no extras. Since 0 is
     * AppWidgetManager.INVALID_APPWIDGET_ID, that case also ends in finishCancelled.
     */
    private int appWidgetId;
    /**
     * Starts at 0, which equals TYPE_TASK, until a radio button is checked.
     */
    private int widgetType;
    private boolean showOnlyToday;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        showOnlyToday = isChecked;
    }

    /**
     * Any other checked id leaves widgetType as it was, yet OK is still enabled.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.show_my_tasks:
                widgetType = TasksAppWidgetProvider.TYPE_TASK;
                break;
            case R.id.show_delegated_tasks:
                widgetType = TasksAppWidgetProvider.TYPE_SECTION;
        }
        // enable the ok button
        findViewById(R.id.ok).setEnabled(true);
    }

    /**
     * The result carries the widget id, as the widget host expects from a configuration activity.
     */
    private void finishCancelled() {
        Intent data = new Intent();
        data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_CANCELED, data);
        finish();
    }

    /**
     * The update broadcast is sent before finish, so onUpdate builds this widget's views from the
     * settings just saved.
     */
    private void finishOk() {
        TasksAppWidgetProvider.sendWidgetUpdate(this, new int[]{appWidgetId});
        Intent data = new Intent();
        data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Preference keys are suffixed with the widget id, e.g. "com.jalsalio.TASKS_APP_WIDGET_TYPE42"
     * for widget 42. onDeleted removes these same three keys, so the names must stay in step.
     * commit() writes synchronously, so the values are stored before finishOk asks for a redraw.
     */
    private void saveSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putInt("com.jalsalio.TASKS_APP_WIDGET_TYPE" + appWidgetId, widgetType)
                .putBoolean("com.jalsalio.TASKS_APP_WIDGET_SHOW_ONLY_TODAY" + appWidgetId, showOnlyToday)
                .putBoolean("com.jalsalio.TASKS_APP_WIDGET_CONFIGURED" + appWidgetId, true).commit();
        // Analytics only; a type other than TYPE_TASK or TYPE_SECTION logs nothing.
        switch (widgetType){
            case TasksAppWidgetProvider.TYPE_TASK:
                TaskWidgetTracker.trackMyTasksConfig(showOnlyToday);
                WidgetEvents.logShowMyTasks();
                break;
            case TasksAppWidgetProvider.TYPE_SECTION:
                TaskWidgetTracker.trackDelegatedConfig(showOnlyToday);
                WidgetEvents.logShowDelegatedTasks();
                break;
        }

    }

    /**
     * A null view yields id -1, which matches no case, so nothing happens.
     */
    @Override
    public void onClick(View v) {
        int id = -1;
        if (v != null) {
            id = v.getId();
        }

        switch (id) {
            case R.id.ok:
                saveSettings();
                finishOk();
                break;
            case R.id.cancel:
                finishCancelled();
                break;
        }
    }

    /**
     * Listeners are wired to the OK and cancel buttons, the type radio group and the today-only
     * checkbox. This activity handles all of them through its three listener methods.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tasks_app_widget_configuration);

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finishCancelled();
        }

        View button = findViewById(R.id.ok);
        button.setOnClickListener(this);
        button = findViewById(R.id.cancel);
        button.setOnClickListener(this);
        // configure group radio button
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.tasks_widget_type_radio_group);
        radioGroup.setOnCheckedChangeListener(this);

        CheckBox checkBoxDueToday = (CheckBox) findViewById(R.id.show_only_today);
        checkBoxDueToday.setOnCheckedChangeListener(this);

    }


}
