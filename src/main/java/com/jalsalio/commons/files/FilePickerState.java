/*
 * Mutable holder for one picker run: the media file, the intent returned to the caller, the picker
 * mode, the requested MIME type and an incoming share intent. It does no validation;
 * FilePickerActivity keeps one instance in its retained fragment and reads it across callbacks.
 */
package com.jalsalio.commons.files;

import android.content.Intent;

import java.io.File;

public class FilePickerState {
	private File file;
	private Intent resultIntent;
	private FileSelectionUtils.PickerMode mode;
	private String mimeType;
	private Intent shareIntent;
	
	public File getFile() {
		return file;
	}
	public Intent getResultIntent() {
		return resultIntent;
	}
	public FileSelectionUtils.PickerMode getMode() {
		return mode;
	}
	public String getMimeType() {
		return mimeType;
	}
	public Intent getShareIntent() {
		return shareIntent;
	}
	public void setFile(File file) {
		this.file = file;
	}
	public void setResultIntent(Intent resultIntent) {
		this.resultIntent = resultIntent;
	}
	public void setMode(FileSelectionUtils.PickerMode mode) {
		this.mode = mode;
	}
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	public void setShareIntent(Intent shareIntent) {
		this.shareIntent = shareIntent;
	}
	
}
