/*
 * Edit-mode block for a link field: every change to the input text is copied to the model's
 * pending URL, and the add and clear buttons show only while that URL is not empty. Tapping add
 * creates an embed from the pending URL and hands it to the DeletableEmbedListAdapter that setup
 * builds. refreshViews undoes the wiring that setup made.
 */
package com.jalsalio.mvvm.item.field.link;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalsalio.R;
import com.jalsalio.mvvm.embedviewer.EmbedViewModel;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.widget.ScrollViewableListView;

import java.util.List;

public class LinkFieldAdderView extends FieldBlockView implements TextWatcher, View.OnClickListener {

	private LinkFieldModel model;
	private ScrollViewableListView embedsList;
	private EditText valueInput;
	private EditText addButton;
	private ImageView clearButton;
	private DeletableEmbedListAdapter adapter;

	public LinkFieldAdderView(Context context) {
		super(context);
	}

	public LinkFieldAdderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinkFieldAdderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void updateAddButton() {
		// An empty pending URL, as after clear or add, hides the add button.
		if (model.getPendingUrl().isEmpty()) {
			addButton.setVisibility(View.GONE);

		} else {
			addButton.setVisibility(View.VISIBLE);
		}
	}

	private void updateClearButton() {
		if (model.getPendingUrl().isEmpty()) {
			clearButton.setVisibility(View.GONE);

		} else {
			clearButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		model.setPendingUrl(valueInput.getText().toString());
		updateAddButton();
		updateClearButton();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void initViews() {
		View view = View.inflate(getContext(), R.layout.app_field_link_add, this);
		view.findViewById(R.id.app_edit_link).setVisibility(View.GONE);

		embedsList = (ScrollViewableListView) view.findViewById(R.id.rows);
		valueInput = (EditText) view.findViewById(R.id.value_field);
		addButton = (EditText) view.findViewById(R.id.add_button);
		clearButton = (ImageView) view.findViewById(R.id.clear);
	}

	@Override
	public void refreshViews() {
		embedsList.setAdapter(null);
		addButton.setOnClickListener(null);
		addButton.setVisibility(View.GONE);

		// The text watcher is removed before the text is cleared, so clearing does not overwrite
		// the model's pending URL with an empty string.
		valueInput.removeTextChangedListener(this);
		valueInput.setText(null);
		clearButton.setOnClickListener(null);
	}

	@Override
	protected boolean hasLabelIcon() {
		return true;
	}

	@Override
	public void onClick(View v) {
		if (clearButton.getId() == v.getId()) {
			valueInput.setText("");

		} else if (addButton.getId() == v.getId()) {
			// The embed is created before the input is cleared because addEmptyEmbed reads the
			// pending URL. Clearing then fires afterTextChanged, which empties that URL and hides
			// both buttons.
			adapter.addEmbed(model.addEmptyEmbed());
			valueInput.setText("");
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	protected void setup(FieldViewModel model) {
		this.model = (LinkFieldModel) model;
		List<EmbedViewModel> embeds = this.model.getEmbedsCopy();

		adapter = new DeletableEmbedListAdapter(getContext(), this.model, embeds);
		embedsList.setAdapter(adapter);

		addButton.setOnClickListener(this);
		// The watcher is added before setText, so restoring the pending URL runs afterTextChanged
		// and sets the buttons' visibility to match it.
		valueInput.addTextChangedListener(this);
		valueInput.setText(this.model.getPendingUrl());
		clearButton.setOnClickListener(this);
	}
}
