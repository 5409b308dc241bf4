/*
 * Represents a device contact in the contact list, identified by its contact id. Name, phone
 * number and avatar are filled in afterwards through setters, and the avatar falls back to a
 * default drawable.
 */
package app.contacts;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jalsalio.R;

public class PhoneContact implements ContactListItem {
	
	private Bitmap avatar;
	
	private String name;
	
	private String phoneNumber;
	
	/**
	 * This is the sole basis of equals and hashCode, so two entries with the same id but different
	 * names or numbers count as the same contact.
	 */
	private int contactId;

	@SuppressWarnings("unused")
	private int extraId;

	public PhoneContact(int contactId, int extraId) {
		this.contactId = contactId;
	}

	@Override
	public int getTypeCode() {
		return 3;
	}

	@Override
	public ItemType getType() {
		return ItemType.phone;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}

	@Override
	public void bindImage(ImageView iconView) {
		// Without a loaded bitmap the default profile image is set, so the view never keeps an
		// image from an earlier binding.
		if (avatar != null) {
			iconView.setImageBitmap(avatar);
		} else {
			iconView.setImageResource(R.drawable.default_profile);
		}
	}

	public void setAvatar(Bitmap avatar) {
		this.avatar = avatar;
	}
	@Override
	public boolean equals(Object O) {
		if (this == O)
			return true;

		if (O == null || getClass() != O.getClass())
			return false;

		PhoneContact that = ((PhoneContact) O);
		return contactId == that.contactId;
	}

	@Override
	public int hashCode() {
		return this.contactId;
	}
	
	public void setPhoneNumber(String number) {
		this.phoneNumber = number;
	}
	

	@Override
	public String getDescription() {
		return null;
	}

	public void setName(String name) {	
		this.name = name;
	}

	@Override
	public String getTitle() {
		return name;
	}
}
