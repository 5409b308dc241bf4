/*
 * Holds one organization tag string as a contact-list entry titled by the tag, with no icon and no
 * description.
 */
package app.contacts;

import android.widget.ImageView;

public class OrgTagItem implements ContactListItem {

	private String orgTag;
	
	public OrgTagItem(String orgTag) {
		this.orgTag = orgTag;
	}

	@Override
	public int getTypeCode() {
		return 7;
	}

	@Override
	public ItemType getType() {
		return ItemType.org_tag;
	}

	@Override
	public void bindImage(ImageView iconView) { }

	@Override
	public boolean equals(Object O) {
		if (this == O)
			return true;
		
		if (O == null || getClass() != O.getClass())
			return false;
		
		OrgTagItem that = ((OrgTagItem) O);
		// A null tag equals only another null tag, which matches hashCode returning 0 for null.
		return orgTag != null ? orgTag.equals(that.orgTag) : that.orgTag == null;
	}
	
	@Override
	public int hashCode() {
		return orgTag != null ? orgTag.hashCode() : 0;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getTitle() {
		return orgTag;
	}
	
}
