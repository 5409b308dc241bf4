/*
 * Keeps a location field's committed value (current) and an in-progress one (pending) on top of
 * the SDK field data. Views fill pending through setPending. commitPending appends pending to the
 * model and makes it current, while clearLocation drops every stored value; both set the flag that
 * isChanged reports. consumePending discards a pending value that reports itself empty.
 * isStructured2 reads the field configuration to choose between single-line and structured address
 * entry.
 */
package com.jalsalio.mvvm.item.field.location;

import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.sdk.domain.field.Field2;
import com.jalsalio.sdk.domain.field.LocationFieldData;

public class LocationField extends FieldViewModel {

    private LocationFieldData model;
    private LocationField2 current;
    private LocationField2 pending;

    // Set once a value has been committed or cleared.
    private boolean dirty;

    public LocationField(LocationFieldData model) {
        super(model);
        this.model = model;
        // Only the first stored value becomes current; with no values, current stays null.
        if (this.model.valuesCount() > 0) {
            this.current = new LocationField2(
                    this.model.getValue(0));
        }
    }

    /**
     * Empties the model's values as well as the displayed current value.
     */
    public void clearLocation() {
        this.current = null;
        this.dirty = true;
        this.model.clearValues();
    }

    /**
     * Requires a non-null pending value, and leaves pending null afterwards.
     */
    public void commitPending() {
        this.dirty = true;

        // A manual entry is stored as its text alone. Otherwise the structured parts, coordinates
        // and map-sync flag are stored, and the formatted text fills the first two arguments.
        if (this.pending.isManual()) {
            this.model.addValue(new LocationFieldData.LocationValue(
            		this.pending.getValue()));
        } else {
        	this.model.addValue(new LocationFieldData.LocationValue(
                this.pending.getFormatted(),
                this.pending.getFormatted(),
                this.pending.getStreetAddress(),
                this.pending.getPostalCode(),
                this.pending.getCity(),
                this.pending.getState(),
                this.pending.getCountry(),
                this.pending.getLat(),
                this.pending.getLng(),
                this.pending.isMapInSync()));
        }

        this.current = this.pending;
        this.pending = null;
    }

    /**
     * Returns true only when a pending value existed, was empty and has now been dropped; a null
     * pending returns false.
     */
    public boolean consumePending() {
        boolean shouldClearPending = this.pending != null
                && this.pending.isEmpty();
        if (shouldClearPending) {
            this.pending = null;
        }
        return shouldClearPending;
    }

    public LocationField2 getCurrent() {
        return this.current;
    }

    public LocationField2 getPending() {
        return this.pending;
    }

    public boolean isStructured2() {
        return this.model.getConfiguration().getSettings()
                .isStructured();
    }

    @Override
    public boolean isChanged() {
        return this.dirty ? true
                : false;
    }

    public void setPending(LocationField2 pending) {
        this.pending = pending;
    }

    @Override
    public int getLayoutId() {
        return FieldTypeIds.TYPE_LOCATION;
    }

    @Override
    protected Field2.FieldSettings getFieldConfiguration() {
        return this.model.getConfiguration();
    }

}
