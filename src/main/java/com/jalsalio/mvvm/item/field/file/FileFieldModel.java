/*
 * Holds a file field's files and tracks whether they changed after the model was built. Each
 * constructor creates a FilesAdder that reports back through the listener methods. Finished files
 * are added to the list, removed files are taken out, and count changes update the changed flag.
 */
package com.jalsalio.mvvm.item.field.file;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.files.FileAttachment;
import com.jalsalio.mvvm.files.FilesAdder;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.sdk.domain.DownloadableFileInfo;
import com.jalsalio.sdk.domain.field.Field2;

import java.util.ArrayList;
import java.util.List;

public class FileFieldModel extends FieldViewModel<Void> implements
		FilesAdder.FilesAdderListener {

	private List<DownloadableFileInfo> files = new ArrayList<>();
	private int initialCount = 0;
	private boolean changed;
	private FilesAdder filesManager;

	public FileFieldModel() {
		super(null);
		filesManager = new FilesAdder(FilesAdder.AdderDisplayMode.EXPANDED,
				FilesAdder.FileFilter.ALL,
				FilesAdder.AdderColor.DARK_GRAY,
				this);
	}

	public FileFieldModel(List<DownloadableFileInfo> initialFiles) {
		super(null);
		files.addAll(initialFiles);
		initialCount = initialFiles.size();
		filesManager = new FilesAdder(FilesAdder.AdderDisplayMode.EXPANDED,
				FilesAdder.FileFilter.ALL,
				FilesAdder.AdderColor.DARK_GRAY,
				this,
				files);
	}

	@Override
	public boolean hasField() {
		return true;
	}

	@Override
	public int getLayoutId() {
		return FieldTypeIds.TYPE_FILE;
	}

	@Override
	protected Field2.FieldSettings getFieldConfiguration() {
		return null;
	}

	@Override
	public boolean isChanged() {
		return changed;
	}

	@Override
	public String getLabel() {
		return PodioApplication.getAppContext().getString(R.string.files);
	}


	public DownloadableFileInfo[] getFiles() {
		DownloadableFileInfo[] fileArray = new DownloadableFileInfo[files.size()];
		return files.toArray(fileArray);
	}

	public FilesAdder getFilesManager() {
		return filesManager;
	}

	@Override
	public void onFileRemoved(FileAttachment file) {
		// Removes the first equal entry if there is one; changed is set to true even when nothing
		// matched.
		files.remove(file.getRemoteFile());
		changed = true;
		
	}

	@Override
	public void onCountChanged(int newCount) {
		// A count that differs from the starting count marks a change. A return to the starting
		// count clears the flag only when that count is 0. With two initial files, going 2, then
		// 3, then 2 leaves changed true; starting empty, going 0, then 1, then 0 ends false.
		if (initialCount != newCount) {
			changed = true;
		} else if (initialCount == 0 && newCount == 0) {
			changed = false;
		}

	}

	@Override
	public void onFileFinished(FileAttachment file) {
		files.add(file.getRemoteFile());
		changed = true;
	}

}
