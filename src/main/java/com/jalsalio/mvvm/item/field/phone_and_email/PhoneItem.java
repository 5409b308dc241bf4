/*
 * One phone number row wrapping a PhoneValue. Launching it opens the dialer with the number filled
 * in, and its label is the localized name of its phone type. Equality and hash use only the
 * wrapped value.
 */
package com.jalsalio.mvvm.item.field.phone_and_email;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.sdk.domain.field.PhoneFieldValues.PhoneType;
import com.jalsalio.sdk.domain.field.PhoneFieldValues.PhoneValue;

public class PhoneItem implements ContactItem {

	private PhoneValue phoneValue;

	public PhoneItem(PhoneValue phoneValue) {
		this.phoneValue = phoneValue;
	}

	public PhoneItem(PhoneType phoneType, String string) {
		this.phoneValue = new PhoneValue(phoneType, string);
	}

	public void launch(Context context) {
		// ACTION_DIAL only opens the dialer with the number, and the user must still press call.
		Intent i = new Intent(Intent.ACTION_DIAL);
		// The number is appended as stored, so a value of 12345 gives tel:12345.
		i.setData(Uri.parse("tel:" + getValue()));
		try {
			context.startActivity(i);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context, R.string.you_dont_have_an_app_to_handle_this_action, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public String getValue() {
		return phoneValue.getValue();
	}

	@Override
	public String getLabel() {
		switch (phoneValue.getType()) {
			case mobile:
				return PodioApplication.getAppContext().getString(R.string.mobile);
			case work:
				return PodioApplication.getAppContext().getString(R.string.work);
			case home:
				return PodioApplication.getAppContext().getString(R.string.home);
			case main:
				return PodioApplication.getAppContext().getString(R.string.main);
			case work_fax:
				return PodioApplication.getAppContext().getString(R.string.work_fax);
			case private_fax:
				return PodioApplication.getAppContext().getString(R.string.private_fax);
			// Covers other and any type not listed above.
			default:
				return PodioApplication.getAppContext().getString(R.string.other);
		}
	}

	public PhoneValue getPhoneValue() {
		return phoneValue;
	}

	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object == null || getClass() != object.getClass()) {
			return false;
		}
		if (object instanceof EmailItem) {
			return false;
		}
		PhoneItem other = (PhoneItem) object;
		// Only the wrapped values are compared, so list removal finds the first row with an equal
		// PhoneValue.
		return phoneValue.equals(other.phoneValue);
	}

	public int hashCode() {
		return phoneValue.hashCode();
	}
}
