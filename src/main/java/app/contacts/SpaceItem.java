/*
 * Presents a workspace as a contact-list entry. The constructor copies its name, its
 * organization's name and its member count, and those copies drive the title, the description and
 * equality. The wrapped space object is kept for callers but is not part of equals or hashCode.
 */
package app.contacts;

import android.widget.ImageView;

import com.jalsalio.sdk.domain.Space2;

public class SpaceItem implements ContactListItem {

	private Space2 space;
	
	private String name;
	
	private String organizationName;
	
	private int memberCount;
	
	public SpaceItem(Space2 space) {
		this.space = space;
		this.name = space.getName();
		// A space without an organization leaves organizationName null, so getDescription returns
		// null.
		this.organizationName = space.getOrganization() != null ? space.getOrganization().getName() : null;
		this.memberCount = space.getMemberCount();
	}
	
	@Override
	public int getTypeCode() {
		return 4;
	}

	@Override
	public ItemType getType() {
		return ItemType.space;
	}

	@Override
	public void bindImage(ImageView iconView) { }

	public String getMemberCountText() {
		return Integer.toString(memberCount);
	}
	
	public Space2 getSpace() {
		return space;
	}
	
	@Override
	public boolean equals(Object O) {
		if (this == O)
			return true;
		
		if (O == null || getClass() != O.getClass())
			return false;
		
		SpaceItem that = ((SpaceItem) O);
		if (memberCount != that.memberCount)
			return false;
		
		if (!name.equals(that.name))
			return false;
		
		return organizationName != null ? organizationName.equals(that.organizationName) : that.organizationName == null;
	}
	
	@Override
	public int hashCode() {
		// Combines name, organization name (0 when null) and member count with the usual
		// multiply-by-31 scheme, over the same fields that equals checks.
		int result = 31 * name.hashCode();
		result = 31 * result + (organizationName != null ? organizationName.hashCode() : 0);
		result = 31 * result + memberCount;
		return result;
	}
	
	@Override
	public String getDescription() {
		return organizationName;
	}

	@Override
	public String getTitle() {
		return name;
	}
	
}
