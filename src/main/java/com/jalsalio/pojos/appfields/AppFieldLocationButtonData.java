/*
 * Adds a location query and a googleified flag to the button data; the constructor sets the query
 * and leaves the flag at its default of false.
 */
package com.jalsalio.pojos.appfields;

import android.view.View;

public class AppFieldLocationButtonData extends AppFieldButtonData {
	
	public String locationQuery;
	public boolean googleified;
	
	public AppFieldLocationButtonData(String title, String description, String image, String locationQuery, View.OnClickListener listener) {
		super(title, description, image, listener);
		this.locationQuery = locationQuery;		
	}
}
