/*
 * Turns an ImageField's values into a FilesAdder of image files and keeps the field in step with
 * it. The adder calls back as files finish or are removed, and each callback adds or removes the
 * matching ImageValue and marks the model changed. A count callback also compares the current
 * number of files with the starting number.
 */
package com.jalsalio.mvvm.item.field.image;

import com.jalsalio.mvvm.files.FileAttachment;
import com.jalsalio.mvvm.files.FilesAdder;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.sdk.domain.DownloadableFileInfo;
import com.jalsalio.sdk.domain.field.Field2;
import com.jalsalio.sdk.domain.field.ImageField;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks image values and a changed flag, which isChanged reports.
 */
public class ImageFieldModel extends FieldViewModel<Void> implements FilesAdder.FilesAdderListener {

	private ImageField valueModel;
	private FilesAdder filesAdder;
	private int initialCount;
	private boolean changed;

	public ImageFieldModel(ImageField field) {
		super(field);

		this.valueModel = field;

		// Each existing value contributes its file, so the adder starts with the field's current
		// images.
		List<DownloadableFileInfo> initial = new ArrayList<DownloadableFileInfo>();
		for (int i = 0; i < field.valuesCount(); i++) {
			initial.add(field.getValue(i).getFile());
		}
		// Baseline for onCountChanged: a count differing from it marks the field changed.
		initialCount = initial.size();

		filesAdder = new FilesAdder(FilesAdder.AdderDisplayMode.EXPANDED, FilesAdder.FileFilter.IMAGES,
				FilesAdder.AdderColor.DARK_GRAY, this, initial);
	}

	@Override
	public boolean isChanged() {
		return changed;
	}

	public FilesAdder getFilesAdder() {
		return filesAdder;
	}

	@Override
	public int getLayoutId() {
		return FieldTypeIds.TYPE_IMAGE;
	}

	@Override
	public void onFileRemoved(FileAttachment file) {
		valueModel.removeValue(new ImageField.ImageValue(file.getRemoteFile()));
		changed = true;
	}

	@Override
	public void onCountChanged(int count) {
		// With 2 starting images, a count of 3 or 1 sets changed, and a return to 2 leaves the
		// flag as it was. Only a field that started empty and is empty again clears it.
		if (initialCount != count) {
			changed = true;
		} else if (initialCount == 0 && count == 0) {
			changed = false;
		}
	}

	@Override
	protected Field2.FieldSettings getFieldConfiguration() {
		return valueModel.getConfiguration();
	}

	@Override
	public void onFileFinished(FileAttachment attachment) {
		valueModel.addValue(new ImageField.ImageValue(attachment.getRemoteFile()));
		changed = true;
	}
}
