/*
 * Holds the title, description and image for one button in an app field, along with the views and
 * click listener bound to it. The transient marks keep those view and listener references out of
 * Java and Gson serialization, so only the three strings are written.
 */
package com.jalsalio.pojos.appfields;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

public class AppFieldButtonData {

	public String title;
	public String description;
	public String image;
	
	transient public TextView titleView;
	transient public TextView bodyView;
	transient public ImageView deleteView;
	transient public ImageView imageView;
	transient public ViewSwitcher progressSwitcher;
	transient public View buttonView;
	transient public View.OnClickListener listener;

	public AppFieldButtonData(String title, String description, String image, View.OnClickListener listener) {
		super();
		this.title = title;
		this.description = description;
		this.image = image;
		this.listener = listener;
	}
	
	@Override
	public String toString() {
		// Joins title and description with one space; a null part is printed as "null".
		return title + " " + description;
	}
}
