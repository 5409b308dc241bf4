/*
 * Edit view for a money field: a tappable currency label opens a single-choice dialog, the amount
 * text box writes each change into the MoneyField, and a clear button empties it. setup binds the
 * model and attaches listeners, refreshViews detaches them before the view is reused, and
 * reattachChooser reconnects a currency dialog that was still open.
 */
package com.jalsalio.mvvm.item.field.money;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.dialogs.SingleChoiceDialogFragment;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;

public class MoneyEditView extends FieldBlockView implements View.OnClickListener,
		TextWatcher, SingleChoiceDialogFragment.SelectionListener {

	private FragmentManager fragmentManager;

	private TextView typeChooser;
	private EditText valueField;
	private ImageView clearButton;

	private MoneyField field;

	/**
	 * Only this constructor sets the fragment manager that the currency dialog is shown with and
	 * looked up in.
	 */
	public MoneyEditView(Context context, FragmentManager fragmentManager) {
		super(context);
		this.fragmentManager = fragmentManager;
	}

	public MoneyEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MoneyEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onItemChosen(int index) {
		field.selectCurrency(index);
		typeChooser.setText(field.getCurrencyCode());

	}

	@Override
	public void afterTextChanged(Editable s) {
		String fieldInput = valueField.getText().toString();
		field.setAmount(fieldInput);
		// The clear button shows only while there is text to clear.
		clearButton.setVisibility(s.toString().isEmpty() ? GONE : VISIBLE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void initViews() {
		View rootView = View.inflate(getContext(), R.layout.app_field_money_add,
				this);
		rootView.findViewById(R.id.app_edit_currency).setVisibility(View.GONE);
		rootView.findViewById(R.id.app_edit_money).setVisibility(View.GONE);
		typeChooser = (TextView) rootView.findViewById(R.id.type_chooser);
		valueField = (EditText) rootView.findViewById(R.id.value_field);
		clearButton = (ImageView) rootView.findViewById(R.id.clear);
	}

	@Override
	public void refreshViews() {
		// Listeners come off before the text is cleared, so resetting a reused view does not run
		// afterTextChanged and write an empty amount into the previous field.
		typeChooser.setOnClickListener(null);
		valueField.removeTextChangedListener(this);
		clearButton.setOnClickListener(null);

		typeChooser.setText(null);
		valueField.setText(null);
	}

	@Override
	protected boolean hasLabelIcon() {
		return true;
	}

	@Override
	public void onClick(View v) {
		if (typeChooser.getId() == v.getId()) {
			field.showChooser(fragmentManager, this);
		} else if (clearButton.getId() == v.getId()) {
			// Emptying the box runs afterTextChanged, which passes "" to setAmount and so removes
			// the stored value.
			valueField.setText("");
		}
	}

	@Override
	public void onDismiss() {
		field.setChooserPending(false);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	protected void setup(FieldViewModel data) {
		field = (MoneyField) data;
		// Turns the formatter's grouping off for the amount placed in the edit box.
		field.setFormatterStrict(false);
		
		typeChooser.setText(field.getCurrencyCode());
		typeChooser.setOnClickListener(this);
		
		String text = field.getAmount();
		valueField.setText(text);
		// The text watcher is added after setText, so filling in the stored amount does not call
		// setAmount and mark the field changed.
		valueField.addTextChangedListener(this);
		clearButton.setVisibility(text.isEmpty() ? GONE : VISIBLE);
		clearButton.setOnClickListener(this);
		
		// If a currency dialog was pending, it is pointed at this view so a choice reaches the
		// current instance.
		field.reattachChooser(fragmentManager, this);
	}
}
