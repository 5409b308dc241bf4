/*
 * Turns the first row of a contacts query Cursor into a ContactProfile. readContact copies the
 * plain columns and parses the list columns into arrays through AppUtils.parseStringArray. It
 * passes the JSON address column to readAddress, which splits it into address, city, zip, country
 * and state.
 */
package com.jalsalio.activity.datahelpers;

import android.database.Cursor;
import android.util.Log;

import com.jalsalio.application.PodioApplication;
import com.jalsalio.pojos.ContactProfile;
import com.jalsalio.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactCursorHelper {

	/**
	 * Fills the address fields of profile from the JSON text in the address column. A null column
	 * leaves all five fields as they were. Text that is not a JSON object is logged and also
	 * leaves them unset. A single missing key sets only its own field to an empty string, so a
	 * partial object still fills the keys it has.
	 */
	private void readAddress(ContactProfile profile, Cursor cursor) {
		final String jsonAddress = cursor.getString(cursor.getColumnIndex("address"));
		if (jsonAddress == null) {
			return;
		}
		//like "{\"address\":\"\",\"city\":\"\",\"zip\":\"\",\"country\":\"\",\"state\":\"\"}";
		Log.v("ContactDataHelper", jsonAddress);
		try {
			JSONObject jsonObject = new JSONObject(jsonAddress);
			
			try {
				// A missing "address" key writes an empty string to city, which the "city" step
				// below then sets again.
				profile.address = new String[] { jsonObject.getString("address") };
			} catch (JSONException e) {
				profile.city = "";
			}
			
			try {
				profile.city = jsonObject.getString("city");
			} catch (JSONException e) {
				profile.city = "";
			}
			
			try {
				profile.zip = jsonObject.getString("zip");
			} catch (JSONException e) {
				profile.zip = "";
			}
			
			try {
				profile.country = jsonObject.getString("country");
			} catch (JSONException e) {
				profile.country = "";
			}
			
			try {
				profile.state = jsonObject.getString("state");
			} catch (JSONException e) {
				profile.state = "";
			}
			
			
		} catch (JSONException e) {
			Log.e("ContactCursorDataHelper", "the json object from the cursor could not be created from this string: " + jsonAddress);
		}
	}
	
	public ContactProfile readContact(final Cursor cursor) {
		final ContactProfile profile = new ContactProfile();
		
		// Only the first row is read, and an empty cursor gives a new ContactProfile with no
		// fields set.
		if (cursor.moveToFirst()) {
			profile.about = cursor.getString(cursor.getColumnIndex("about"));
			readAddress(profile, cursor);
	        profile.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
	        // The URL is built before the null check below, so a missing avatar is passed as null
	        // to getMediumImageUrl and not as "0".
	        profile.avatarUrl = PodioApplication.getService().getMediumImageUrl(profile.avatar);
	        
			// After this step avatar is never null, because a missing value becomes "0".
			if (profile.avatar == null) {
				profile.avatar = "0";
			}
			
			profile.userId = cursor.getInt(cursor.getColumnIndex("user_id"));
			// location, mail, phone, title and url are each stored as text in one column and
			// parsed into String arrays here.
			profile.location = AppUtils.parseStringArray(cursor.getString(cursor.getColumnIndex("location")));
			profile.mail = AppUtils.parseStringArray(cursor.getString(cursor.getColumnIndex("mail")));
			profile.name = cursor.getString(cursor.getColumnIndex("name"));
			profile.organization = cursor.getString(cursor.getColumnIndex("organization"));
			profile.profileId = cursor.getInt(cursor.getColumnIndex("_id"));
			// id is copied from the row _id, not read from a column of its own.
			profile.id = profile.profileId;
			profile.phone = AppUtils.parseStringArray(cursor.getString(cursor.getColumnIndex("phone")));
			profile.skype = cursor.getString(cursor.getColumnIndex("skype"));
			profile.linkedin = cursor.getString(cursor.getColumnIndex("linkedin"));
			profile.twitter = cursor.getString(cursor.getColumnIndex("twitter"));
			profile.title = AppUtils.parseStringArray(cursor.getString(cursor.getColumnIndex("title")));
			profile.url = AppUtils.parseStringArray(cursor.getString(cursor.getColumnIndex("url")));
		}
		
		return profile;
	}
	
}
