/*
 * Read-only display of a text field: setup binds the model's text into a TextView with clickable
 * links, rendering markdown when the model enables it. refreshViews blanks the view for reuse,
 * which matters because bindText leaves the view unchanged when the field has no value.
 */
package com.jalsalio.mvvm.item.field.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;

public class TextOnlyFieldView extends FieldBlockView {

	private TextView textView;
	private TextFieldModel model;
	private TextFormatter formatter;

	public TextOnlyFieldView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextOnlyFieldView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextOnlyFieldView(Context context) {
		super(context);
	}

	@Override
    public void initViews() {
        View contentView = View.inflate(getContext(), R.layout.app_field_text, this);
        textView = (TextView) contentView.findViewById(R.id.text);
        formatter = new TextFormatter();
	}

	@Override
    public void refreshViews() {
		textView.setText("");
	}

	@Override
	protected boolean hasLabelIcon() {
		return false;
	}

	@Override
    protected void setup(FieldViewModel fieldModel) {
		model = (TextFieldModel) fieldModel;
		formatter.bindText(model, textView, true, model.isMarkdownEnabled());
	}
}
