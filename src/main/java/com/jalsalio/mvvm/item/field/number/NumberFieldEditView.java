/*
 * Editable view for a number field. setup binds a NumberField, turns its grouping off and fills
 * the input with the formatted value. Only after that does it attach the text watcher and the
 * clear button listener. Each edit then flows to updateValue and toggles the clear button. Tapping
 * the clear button empties the input, which goes through the same watcher path.
 */
package com.jalsalio.mvvm.item.field.number;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalsalio.R;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;

public class NumberFieldEditView
	extends FieldBlockView
	implements View.OnClickListener, TextWatcher
{

	private EditText	numberInput;
	private ImageView	clearButton;

	private NumberField	field;


	public NumberFieldEditView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public NumberFieldEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NumberFieldEditView(Context context) {
		super(context);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit, including one from the clear button, reaches the field; empty text clears
		// its values.
		field.updateValue(numberInput.getText().toString());
		int buttonVisibility = s.toString().isEmpty() ? GONE : VISIBLE;
		clearButton.setVisibility(buttonVisibility);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	protected boolean hasLabelIcon() {
		return true;
	}

	@Override
	public void initViews() {
		View v = View.inflate(getContext(), R.layout.app_field_number_add, this);
		v.findViewById(R.id.app_field_number).setVisibility(View.GONE);
		numberInput = (EditText) v.findViewById(R.id.number_add);
		clearButton = (ImageView) v.findViewById(R.id.clear);
	}
	
	@Override
	public void refreshViews() {
		// Listeners are detached before the input is blanked, so a reused view does not write an
		// empty value into the previously bound field.
		numberInput.removeTextChangedListener(this);
		clearButton.setOnClickListener(null);
		numberInput.setText("");
	}

	@Override
	public void onClick(View v) {
		numberInput.setText("");
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	protected void setup(FieldViewModel vm) {
		field = (NumberField) vm;
		// Without grouping, the text shown uses English symbols and no separators, such as
		// "1234.50", which the formatter's parse reads back unchanged.
		field.setGroupingEnabled(false);
		
		String value = field.getDisplayValue();
		clearButton.setVisibility(value.isEmpty() ? View.GONE : View.VISIBLE);
		// The text is set before the watcher is attached, so loading the stored value does not
		// mark the field changed.
		numberInput.setText(value);
		numberInput.addTextChangedListener(this);
		clearButton.setOnClickListener(this);
	}
}
