/*
 * A contact-list entry whose only content is a string resource used as its title; it has no icon,
 * no description and an unsupported item type.
 */
package app.contacts;

import android.widget.ImageView;

import com.jalsalio.application.PodioApplication;

public class StringResourceItem implements ContactListItem {

	private int titleRes;
	
	public StringResourceItem(int titleRes) {
		this.titleRes = titleRes;
	}
	
	@Override
	public int getTypeCode() {
		return 6;
	}

	@Override
	public ItemType getType() {
		return ItemType.not_supported;
	}

	@Override
	public void bindImage(ImageView iconView) { }

	@Override
	public boolean equals(Object O) {
		if (this == O)
			return true;
		
		if (O == null || getClass() != O.getClass())
			return false;
		
		StringResourceItem that = ((StringResourceItem) O);
		// Equality and hashCode use the resource id, not the resolved text, so no lookup is needed
		// to compare entries.
		return this.titleRes == that.titleRes;
	}
	
	@Override
	public int hashCode() {
		return this.titleRes;
	}
	
	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getTitle() {
		return PodioApplication.getAppContext().getString(titleRes);
	}
	
}
