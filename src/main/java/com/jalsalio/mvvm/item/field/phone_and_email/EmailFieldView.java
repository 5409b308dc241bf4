/*
 * Edits a phone or email field inline, with a list of removable rows, a type chooser, a value box
 * and an add control. Typed text is copied into the field's note. Tapping add turns the note and
 * the selected type into a new item, adds it to the adapter and clears the box. setup wires the
 * listeners and refreshViews removes them, so the view can be rebound to another field.
 */
package com.jalsalio.mvvm.item.field.phone_and_email;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.dialogs.SingleChoiceDialogFragment;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.widget.ScrollViewableListView;

import java.util.List;

public class EmailFieldView extends FieldBlockView implements TextWatcher, View.OnClickListener,
		SingleChoiceDialogFragment.SelectionListener, View.OnFocusChangeListener {

	private ScrollViewableListView list;
	private TextView typeChooser;
	private EditText valueField;
	private EditText addButton;

	private PhoneEmailField field;

	private AddEmailAdapter adapter;

	private FragmentManager fragmentManager;

	/**
	 * This is the only constructor that sets fragmentManager, which the type dialog needs.
	 */
	public EmailFieldView(Context context, FragmentManager fragmentManager) {
		super(context);
		this.fragmentManager = fragmentManager;
	}

	public EmailFieldView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmailFieldView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void openTypeDialog() {
		field.showTypeDialog(fragmentManager, this);
	}

	/**
	 * Runs after each edit through afterTextChanged, so visibility tracks the note: an empty note
	 * hides the control and a note of "a" shows it.
	 */
	private void updateAddButton() {
		if (field.getNote().isEmpty()) {
			addButton.setVisibility(View.GONE);
		} else {
			addButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		String value = valueField.getText().toString();
		field.setNote(value);
		updateAddButton();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void initViews() {
		View view = View.inflate(getContext(), R.layout.app_field_phone_email_add, this);
		list = (ScrollViewableListView) view.findViewById(R.id.rows);
		typeChooser = (TextView) view.findViewById(R.id.type_chooser);
		valueField = (EditText) view.findViewById(R.id.value_field);
		addButton = (EditText) view.findViewById(R.id.add_button);
	}

	@Override
	public void refreshViews() {
		list.setAdapter(null);
		typeChooser.setText(null);
		typeChooser.setOnClickListener(null);
		addButton.setOnClickListener(null);
		addButton.setEnabled(false);
		// The watcher is removed before clearing the text. Otherwise setText(null) would reach
		// setNote and overwrite the field's note.
		valueField.removeTextChangedListener(this);
		valueField.setText(null);
		valueField.setHint(null);
	}

	@Override
	protected boolean hasLabelIcon() {
		return true;
	}

	@Override
	public void onClick(View v) {
		if (typeChooser.getId() == v.getId()) {
			openTypeDialog();
		} else if (addButton.getId() == v.getId()) {
			// createItem reads the note, so the box is cleared only afterwards. Clearing it then
			// fires afterTextChanged, which empties the note and hides the add control.
			adapter.addItem(field.createItem());
			valueField.setText("");
		}
	}

	@Override
	public void onDismiss() {
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Enabled state follows the value box's focus, and refreshViews resets it to disabled.
		if (hasFocus) {
			addButton.setEnabled(true);
		} else {
			addButton.setEnabled(false);
		}
	}

	@Override
	public void onItemChosen(int position) {
		field.selectType(position);
		// The position indexes both the type names and the subclass's type map, so it also sets
		// the type that createItem uses.
		typeChooser.setText(field.getTypeNames()[position]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	protected void setup(FieldViewModel fieldValues) {
		field = (PhoneEmailField) fieldValues;
		setupAdapter(field);
		// The note is restored before the watcher is attached, so this setText does not call
		// setNote.
		typeChooser.setText(field.getTypeNames()[field.getSelectedType()]);
		valueField.setText(field.getNote());
		valueField.setHint(field.getHintResource());
		// A negative length, as EmailField returns, adds no filter. PhoneField's 50 limits input
		// to 50 characters.
		if (field.getMaxLength() >= 0) {
			valueField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(field.getMaxLength()) });
		}
		typeChooser.setOnClickListener(this);
		addButton.setOnClickListener(this);
		valueField.addTextChangedListener(this);
		valueField.setOnFocusChangeListener(this);

		// Runs last, after the listeners exist, so a type dialog still showing after recreation
		// reports to this view.
		field.restoreTypeDialog(fragmentManager, this);
	}

	public void setupAdapter(PhoneEmailField field) {
		final List<ContactItem> rows = field.getItems();

		// The adapter holds a copy of the rows, and its removals reach the field through
		// removeItem.
		adapter = new AddEmailAdapter(getContext(), field, rows);
		list.setAdapter(adapter);
	}

}
