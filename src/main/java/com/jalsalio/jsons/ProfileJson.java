/*
 * Converts a ContactProfile into the JSON text of a profile in one static call: scalar values go
 * in as they are, and multi-valued ones go in as JSON arrays. Unlike the setter-based builders, it
 * lets JSONException reach the caller. The public key constants give the JSON key names.
 */
package com.jalsalio.jsons;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalsalio.pojos.ContactProfile;

public class ProfileJson {

	public static final String profileId = "profile_id";
	public static final String name = "name";
	public static final String avatar = "avatar";
	public static final String organization = "organization";
	public static final String skype = "skype";
	public static final String about = "about";
	public static final String address = "address";
	public static final String zip = "zip";
	public static final String city = "city";
	public static final String state = "state";
	public static final String country = "country";
	public static final String mail = "mail";
	public static final String phone = "phone";
	public static final String title = "title";
	public static final String linkedin = "linkedin";
	public static final String twitter = "twitter";
	public static final String url = "url";
	public static final String skill = "skill";

	/**
	 * A fresh object is built on every call, so calls share no state and each returns a complete
	 * serialized profile.
	 */
	public static String toJson(ContactProfile contact) throws JSONException {
		JSONObject json = new JSONObject();

		json.put(name, contact.getName());
		json.put(organization, contact.getOrganization());
		json.put(skype, contact.getSkype());
		json.put(about, contact.getAbout());
		// Arrays.asList wraps the getter's result so JSONArray can take it as a list; mail, phone,
		// title and url are handled the same way.
		json.put(address, new JSONArray(Arrays.asList(contact.getAddress())));
		json.put(zip, contact.getZip());
		json.put(city, contact.getCity());
		json.put(state, contact.getState());
		json.put(country, contact.getCountry());
		json.put(mail, new JSONArray(Arrays.asList(contact.getMail())));
		json.put(phone, new JSONArray(Arrays.asList(contact.getPhone())));
		json.put(title, new JSONArray(Arrays.asList(contact.getTitle())));
		json.put(linkedin, contact.getLinkedin());
		json.put(twitter, contact.getTwitter());
		json.put(url, new JSONArray(Arrays.asList(contact.getUrl())));

		json.put(avatar, contact.getAvatar());

		return json.toString();

	}

}
