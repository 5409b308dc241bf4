/*
 * A list section for content shared with the user: it carries an Organization and a localized
 * fixed title and has no Space2, so getSpace returns null. The Resources passed in are kept and
 * read each time getName is called.
 */
package com.jalsalio.pojos;

import android.content.res.Resources;

import com.jalsalio.R;
import com.jalsalio.sdk.domain.Organization;
import com.jalsalio.sdk.domain.Space2;

public class SharedWithYouSection implements SpaceEntry {

	private Organization access;
	private Resources resources;

	public SharedWithYouSection(Resources resources, Organization access) {
		this.resources = resources;
		this.access = access;
	}

	@Override
	public Organization getOrganization() {
		return access;
	}

	@Override
	public String getName() {
		return resources.getString(R.string.shared_with_you);
	}

	@Override
	public Space2 getSpace() {
		return null;
	}
}
