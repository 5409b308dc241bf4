/*
 * Edit-mode block for an image field: it binds a FilesAdderView to the model's FilesAdder and
 * starts a file pick when the add button or its container is tapped. The view also registers
 * itself as the adder's item-count listener, so the hint text shows only while no file is
 * attached. initViews must run before setup, which uses the adder view that initViews looks up.
 */
package com.jalsalio.mvvm.item.field.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.mvvm.ActivityHost;
import com.jalsalio.mvvm.files.FilesAdderView;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;

public class ImageFieldAdderView extends FieldBlockView implements FilesAdderView.ItemCountListener,
		View.OnClickListener {

	private ActivityHost host;
	private ImageFieldModel model;
	private FilesAdderView filesAdderView;
	private TextView addFileHint;
	private LinearLayout adderContainer;
	private LinearLayout addFileButton;

	/**
	 * Only this constructor keeps the host that setup passes to the adder view.
	 */
	public ImageFieldAdderView(Context context, ActivityHost host) {
		super(context);
		this.host = host;
	}

	public ImageFieldAdderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageFieldAdderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onCountChanged(int count) {
		// For example, a count of 2 hides the hint and a count of 0 shows it again.
		if (count > 0) {
			addFileHint.setVisibility(View.GONE);
		} else {
			addFileHint.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initViews() {
		View view = View.inflate(getContext(), R.layout.app_field_image_add, this);
		adderContainer = (LinearLayout) view.findViewById(R.id.image_field_adder_container);
		addFileHint = (TextView) view.findViewById(R.id.add_file_hint);
		filesAdderView = (FilesAdderView) view.findViewById(R.id.file_adder_view);
		addFileButton = (LinearLayout) view.findViewById(R.id.add_file);

		adderContainer.setOnClickListener(this);
		addFileButton.setOnClickListener(this);
	}

	@Override
	public void refreshViews() {
		filesAdderView.refresh();
	}

	@Override
	protected boolean hasLabelIcon() {
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.add_file || v.getId() == R.id.image_field_adder_container) {
			// Both the button and the surrounding container start a file pick; no other click is
			// handled.
			filesAdderView.pickFile();
		}
	}

	@Override
	protected void setup(FieldViewModel model) {
		this.model = (ImageFieldModel) model;
		// Passing this as the third argument routes count changes to onCountChanged above.
		filesAdderView.bind(this.model.getFilesAdder(), host, this);
	}
}
