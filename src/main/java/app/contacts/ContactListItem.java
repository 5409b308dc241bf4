package app.contacts;

import android.widget.ImageView;

public interface ContactListItem {

	enum ItemType {
		contact, relationship, email, phone, space, org_tag, not_supported
	}

	int getTypeCode();

	ItemType getType();

	void bindImage(ImageView iconView);

	String getTitle();

	String getDescription();

	default int getItemType() {
		return getTypeCode();
	}

	default void bindIcon(ImageView iconView) {
		bindImage(iconView);
	}
}
