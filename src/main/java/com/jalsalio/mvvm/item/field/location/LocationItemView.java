/*
 * Shows a location field's current value read-only. setup fills in the formatted text, and makes
 * the row clickable only when the place has coordinates; a click starts the activity from
 * openInMap. With no current value the row is hidden and its click listener removed. refreshViews
 * hides the row, clears its text and drops the listener before the view is reused.
 */
package com.jalsalio.mvvm.item.field.location;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;

public class LocationItemView extends FieldBlockView implements View.OnClickListener {

    private LinearLayout container;
    private TextView text;
    private LocationField location;

    public LocationItemView(Context context) {
        super(context);
    }

    public LocationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocationItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean hasLabelIcon() {
        return false;
    }

    @Override
    public void initViews() {
        View v = View.inflate(getContext(), R.layout.app_field_item_location, this);
        this.container = (LinearLayout) v.findViewById(R.id.set_location_item_container);
        this.text = (TextView) v.findViewById(R.id.set_location_text);
    }

    @Override
    public void onClick(View v) {
        // Runs only after setup registered this listener, which needs a current value with
        // coordinates, so getCurrent is non-null for a click that setup enabled.
        getContext().startActivity(
                this.location.getCurrent().openInMap(getContext()));
    }

    @Override
    public void refreshViews() {
        this.container.setOnClickListener(null);
        this.container.setVisibility(GONE);
        this.text.setText("");
    }

    @Override
    protected void setup(FieldViewModel field) {
        this.location = (LocationField) field;
        LocationField2 current = this.location.getCurrent();
        if (current != null) {
            this.text.setText(current.getFormatted());
            // Only places with coordinates can be opened in a map; others are still shown, but as
            // a disabled row.
            if (current.hasCoordinates()) {
                this.container.setEnabled(true);
                this.container.setOnClickListener(this);
            } else {
                this.container.setEnabled(false);
            }
            this.container.setVisibility(VISIBLE);
        } else {
            this.container.setOnClickListener(null);
            this.container.setVisibility(GONE);
        }
    }

}
