/*
 * List item of view type 1 whose name is its integer as text, so 5 gives "5".
 */
package com.jalsalio.mvvm.files;

public class FileNameItem implements FileItem {

	private int value;

	public FileNameItem(int value) {
		this.value = value;
	}

	@Override
	public int getViewType() {
		return 1;
	}

	@Override
	public String getName() {
		return String.valueOf(value);
	}
}
