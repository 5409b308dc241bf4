/*
 * Common contract for list rows, each typed as an item or a header and having a display title.
 */
package com.jalsalio.mvvm.appviewer;

public interface ListEntry {
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_HEADER = 1;

	public int getType();

	public String getTitle();
}
