/*
 * Feeds an array of Setting objects to a list view. Each experiment is shown as a label with a
 * spinner of its variations, and each feature as a checkbox. getView asks getItemViewType for the
 * row kind, inflates a row only when no recycled view is supplied, and then binds the item into it
 * through a view holder kept in the row's tag. Each control is mapped in viewDataMap to the
 * Setting last bound to it. The shared spinner and checkbox listeners use that map to find which
 * setting a user change belongs to, then report it to the registered OnSettingChangedListener.
 * Changes caused by binding itself are kept from reaching that listener.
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

final class SettingsAdapter extends BaseAdapter {

    /**
     * Receives user edits; identifier is the setting's key, and variation is an entry of that
     * experiment's variations array.
     */
    interface OnSettingChangedListener {
        void onExperimentChanged(String identifier, String variation);
        void onFeatureChanged(String identifier, boolean enabled);
    }

    /**
     * Row view types; they must stay within 0 to getViewTypeCount() - 1 for the list's view
     * recycling to work.
     */
    private static final int TYPE_EXPERIMENT = 0;
    private static final int TYPE_FEATURE = 1;

    private final Context context;
    private final LayoutInflater layoutInflater;

    /**
     * Keyed by the control view, not the row, so rebinding a recycled row replaces that control's
     * entry instead of adding one; the map holds at most one entry per inflated control.
     */
    private final HashMap<View, Setting> viewDataMap;
    private final Setting[] data;

    /**
     * Null until setOnSettingChangedListener is called; while null, both listeners drop user
     * changes.
     */
    private OnSettingChangedListener callback;

    private final AdapterView.OnItemSelectedListener spinnerListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> spinner, View option, int itemPosition, long itemId) {
                    if (spinner.getTag() != null) {
                        // special case. we filter the first call of onItemSelected. see
                        // bindExperimentView for details
                        spinner.setTag(null);

                        return;
                    }

                    if (callback != null) {
                        // The cast holds because only bindExperimentView puts entries for
                        // spinners, and itemPosition indexes the same variations array the
                        // spinner's adapter was built from.
                        Experiment experiment = (Experiment) viewDataMap.get(spinner);

                        if (experiment != null) {
                            callback.onExperimentChanged(experiment.key, experiment.variations[itemPosition]);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // do nothing
                }
            };

    private final CompoundButton.OnCheckedChangeListener checkBoxListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton featureView, boolean isChecked) {
                    // setChecked in bindFeatureView runs with this listener detached, so binding a
                    // recycled row reports nothing.
                    if (callback != null) {
                        Feature feature = (Feature) viewDataMap.get(featureView);

                        if (feature != null) {
                            callback.onFeatureChanged(feature.key, isChecked);
                        }
                    }
                }
            };

    /**
     * data may be null, which getCount treats as an empty list.
     */
    SettingsAdapter(Context context, Setting[] data) {
        if (context == null) {
            throw new IllegalArgumentException("Context mustn't be null");
        }

        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.data = data;
        this.viewDataMap = new HashMap<View, Setting>();
    }

    private void bindExperimentView(Experiment data, View view) {
        ExperimentViewHolder holder = (ExperimentViewHolder) view.getTag();

        holder.label.setText(data.key);

        // A new adapter is built on every bind, since a recycled spinner may have shown a
        // different experiment's variations.
        ArrayAdapter<String> spinnerAdapter =
                new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, data.variations);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        int selection = spinnerAdapter.getPosition(data.variation);

        holder.variations.setTag(new Object());
        // we associate a tag unique to this spinner so we can filter out the cheeky first call to
        // onItemSelected
        holder.variations.setAdapter(spinnerAdapter);
        holder.variations.setSelection(selection); // should be called after setAdapter

        viewDataMap.put(holder.variations, data);
    }

    /**
     * Fills a feature row; the listener is detached during setChecked, so binding reports no
     * change.
     */
    private void bindFeatureView(Feature data, View view) {
        FeatureViewHolder holder = (FeatureViewHolder) view.getTag();

        holder.feature.setText(data.key);
        holder.feature.setOnCheckedChangeListener(null);
        holder.feature.setChecked(data.isEnabled);
        holder.feature.setOnCheckedChangeListener(checkBoxListener);

        viewDataMap.put(holder.feature, data);
    }

    @Override
    public int getCount() {
        return data != null ? data.length : 0;
    }

    /**
     * Reuses convertView when given; the list only passes back views of the same view type, so its
     * tag holds an ExperimentViewHolder.
     */
    public View getExperimentView(int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            convertView = newExperimentView(position, container);
        }

        // The cast is valid because getView routes here only for EXPERIMENT items.
        Experiment data = (Experiment) getItem(position);

        bindExperimentView(data, convertView);

        return convertView;
    }

    /**
     * Same pattern as getExperimentView, for rows whose tag holds a FeatureViewHolder.
     */
    public View getFeatureView(int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            convertView = newFeatureView(position, container);
        }

        Feature data = (Feature) getItem(position);

        bindFeatureView(data, convertView);

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions, and any position when data is null, yield null instead of
        // throwing.
        return position >= 0 && position < getCount() ? data[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Setting.Type type;
        Setting data = (Setting) getItem(position);

        if (data != null) {
            type = data.type;
        } else {
            type = Setting.Type.FEATURE; // won't ever happen
        }

        // Maps the enum to the int view types: EXPERIMENT gives 0, while FEATURE or a null item
        // gives 1.
        return type == Setting.Type.EXPERIMENT ? TYPE_EXPERIMENT : TYPE_FEATURE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        // Dispatching on view type ensures each builder only receives a convertView of its own
        // layout.
        int type = getItemViewType(position);

        if (type == TYPE_EXPERIMENT) {
            return getExperimentView(position, convertView, container);
        } else if (type == TYPE_FEATURE) {
            return getFeatureView(position, convertView, container);
        }

        return null; // won't ever happen
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two TYPE_ constants.
        return 2;
    }

    private View newExperimentView(int position, ViewGroup container) {
        // attachToRoot is false because the list attaches the returned row itself.
        View view = layoutInflater.inflate(R.layout.list_item_experiment, container, false);

        ExperimentViewHolder holder = new ExperimentViewHolder(
                (TextView) view.findViewById(R.id.label_title),
                (Spinner) view.findViewById(R.id.control_experiment)
        );

        // Attached once, at inflation; a single listener serves every spinner and finds the row's
        // data through viewDataMap.
        holder.variations.setOnItemSelectedListener(spinnerListener);

        // The holder in the tag lets the bind methods skip findViewById on recycled rows.
        view.setTag(holder);

        return view;
    }

    private View newFeatureView(int position, ViewGroup container) {
        View view = layoutInflater.inflate(R.layout.list_item_feature, container, false);

        FeatureViewHolder holder = new FeatureViewHolder(
                (CheckBox) view.findViewById(R.id.control_feature)
        );

        // Attached here too, although bindFeatureView detaches and reattaches it on every bind.
        holder.feature.setOnCheckedChangeListener(checkBoxListener);

        view.setTag(holder);

        return view;
    }

    /**
     * May be called at any time; both listeners read the field on each change, and null stops
     * reporting.
     */
    void setOnSettingChangedListener(OnSettingChangedListener callback) {
        this.callback = callback;
    }

    /**
     * Caches a row's label and spinner so rebinding needn't look them up again.
     */
    private static final class ExperimentViewHolder {

        private final TextView label;
        private final Spinner variations;

        private ExperimentViewHolder(TextView label, Spinner variations) {
            this.label = label;
            this.variations = variations;
        }

    }

    private static final class FeatureViewHolder {

        private final CheckBox feature;

        private FeatureViewHolder(CheckBox feature) {
            this.feature = feature;
        }

    }

}
