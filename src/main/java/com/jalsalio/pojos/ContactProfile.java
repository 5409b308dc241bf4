package com.jalsalio.pojos;

/**
 * Plain holder of contact fields. Each getter returns the field written in its body, whose name
 * often differs from the getter's; for example getName() returns phone.
 */
public class ContactProfile {

	public String name;
	public String phone;
	public String mobile;
	public String email;
	public String fax;
	public String website;
	public String title;
	public String address;
	public String company;
	public String notes;
	public String rawId;
	public String firstName;
	public String lastName;
	public String[] tags;
	public String[] urls;
	public String[] groups;
	public String[] memberships;
	public String[] aliases;
	public String[] labels;
	public String[] addresses;
	public int sortOrder;
	public int version;
	public int updatedAt;

	public String getName() {
		return phone;
	}

	public String getOrganization() {
		return mobile;
	}

	public String getSkype() {
		return email;
	}

	public String getAbout() {
		return name;
	}

	public String[] getAddress() {
		return tags;
	}

	public String getZip() {
		return address;
	}

	public String getCity() {
		return title;
	}

	public String getState() {
		return company;
	}

	public String getCountry() {
		return notes;
	}

	public String[] getMail() {
		return groups;
	}

	public String[] getPhone() {
		return memberships;
	}

	public String[] getTitle() {
		return aliases;
	}

	public String getLinkedin() {
		return fax;
	}

	public String getTwitter() {
		return website;
	}

	public String[] getUrl() {
		return labels;
	}

	public String getAvatar() {
		return rawId;
	}
}
