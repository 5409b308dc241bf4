/*
 * Edits a location field, either through one autocomplete query box or through five structured
 * address boxes, chosen by isStructured2. Typing updates the field's pending value through
 * AddressTextWatcher. Picking a suggestion sets pending and copies it into the inputs. The add
 * button commits pending and the delete button clears the stored location, and updateVisibility
 * then swaps between the saved-item row and the adder. One suggestion adapter backed by a
 * LocationFilter serves every input. setup binds listeners for the active mode, and refreshViews
 * unbinds both modes and clears the inputs, so the view can be reused for another field.
 */
package com.jalsalio.mvvm.item.field.location;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.jalsalio.R;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;

public class LocationFieldView extends FieldBlockView implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnFocusChangeListener {

    /**
     * Watches one input and writes its text into the matching part of the field's pending
     * location, creating pending on the first edit after a commit or clear.
     */
    private static class AddressTextWatcher implements TextWatcher {

        public enum FieldType {
            SINGLE_LINE, ADDRESS, POSTAL_CODE, CITY, STATE, COUNTRY
        }

        /**
         * Fixed per watcher instance; it decides which setter of the pending location
         * afterTextChanged calls.
         */
        private FieldType fieldType;
        private LocationField location;
        private LocationFieldView view;

        public AddressTextWatcher(FieldType fieldType, LocationFieldView view, LocationField location) {
            this.fieldType = fieldType;
            this.location = location;
            this.view = view;
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();

            LocationField2 pending = this.location.getPending();
            if (pending == null) {
                pending = new LocationField2();
                this.location.setPending(pending);
            }

            switch (this.fieldType) {
                case SINGLE_LINE: {
                    pending.setManualValue(text);
                    break;
                }
                case ADDRESS: {
                    pending.setStreetAddress(text);
                    break;
                }
                case POSTAL_CODE: {
                    pending.setPostalCode(text);
                    break;
                }
                case CITY: {
                    pending.setCity(text);
                    break;
                }
                case STATE: {
                    pending.setState(text);
                    break;
                }
                case COUNTRY: {
                    pending.setCountry(text);
                    break;
                }
            }

            // Since the text changed, there's no reason to set the pending
            // location, only to display what we already know.
            view.setPendingLocation(false);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    private ViewSwitcher switcher;
    private LocationField location;
    private LinearLayout itemContainer;
    private TextView itemText;
    private LinearLayout adderContainer;
    private AutoCompleteTextView queryInput;
    private RelativeLayout multiAdderContainer;
    private AutoCompleteTextView addressInput;
    private AutoCompleteTextView postalInput;
    private AutoCompleteTextView cityInput;
    private AutoCompleteTextView stateInput;
    private AutoCompleteTextView countryInput;
    private LocationSuggestionAdapter suggestionAdapter;
    private LocationFilter suggestionFilter;
    private AddressTextWatcher singleLineWatcher;
    private AddressTextWatcher addressWatcher;
    private AddressTextWatcher postalWatcher;
    private AddressTextWatcher cityWatcher;
    private AddressTextWatcher stateWatcher;
    private AddressTextWatcher countryWatcher;
    private TextView addButton;
    private ImageView deleteButton;
    private ImageView addMultiButton;

    public LocationFieldView(Context context) {
        super(context);
    }

    public LocationFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocationFieldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Re-adds the same watcher instances, so bindMultiFields must have created them first.
     * setPendingLocation removes them before its setText calls and re-adds them afterwards; this
     * avoids duplicate registration.
     */
    private void addAddressWatchers() {
        this.addressInput.addTextChangedListener(addressWatcher);
        this.postalInput.addTextChangedListener(postalWatcher);
        this.cityInput.addTextChangedListener(cityWatcher);
        this.stateInput.addTextChangedListener(stateWatcher);
        this.countryInput.addTextChangedListener(countryWatcher);
    }

    /**
     * Must only run after bindSingleLine has created the watcher, since the field is reused on
     * later calls.
     */
    private void addSingleLineWatcher() {
        this.queryInput.addTextChangedListener(singleLineWatcher);
    }

    /**
     * Each of the five inputs gets its own watcher but shares one adapter and item-click handler,
     * so a pick in any box sets the whole pending location.
     */
    private void bindMultiFields() {
        this.addressWatcher = new AddressTextWatcher(AddressTextWatcher.FieldType.ADDRESS, this, location);
        this.addressInput.setAdapter(suggestionAdapter);
        this.addressInput.setOnItemClickListener(this);
        this.postalWatcher = new AddressTextWatcher(AddressTextWatcher.FieldType.POSTAL_CODE, this, location);
        this.postalInput.setAdapter(suggestionAdapter);
        this.postalInput.setOnItemClickListener(this);
        this.cityWatcher = new AddressTextWatcher(AddressTextWatcher.FieldType.CITY, this, location);
        this.cityInput.setAdapter(suggestionAdapter);
        this.cityInput.setOnItemClickListener(this);
        this.stateWatcher = new AddressTextWatcher(AddressTextWatcher.FieldType.STATE, this, location);
        this.stateInput.setAdapter(suggestionAdapter);
        this.stateInput.setOnItemClickListener(this);
        this.countryWatcher = new AddressTextWatcher(AddressTextWatcher.FieldType.COUNTRY, this, location);
        this.countryInput.setAdapter(suggestionAdapter);
        this.countryInput.setOnItemClickListener(this);

        addAddressWatchers();

        addMultiButton.setOnClickListener(this);
    }

    /**
     * The focus listener set here drives the add button's enabled state for the single-line mode.
     */
    private void bindSingleLine() {
        this.singleLineWatcher = new AddressTextWatcher(AddressTextWatcher.FieldType.SINGLE_LINE, this, location);
        addSingleLineWatcher();

        addButton.setOnClickListener(this);

        queryInput.setAdapter(suggestionAdapter);
        queryInput.setOnItemClickListener(this);
        queryInput.setOnFocusChangeListener(this);
    }

    /**
     * setText fires whatever watchers are attached. After a commit they can create a fresh pending
     * value and call setPendingLocation; in unbindAddressListeners the watchers are removed first,
     * so clearing there leaves pending alone.
     */
    private void clearAddressInputs() {
        addressInput.setText("");
        postalInput.setText("");
        cityInput.setText("");
        stateInput.setText("");
        countryInput.setText("");
    }

    /**
     * Like clearAddressInputs, this fires the single-line watcher if it is still attached.
     */
    private void clearSingleLineInput() {
        queryInput.setText("");
    }

    @Override
    protected boolean hasLabelIcon() {
        return true;
    }

    @Override
    public void initViews() {
        View v = View.inflate(getContext(), R.layout.app_field_location_add, this);
        // The adding container is hidden at inflation time.
        v.findViewById(R.id.location_adding_container).setVisibility(GONE);

        this.switcher = (ViewSwitcher) v.findViewById(R.id.location_adding_container_switcher);

        // One filter and adapter pair serves every input of this view.
        this.suggestionFilter = new LocationFilter();
        this.suggestionAdapter = new LocationSuggestionAdapter(getContext(), suggestionFilter);

        // Single pre-existing place
        this.itemContainer = (LinearLayout) v.findViewById(R.id.set_location_item_container);
        this.itemText = (TextView) v.findViewById(R.id.set_location_text);
        this.deleteButton = (ImageView) v.findViewById(R.id.delete);
        this.deleteButton.setOnClickListener(this);

        // Visual container with the text input & add button
        this.adderContainer = (LinearLayout) v.findViewById(R.id.location_adder_container);
        this.queryInput = (AutoCompleteTextView) v.findViewById(R.id.location_query);
        this.addButton = (TextView) v.findViewById(R.id.add_location);

        this.multiAdderContainer = (RelativeLayout) v.findViewById(R.id.location_adder_container_multi);
        this.addressInput = (AutoCompleteTextView) v.findViewById(R.id.address_query);
        this.postalInput = (AutoCompleteTextView) v.findViewById(R.id.postal_code_query);
        this.cityInput = (AutoCompleteTextView) v.findViewById(R.id.city_query);
        this.stateInput = (AutoCompleteTextView) v.findViewById(R.id.state_query);
        this.countryInput = (AutoCompleteTextView) v.findViewById(R.id.country_query);
        this.addMultiButton = (ImageView) v.findViewById(R.id.add_location_multi);

    }

    @Override
    public void onClick(View v) {
        // Both add buttons share this path; pending must be non-null here, as commitPending
        // dereferences it.
        if (v.getId() == R.id.add_location || v.getId() == R.id.add_location_multi) {
            this.location.commitPending();
            updateVisibility();

            // Disabled after a commit; setPendingLocation enables it again once a new pending
            // value exists.
            this.addMultiButton.setEnabled(false);

            // Inputs are cleared only after the commit, so their watchers see the
            // already-committed state.
            if (this.location.isStructured2()) {
                clearAddressInputs();
            } else {
                clearSingleLineInput();
            }
        }  else if (v.getId() == R.id.delete) {
            // Clears the model's values and current; updateVisibility then shows the adder again.
            this.location.clearLocation();
            updateVisibility();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The add button is usable only while the query box has focus.
        this.addButton.setEnabled(hasFocus);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LocationField2 item = this.suggestionAdapter.getItem(position);
        this.location.setPending(item);
        setPendingLocation(true);
    }

    /**
     * The null checks let this run before bindMultiFields has created the watchers, as happens on
     * a first refreshViews.
     */
    private void removeAddressWatchers() {
        if (this.addressWatcher != null) {
            this.addressInput.removeTextChangedListener(this.addressWatcher);
        }
        if (this.postalWatcher != null) {
            this.postalInput.removeTextChangedListener(this.postalWatcher);
        }
        if (this.cityWatcher != null) {
            this.cityInput.removeTextChangedListener(this.cityWatcher);
        }
        if (this.stateWatcher != null) {
            this.stateInput.removeTextChangedListener(this.stateWatcher);
        }
        if (this.countryWatcher != null) {
            this.countryInput.removeTextChangedListener(this.countryWatcher);
        }
    }

    /**
     * Same null guard as removeAddressWatchers, for a view whose single-line mode was never bound.
     */
    private void removeSingleLineWatcher() {
        if (this.singleLineWatcher != null) {
            this.queryInput.removeTextChangedListener(this.singleLineWatcher);
        }
    }

    /**
     * Unbinds both modes whatever was bound, then hides the saved-item row, so the next setup
     * starts from a blank view.
     */
    @Override
    public void refreshViews() {
        unbindSingleLine();
        unbindAddressListeners();

        this.itemContainer.setVisibility(GONE);
        this.itemText.setText("");
    }

    @Override
    protected void setup(FieldViewModel field) {
        this.location = (LocationField) field;
        if (this.location.isStructured2()) {
            this.switcher.setDisplayedChild(1);
            bindMultiFields();
        } else {
            this.switcher.setDisplayedChild(0);
            bindSingleLine();
        }

        updateVisibility();
        setPendingLocation(true);
    }

    /**
     * showInInputs is false when a watcher calls in, so the box being typed in isn't rewritten. It
     * is true after a suggestion pick or a setup.
     */
    private void setPendingLocation(boolean showInInputs) {
        // A pending value that reports empty is discarded first, so the branch below turns the add
        // controls off for it.
        this.location.consumePending();

        LocationField2 pending = this.location.getPending();
        if (pending != null) {
            if (this.location.isStructured2()) {
                if (showInInputs) {
                    // Watchers are detached around the writes; otherwise each setText would feed
                    // back into pending and call this method again.
                    removeAddressWatchers();
                    this.addressInput.setText(pending.getStreetAddress());
                    this.postalInput.setText(pending.getPostalCode());
                    this.cityInput.setText(pending.getCity());
                    this.stateInput.setText(pending.getState());
                    this.countryInput.setText(pending.getCountry());
                    addAddressWatchers();
                }
                // In structured mode the add control is enabled or disabled; single-line mode
                // shows or hides its button instead.
                this.addMultiButton.setEnabled(true);
            } else {
                this.addButton.setVisibility(VISIBLE);
                if (showInInputs) {
                    removeSingleLineWatcher();
                    this.queryInput.setText(pending.getFormatted());
                    addSingleLineWatcher();
                }
            }
        } else {
            if (this.location.isStructured2()) {
                this.addMultiButton.setEnabled(false);
            } else {
                this.addButton.setVisibility(GONE);
            }
        }
    }

    private void unbindAddressListeners() {
        removeAddressWatchers();
        this.addressInput.setOnItemClickListener(null);
        this.postalInput.setOnItemClickListener(null);
        this.cityInput.setOnItemClickListener(null);
        this.stateInput.setOnItemClickListener(null);
        this.countryInput.setOnItemClickListener(null);
        this.addMultiButton.setOnClickListener(null);
        clearAddressInputs();
    }

    private void unbindSingleLine() {
        removeSingleLineWatcher();
        this.addButton.setOnClickListener(null);
        this.queryInput.setOnItemClickListener(null);
        this.queryInput.setOnFocusChangeListener(null);
        clearSingleLineInput();
    }

    /**
     * When a current value exists, its formatted text goes into the saved row and that mode's
     * adder is hidden; otherwise the reverse. Only the adder matching the mode is touched.
     */
    private void updateVisibility() {
        LocationField2 current = this.location.getCurrent();
        if (this.location.isStructured2()) {
            if (current != null) {
                this.itemText.setText(current.getFormatted());
                this.itemContainer.setVisibility(VISIBLE);
                this.multiAdderContainer.setVisibility(GONE);
            } else {
                this.itemContainer.setVisibility(GONE);
                this.multiAdderContainer.setVisibility(VISIBLE);
            }
        } else {
            if (current != null) {
                this.itemText.setText(current.getFormatted());
                this.itemContainer.setVisibility(VISIBLE);
                this.adderContainer.setVisibility(GONE);
            } else {
                this.itemContainer.setVisibility(GONE);
                this.adderContainer.setVisibility(VISIBLE);
            }
        }
    }
}
