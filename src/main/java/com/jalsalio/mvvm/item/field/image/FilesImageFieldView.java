/*
 * Shows an image field's files in a FilesView that setup wires to the field model's FilesAdder,
 * together with the fragment manager and files listener passed to the first constructor. initViews
 * must run before setup or refreshViews, because both use the FilesView that initViews looks up.
 */
package com.jalsalio.mvvm.item.field.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.jalsalio.R;
import com.jalsalio.mvvm.files.FilesListener;
import com.jalsalio.mvvm.files.FilesView;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;

public class FilesImageFieldView extends FieldBlockView {

	private FragmentManager fragmentManager;
	private FilesListener filesListener;
	private ImageFieldModel model;
	private FilesView filesView;

	/**
	 * Only this constructor stores the fragment manager and listener that setup later hands to
	 * FilesView.
	 */
	public FilesImageFieldView(Context context, FragmentManager fragmentManager, FilesListener listener) {
		super(context);
		this.fragmentManager = fragmentManager;
		this.filesListener = listener;
	}

	public FilesImageFieldView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilesImageFieldView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initViews() {
		View view = View.inflate(getContext(), R.layout.app_field_file, this);
		filesView = (FilesView) view.findViewById(R.id.files_view);
	}

	@Override
	public void refreshViews() {
		filesView.refresh();
	}

	@Override
	protected boolean hasLabelIcon() {
		return false;
	}

	@Override
	protected void setup(FieldViewModel model) {
		// The cast assumes an ImageFieldModel, and the FilesView is given that model's own
		// FilesAdder.
		this.model = (ImageFieldModel) model;
		filesView.setup(fragmentManager, this.model.getFilesAdder(), filesListener);
	}
}
