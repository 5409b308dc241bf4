/*
 * Editable view that keeps a TextFieldModel in step with an EditText. setup shows the model's text
 * through TextFormatter, then registers itself as watcher so each edit is extracted, as HTML for
 * large fields, and written back with setText. The clear button is visible only while there is
 * text. refreshViews detaches the watcher before blanking the editor for reuse.
 */
package com.jalsalio.mvvm.item.field.text;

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

public class TextFieldView extends FieldBlockView implements
		android.view.View.OnClickListener, TextWatcher {

	private EditText editText;
	private TextFormatter formatter;
	private TextFieldModel model;
	private ImageView clearButton;

	public TextFieldView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextFieldView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextFieldView(Context context) {
		super(context);
	}

	/**
	 * Large fields get at least two lines and wrap; others stay on one line.
	 */
	private void updateLineMode() {
		if (model.isLargeText()) {
			editText.setMinLines(2);
			editText.setSingleLine(false);
		} else {
			editText.setMinLines(1);
			editText.setSingleLine(true);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		model.setText(formatter.extractText(model, editText));
		clearButton.setVisibility(s.toString().isEmpty() ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void initViews() {
		View view = View.inflate(getContext(), R.layout.app_field_text_add, this);
		editText = (EditText) view.findViewById(R.id.app_field_text_add);
		clearButton = (ImageView) view.findViewById(R.id.clear);
		formatter = new TextFormatter();	}

	@Override
	public void refreshViews() {
		// Removing the watcher first stops setText("") from firing afterTextChanged and clearing
		// the bound model's value.
		editText.removeTextChangedListener(this);
		editText.setText("");
		clearButton.setOnClickListener(null);
	}

	@Override
	protected boolean hasLabelIcon() {
		return true;
	}

	@Override
	public void onClick(View v) {
		// This goes through the watcher, so the model receives empty text and drops its value.
		editText.setText("");
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	protected void setup(FieldViewModel fieldModel) {
		model = (TextFieldModel) fieldModel;
		updateLineMode();
		formatter.bindText(model, editText, false, false);
		// Added only after binding, so loading the model's own text does not mark the model
		// edited.
		editText.addTextChangedListener(this);
		String text = model.getText();
		clearButton.setVisibility((text == null || text.isEmpty()) ? View.INVISIBLE : View.VISIBLE);
		clearButton.setOnClickListener(this);
	}
}
