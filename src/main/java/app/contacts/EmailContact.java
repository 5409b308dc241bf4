/*
 * Wraps a bare email address as a contact-list entry whose title is the address itself. The icon
 * is shown only when the address passes the shared email check, and two entries are equal when
 * their addresses match.
 */
package app.contacts;

import android.view.View;
import android.widget.ImageView;

import com.jalsalio.R;
import com.jalsalio.utils.AppUtils;

public class EmailContact implements ContactListItem {

	private String email;
	
	public EmailContact(String email) {
		this.email = email;
	}
	
	@Override
	public int getTypeCode() {
		return 2;
	}

	@Override
	public ItemType getType() {
		return ItemType.email;
	}

	@Override
	public void bindImage(ImageView iconView) {
		iconView.setImageResource(R.drawable.default_profile);
		if (AppUtils.isValidEmail(email)) {
			iconView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the icon's space in the layout, so the row does not
			// shift when validity changes.
			iconView.setVisibility(View.INVISIBLE);
		}
	}
	
	public boolean isValidEmail() {
		return AppUtils.isValidEmail(email);
	}
	
	/**
	 * Applies the same visibility rule as bindImage but leaves the drawable untouched.
	 */
	public void updateVisibility(ImageView iconView) {
		if (AppUtils.isValidEmail(email)) {
			iconView.setVisibility(View.VISIBLE);
		} else {
			iconView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean equals(Object O) {
		if (this == O)
			return true;
		
		if (O == null || getClass() != O.getClass())
			return false;
		
		EmailContact that = ((EmailContact) O);
		return this.email.equals(that.email);
	}
	
	@Override
	public int hashCode() {
		return this.email.hashCode();
	}
	
	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getTitle() {
		return email;
	}

}
