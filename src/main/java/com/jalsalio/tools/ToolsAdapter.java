/*
 * Adapter for the debug list that turns each ToolRow into either a label-and-spinner view for an
 * experiment or a checkbox view for a feature flag, reusing recycled views through view holders.
 * Because views are recycled, viewRows maps each spinner or checkbox to the row it currently
 * shows, and the two shared listeners look the row up there to report user edits through
 * ToolsListener. Changes caused by binding are not reported: a spinner is tagged before
 * setSelection, and a checkbox is unmapped while setChecked runs. With no listener set, edits are
 * dropped.
 */
package com.jalsalio.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalsalio.R;

import java.util.HashMap;

final class ToolsAdapter extends BaseAdapter {

    /**
     * Values 0 and 1 keep view types within 0 to getViewTypeCount() minus 1, the range BaseAdapter
     * expects.
     */
    private static final int VIEW_TYPE_EXPERIMENT = 0;
    private static final int VIEW_TYPE_FEATURE = 1;

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * May be null; getCount then reports zero rows.
     */
    private final ToolRow[] rows;

    /**
     * Keyed by the spinner or checkbox itself; a recycled control rebound to another row
     * overwrites its entry instead of adding one.
     */
    private final HashMap<View, ToolRow> viewRows;

    /**
     * Set after construction and cleared by the activity's onPause; both callbacks check it for
     * null.
     */
    private ToolsListener listener;

    ToolsAdapter(final Context context, ToolRow[] rows) {
        // Rejected early because the inflater and every spinner adapter need a context.
        if (context == null) {
            throw new IllegalArgumentException("Context mustn't be null");
        }
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.rows = rows;
        viewRows = new HashMap<>();
    }

    // UI has updated the value of a feature flag or experiment
    interface ToolsListener {

        void onExperimentChanged(String id, String value);

        void onFeatureChanged(String toString, boolean checked);
    }

    /**
     * Reports the experiment value picked in a row's spinner. The selection made while binding the row is
     * marked by the spinner's tag and is not reported.
     */
    private final AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
            if (parent.getTag() != null) { // skips the selection set while binding
                // Clearing the tag means only the first callback after binding is skipped; later
                // picks are reported.
                parent.setTag(null);
            } else if (listener != null) {
                final ExperimentRow selectedRow = (ExperimentRow) viewRows.get(parent);
                if (selectedRow != null) {
                    // position indexes row.values directly because the spinner adapter was built
                    // from that same array.
                    listener.onExperimentChanged(selectedRow.experimentKey, selectedRow.values[position]);
                }
            }
        }

        @Override
        public void onNothingSelected(final AdapterView<?> parent) {
        }
    };

    private final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            if (listener != null) {
                // Binding unmaps the checkbox before calling setChecked, so a change made while
                // binding finds no row and is not reported.
                final FeatureRow selectedRow = (FeatureRow) viewRows.get(buttonView);
                if (selectedRow != null) {
                    listener.onFeatureChanged(selectedRow.featureKey, isChecked);
                }
            }
        }
    };

    @Override
    public int getCount() {
        return rows != null ? rows.length : 0;
    }

    @Override
    public Object getItem(final int position) {
        // Out-of-range positions give null instead of throwing.
        return (position >= 0 && position < getCount()) ? rows[position] : null;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public int getItemViewType(final int position) {
        final ToolRow row = (ToolRow) getItem(position);
        // A null row falls back to the feature type; for example position 5 with 3 rows yields
        // VIEW_TYPE_FEATURE.
        return (row != null ? row.type : ToolRow.RowType.FEATURE) == ToolRow.RowType.EXPERIMENT
                ? VIEW_TYPE_EXPERIMENT : VIEW_TYPE_FEATURE;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // getItemViewType returns only these two values, so the trailing null is never reached.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_EXPERIMENT:
                return experimentView(position, convertView, parent);
            case VIEW_TYPE_FEATURE:
                return featureView(position, convertView, parent);
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    void setListener(ToolsListener listener) {
        this.listener = listener;
    }

    private void bindExperimentRow(ExperimentRow row, View convertView) {
        // The holder stored by createExperimentView; ListView recycles views per view type, so a
        // recycled view here is an experiment view.
        final ExperimentViewHolder holder = (ExperimentViewHolder) convertView.getTag();

        ExperimentViewHolder.getLabel(holder).setText(row.experimentKey);

        // A new spinner adapter is built on each bind because every experiment has its own value
        // list.
        final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(
                context,
                android.R.layout.simple_spinner_item,
                row.values
        );
        spinnerAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item
        );
        // getPosition returns -1 when currentValue is not among the values.
        final int idx = spinnerAdapter.getPosition(row.currentValue);
        // The tag must be in place before setSelection so the selection event raised by binding is
        // recognised and skipped.
        ExperimentViewHolder.getSpinner(holder).setTag(new Object());
        ExperimentViewHolder.getSpinner(holder).setAdapter(spinnerAdapter);
        ExperimentViewHolder.getSpinner(holder).setSelection(idx);
        // Mapped after the selection; for spinners the tag, not the map, guards the binding event.
        viewRows.put(ExperimentViewHolder.getSpinner(holder), row);
    }

    private View createExperimentView(int position, ViewGroup parent) {
        final View view = inflater.inflate(R.layout.list_item_experiment, parent, false);

        final TextView label = view.findViewById(R.id.label_title);
        final Spinner spinner = view.findViewById(R.id.control_experiment);
        final ExperimentViewHolder holder = new ExperimentViewHolder(label, spinner);

        // One shared listener serves every spinner and tells them apart through viewRows.
        ExperimentViewHolder.getSpinner(holder).setOnItemSelectedListener(spinnerListener);

        view.setTag(holder);
        return view;
    }

    private View createFeatureView(int position, ViewGroup parent) {
        final View view = inflater.inflate(R.layout.list_item_feature, parent, false);

        final CheckBox checkBox = view.findViewById(R.id.control_feature);
        final FeatureViewHolder holder = new FeatureViewHolder(checkBox);

        // One shared listener serves every checkbox, found again through viewRows.
        FeatureViewHolder.getCheckBox(holder).setOnCheckedChangeListener(checkListener);

        view.setTag(holder);
        return view;
    }

    public View experimentView(final int position,
                               final View convertView,
                               final ViewGroup parent) {

        View rowView = convertView;
        // No recycled view is available, so a new one is inflated with its holder.
        if (rowView == null) {
            rowView = createExperimentView(position, parent);
        }
        // The cast holds because getItemViewType chose the experiment view for this position.
        bindExperimentRow((ExperimentRow) getItem(position), rowView);
        return rowView;
    }


    private void bindFeatureRow(FeatureRow row, View convertView) {
        final FeatureViewHolder holder = (FeatureViewHolder) convertView.getTag();

        FeatureViewHolder.getCheckBox(holder).setText(row.featureKey);
        // The checkbox is unmapped while setChecked runs. The new row is
        // mapped only after that.
        viewRows.remove(FeatureViewHolder.getCheckBox(holder));
        FeatureViewHolder.getCheckBox(holder).setChecked(row.enabled);
        // From here on, user toggles of this box report this row's feature key.
        viewRows.put(FeatureViewHolder.getCheckBox(holder), row);
    }

    public View featureView(final int position,
                            final View convertView,
                            final ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = createFeatureView(position, parent);
        }
        bindFeatureRow((FeatureRow) getItem(position), rowView);
        return rowView;
    }

    /**
     * Caches the child views found at inflation so rebinding avoids findViewById; fields are read
     * through the static getters.
     */
    private static final class ExperimentViewHolder {

        private final TextView label;
        private final Spinner spinner;

        private ExperimentViewHolder(final TextView label, final Spinner spinner) {
            this.label = label;
            this.spinner = spinner;
        }

        static TextView getLabel(ExperimentViewHolder holder) {
            return holder.label;
        }

        static Spinner getSpinner(ExperimentViewHolder holder) {
            return holder.spinner;
        }
    }

    private static final class FeatureViewHolder {

        private final CheckBox checkBox;

        private FeatureViewHolder(final CheckBox checkBox) {
            this.checkBox = checkBox;
        }

        static CheckBox getCheckBox(FeatureViewHolder holder) {
            return holder.checkBox;
        }
    }
}
