/*
 * Shows a file field's attached files through a files view, with no add controls and no label
 * icon. initViews inflates the layout and finds the files view. setup then hands that view the
 * fragment manager, the model's file manager and the files listener, and refreshViews asks it to
 * redraw.
 */
package com.jalsalio.mvvm.item.field.file;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.jalsalio.R;
import com.jalsalio.mvvm.files.FilesListener;
import com.jalsalio.mvvm.files.FilesView;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;

/**
 * Will display a list of files that are displayed using the
 * {@link FilesView}
 * 
 */
public class FileField extends FieldBlockView {
	private FileFieldModel model;
	private FilesView filesView;
	private FragmentManager fragmentManager;
	private FilesListener filesController;

	public FileField(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public FileField(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only this constructor sets the fragment manager and listener; the inflation constructors
	 * leave both null, and setup passes them on unchanged.
	 */
	public FileField(Context context,
			FragmentManager fragmentManager,
			FilesListener filesController) {
		super(context);
		this.fragmentManager = fragmentManager;
		this.filesController = filesController;
	}

	@Override
	public void initViews() {
		final View v = View.inflate(getContext(),
				R.layout.app_field_file,
				this);
		filesView = (FilesView) v.findViewById(R.id.files_view);
	}

	@Override
	protected void setup(FieldViewModel fieldViewModel) {
		model = (FileFieldModel) fieldViewModel;
		filesView.setup(fragmentManager,
				model.getFilesManager(),
				filesController);
	}

	@Override
	public void refreshViews() {
		filesView.refresh();

	}

	@Override
	protected boolean hasLabelIcon() {
		return false;
	}

}
