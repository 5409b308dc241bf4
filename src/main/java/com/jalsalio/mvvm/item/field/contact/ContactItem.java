/*
 * Adapts a user profile to the contacts list item interface, keeping its id, user id, name and a
 * medium-size image link. It reports the contact type and type code 0. Equality and hashing use
 * only the id. Opening the profile uses the user id for users and the profile id otherwise.
 */
package com.jalsalio.mvvm.item.field.contact;

import android.content.Context;
import android.widget.ImageView;

import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.sdk.domain.DownloadableFileInfo;
import com.jalsalio.sdk.domain.UserProfile;

import app.contacts.ContactListItem;

public class ContactItem implements ContactListItem {

	private long userId;

	private boolean isUser;

	private long id;

	private UserProfile contact;

	private String imageUrl;

	private String name;

	public ContactItem(UserProfile contact) {
		this.contact = contact;
		id = contact.getId();
		userId = contact.getUserId();
		// Here a user id of -1 marks a non-user, while the id-based constructor treats 0 as that
		// mark.
		isUser = contact.getUserId() != -1;
		imageUrl = extractImageUrl(contact);
		name = contact.getName();
	}

	public ContactItem(long id, long userId, String imageUrl, String name) {
		// This profile is built from the id alone, so its other details are not filled from the
		// name or image given here.
		contact = new UserProfile(id);
		this.id = id;
		this.userId = userId;
		this.isUser = userId != 0;
		this.imageUrl = imageUrl;
		this.name = name;
	}

	private String extractImageUrl(UserProfile contact2) {
		String url = null;
		DownloadableFileInfo image = contact2.getImage();

		if (image != null) {
			// The medium size is requested by adding /medium to the thumbnail link; with no image
			// the URL stays null.
			url = image.getThumbnailLink() + "/medium";
		}

		return url;
	}

	@Override
	public int getTypeCode() {
		return 0;
	}

	@Override
	public ItemType getType() {
		return ItemType.contact;
	}

	@Override
	public void bindImage(ImageView imageView) {
		PodioApplication.getDataStore().loadImage(imageUrl, imageView);
	}

	@Override
	public String getTitle() {
		return name;
	}

	public long getId() {
		return id;
	}

	@Override
	public String getDescription() {
		return null;
	}

	public boolean equals(Object o) {

		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		ContactItem that = (ContactItem) o;

		// Only the id is compared, so two items for the same id but with different names or images
		// are equal.
		return id == that.id;

	}

	public UserProfile getContact() {
		return contact;
	}

	public int hashCode() {
		// Folds the 64-bit id into an int: for id 0x100000002 the shift gives 1, the xor gives
		// 0x100000003, and the cast keeps 3.
		return (int) (id ^ (id >>> 32));
	}

	public void openProfile(Context context) {
		// Users open by user id and are flagged as users; other contacts open by their profile id.
		context.startActivity(ActivityIntents.profileIntent(isUser ? userId : id, isUser,
				0));
	}

}
