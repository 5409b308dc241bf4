/*
 * Contract for one row: its value, its type label and how launch opens it.
 */
package com.jalsalio.mvvm.item.field.phone_and_email;

import android.content.Context;

public interface ContactItem {

	public void launch(Context activity);

	public String getValue();

	public String getLabel();
}
