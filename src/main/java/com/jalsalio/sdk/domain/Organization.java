package com.jalsalio.sdk.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * An organization with the workspaces the user sees in it.
 */
public class Organization {

	private Long org_id;
	private String name, url, type, status;
	private Integer grant_count;
	private DownloadableFileInfo image;
	private List<Space2> spaces;

	public long getId() {
		// -1 stands for an organization sent without an id.
		return org_id != null ? org_id : -1L;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getType() {
		return type;
	}

	public String getStatus() {
		return status;
	}

	public DownloadableFileInfo getImage() {
		return image;
	}

	/**
	 * @return the number of objects shared with the user in this organization outside its spaces.
	 */
	public int getGrantCount() {
		return grant_count != null ? grant_count : 0;
	}

	public List<Space2> getSpaces() {
		// A missing list gives a new empty list each call, so adding to it does not change the
		// organization.
		return spaces != null ? spaces : new ArrayList<Space2>();
	}

	/**
	 * @return the spaces that are not closed or deleted, in their order.
	 */
	public List<Space2> getActiveSpaces() {
		List<Space2> active = new ArrayList<Space2>();
		for (Space2 space : getSpaces()) {
			// A space sent without a status counts as active; any other status, such as "closed",
			// leaves it out.
			if (space.getStatus() == null || "active".equals(space.getStatus())) {
				active.add(space);
			}
		}
		return active;
	}

}
