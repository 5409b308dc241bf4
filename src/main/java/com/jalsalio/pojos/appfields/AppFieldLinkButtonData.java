/*
 * Adds an embed id and a file id to the button data, which LinkValues writes as "embed" and "file"
 * when it builds the field's JSON.
 */
package com.jalsalio.pojos.appfields;

import android.view.View;

public class AppFieldLinkButtonData extends AppFieldButtonData {
	
	public long embedId;
	public long fileId;

	public AppFieldLinkButtonData(String title, String description, String image, long embedId, long fileId, View.OnClickListener listener) {
		super(title, description, image, listener);
		this.embedId = embedId;
		this.fileId = fileId;
	}
}
