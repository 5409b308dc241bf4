/*
 * Debug screen that lists each experiment and feature flag as an editable row and lets the tester
 * switch the server region. onResume rebuilds the rows through buildRows and loadExperiments and
 * registers a receiver for the experiments-refreshed broadcast; onPause unregisters it and
 * detaches the adapter listener, so the two must stay paired. Row edits come back through the
 * ToolsListener callbacks: an experiment value is written by reflection into a Bundle held in a
 * static field of ExperimentMetricsService, and a feature flag goes to FeatureFlag.setOverride.
 * The staging checkbox writes the region to AppConfig and restyles the action bar.
 */
package com.jalsalio.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.config.AppConfig;

import com.jalsalio.R;
import com.jalsalio.experiment.ExperimentMetricsService;
import com.jalsalio.utils.FeatureFlag;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Debug/test UI showing a dynamic debug control panel.
 * Has tools for testing experiments/feature-flags etc.
 */
public class PodioToolsActivity extends AppCompatActivity
        implements ToolsAdapter.ToolsListener, CompoundButton.OnCheckedChangeListener {

    private CheckBox stagingCheckBox;
    /**
     * Replaced on every loadExperiments; onPause dereferences it, relying on onResume having run
     * first.
     */
    private ToolsAdapter adapter;
    private ListView listView;
    private View emptyView;
    /**
     * Normal action bar background, loaded in onCreate and restored whenever the region is not
     * staging.
     */
    private Drawable actionBarDrawable;

    // Called on UI thread.
    private final BroadcastReceiver experimentsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter built in onResume names only this
            // one.
            if ("com.jalsalio.experiment.intent.EXPERIMENTS_REFRESHED".equals(intent.getAction())) {
                // Rebuilds every row so the spinners show the values the refresh produced.
                refreshList(PodioToolsActivity.this);
                Toast.makeText(
                        PodioToolsActivity.this,
                        "Experiments have been updated by scheduled Podio task.",
                        Toast.LENGTH_LONG
                ).show();
            }
        }
    };

    /**
     * Builds a row for each experiment and each feature flag.
     */
    private ToolRow[] buildRows() {
        // Experiments come first, then feature flags, each in its enum's declaration order; the
        // adapter shows rows in this array order.
        final List<ToolRow> rows = new ArrayList<>();
        for (ExperimentMetricsService.ExperimentGroup g : ExperimentMetricsService.ExperimentGroup.values()) {
            // Read at build time, so each row is a snapshot until the next rebuild.
            final String value = ExperimentMetricsService.getExperimentValue(g.key);
            rows.add(new ExperimentRow(g.key, g.variations, value));
        }
        for (FeatureFlag f : FeatureFlag.values()) {
            rows.add(new FeatureRow(f.getFlag().getKey(), f.isEnabled()));
        }

        return rows.toArray(new ToolRow[0]);
    }

    private void loadExperiments() {
        // A new adapter is made on each call, so rows always reflect the current service values.
        final ToolRow[] rows = buildRows();
        adapter = new ToolsAdapter(this, rows);
        adapter.setListener(this);
        // With zero rows the list is hidden and the empty view shown instead.
        if (adapter.getCount() > 0) {
            listView.setAdapter(adapter);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void applyActionBarStyle() {
        // Without a support action bar there is nothing to style.
        if (getSupportActionBar() == null) {
            return;
        }

        // Staging gets the secondary color; any other region gets the drawable loaded in onCreate.
        if(AppConfig.getRegion() == AppConfig.ServerRegion.STAGING ) {
            getSupportActionBar()
                    .setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_secondary)));
        }else{
            getSupportActionBar().setBackgroundDrawable(actionBarDrawable);
        }
    }

    // UI notifies when staging checkbox is toggled
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking always selects production, not whatever region was set before.
        AppConfig.setRegion(isChecked ? AppConfig.ServerRegion.STAGING : AppConfig.ServerRegion.PRODUCTION);

        applyActionBarStyle();

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_tools);
        // Must be loaded before applyActionBarStyle, which uses it for non-staging regions.
        actionBarDrawable = getResources().getDrawable(R.drawable.actionbar_solid_podio);

        applyActionBarStyle();

        stagingCheckBox = findViewById(R.id.use_staging);
        // Set before the listener is attached, so restoring the box does not call onCheckedChanged
        // and write the region back.
        stagingCheckBox.setChecked(AppConfig.getRegion() == AppConfig.ServerRegion.STAGING);
        stagingCheckBox.setOnCheckedChangeListener(this);

        listView = findViewById(android.R.id.list);
        emptyView = findViewById(android.R.id.empty);
    }

    @Override
    public void onPause() {
        unregisterReceiver(experimentsReceiver);
        // Stops late spinner or checkbox events from reaching this activity while it is paused.
        adapter.setListener(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are rebuilt on each resume so changes made while paused are shown.
        loadExperiments();

        final IntentFilter filter = new IntentFilter("com.jalsalio.experiment.intent.EXPERIMENTS_REFRESHED");
        // From API 33 a receiver flag is required; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(experimentsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(experimentsReceiver, filter);
        }
    }

    // UI notifies when experiment changed
    @Override
    public void onExperimentChanged(final String experiment, final String newValue) {
        // A null or empty key or value is ignored and the stored value stays as it was.
        if (experiment == null || experiment.length() <= 0 || newValue == null || newValue.length() <= 0) {
            return;
        }
        try {
            // Private static field.
            final String fieldName = "experimentValues"; // Experiments key/value bundle in ExperimentMetricsService

            // The static field is read with a null receiver; a missing field, a null value or a
            // non-Bundle value makes a later step throw and lands in the catch.
            final Field field = ExperimentMetricsService.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            final Object o = field.get(null);

            final Class[] signature = new Class[]{String.class, String.class};
            final Method method = Bundle.class.getMethod("putString", signature);
            method.setAccessible(true);

            // Same effect as calling putString(experiment, newValue) on the service's Bundle.
            method.invoke(o, experiment, newValue);
        } catch (Exception e){
            Toast.makeText(this, "Couldn't change '" + experiment + "' to: " + newValue, Toast.LENGTH_LONG).show();
            // Reloading puts the spinner back to the stored value after the failed write.
            loadExperiments();
        }
    }

    // UI notified of feature flag changed
    @Override
    public void onFeatureChanged(String feature, boolean enable) {
        // Keyed by the same string buildRows reads from getFlag().getKey().
        FeatureFlag.setOverride(feature, enable);
    }

    /**
     * Static hook used by the receiver; it reloads the rows of the given activity.
     */
    static void refreshList(PodioToolsActivity activity) {
        activity.loadExperiments();
    }
}
