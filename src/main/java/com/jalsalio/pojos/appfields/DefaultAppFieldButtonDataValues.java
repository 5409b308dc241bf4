/*
 * Abstract base that adds a LinearLayout and a View reference to the common field state; both are
 * transient and neither is assigned in this class, which only forwards its constructor arguments.
 */
package com.jalsalio.pojos.appfields;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public abstract class DefaultAppFieldButtonDataValues extends DefaultValues {
	
	transient public LinearLayout fieldContentButtons;
	transient public View buttonView;

	public DefaultAppFieldButtonDataValues(Context context, int fieldId, boolean required,
			String label, String description, int delta) {
		super(context, fieldId, required, label, description,delta);
	}
}
