/*
 * Holds one contact profile as plain public fields, with getters for part of them. Multi-valued
 * details such as mail, phone, address, title and url are string arrays. The getters return the
 * stored array itself, so callers that change it change the profile. The int ids are 0 and the
 * object fields null until something assigns them.
 */
package com.jalsalio.pojos;

public class ContactProfile {

	public String about;
	public String name;
	public String organization;
	public String skype;
	public String linkedin;
	public String twitter;
	public String city;
	public String zip;
	public String state;
	public String country;
	public String avatar;
	public String avatarUrl;
	public String type;
	/**
	 * Each of these arrays may be null when the profile has no value for that detail.
	 */
	public String[] address;
	public String[] location;
	public String[] mail;
	public String[] phone;
	public String[] title;
	public String[] url;
	public String[] im;
	public int userId;
	public int profileId;
	public int id;

	public String getName() {
		return name;
	}

	public String getOrganization() {
		return organization;
	}

	public String getSkype() {
		return skype;
	}

	public String getAbout() {
		return about;
	}

	public String[] getAddress() {
		return address;
	}

	public String getZip() {
		return zip;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getCountry() {
		return country;
	}

	public String[] getMail() {
		return mail;
	}

	public String[] getPhone() {
		return phone;
	}

	public String[] getTitle() {
		return title;
	}

	public String getLinkedin() {
		return linkedin;
	}

	public String getTwitter() {
		return twitter;
	}

	public String[] getUrl() {
		return url;
	}

	public String getAvatar() {
		return avatar;
	}
}
