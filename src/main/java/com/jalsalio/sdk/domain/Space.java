/*
 * Holds a workspace parsed from JSON, with getters that give defaults for absent numbers and
 * flags: -1 for a missing id, 0 for a missing member count and false for a missing top flag.
 */
package com.jalsalio.sdk.domain;

import com.jalsalio.sdk.domain.Space2.SpaceType;

/**
 * A workspace of an organization.
 */
public class Space {

	/**
	 * The space types as the older callers name them.
	 */
	public interface Type {
		/**
		 * These constants are the values of Space2.SpaceType, which itself implements this
		 * interface, so Space.Type.regular and SpaceType.regular are the same enum value.
		 */
		SpaceType regular = SpaceType.regular;
		SpaceType emp_network = SpaceType.emp_network;
		SpaceType demo = SpaceType.demo;
	}

	private Long space_id;
	private String name, url, status;
	private SpaceType type;
	private Boolean top;
	private Integer member_count;
	private Organization org;

	public long getId() {
		return space_id != null ? space_id : -1L;
	}

	/**
	 * Delegates to getId, so both names give -1 when no id was sent.
	 */
	public long getSpaceId() {
		return getId();
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getStatus() {
		return status;
	}

	public SpaceType getType() {
		return type;
	}

	public boolean isTop() {
		return top != null && top;
	}

	public int getMemberCount() {
		return member_count != null ? member_count : 0;
	}

	public Organization getOrganization() {
		return org;
	}

}
