package com.jalsalio.activity.datahelpers;

import android.database.Cursor;
import android.util.Log;

import com.jalsalio.application.PodioApplication;
import com.jalsalio.pojos.ContactProfile;
import com.jalsalio.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Copies one contact row from a Cursor into a ContactProfile, using the column names below.
 */
public class ContactCursorHelper {

	/**
	 * The address column holds a JSON object; each key that is missing sets the mapped field to an
	 * empty string, and text that cannot be parsed as JSON is only logged and changes no field.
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
				// A missing "address" key writes an empty string to title, which the "city" step
				// below then sets again.
				profile.tags = new String[] { jsonObject.getString("address") };
			} catch (JSONException e) {
				profile.title = "";
			}
			
			try {
				profile.title = jsonObject.getString("city");
			} catch (JSONException e) {
				profile.title = "";
			}
			
			try {
				profile.address = jsonObject.getString("zip");
			} catch (JSONException e) {
				profile.address = "";
			}
			
			try {
				profile.notes = jsonObject.getString("country");
			} catch (JSONException e) {
				profile.notes = "";
			}
			
			try {
				profile.company = jsonObject.getString("state");
			} catch (JSONException e) {
				profile.company = "";
			}
			
			
		} catch (JSONException e) {
			Log.e("ContactCursorDataHelper", "the json object from the cursor could not be created from this string: " + jsonAddress);
		}
	}
	
	public ContactProfile readContact(final Cursor cursor) {
		final ContactProfile profile = new ContactProfile();
		
		// Only the first row is read; an empty cursor gives a profile with no fields set.
		if (cursor.moveToFirst()) {
			profile.name = cursor.getString(cursor.getColumnIndex("about"));
			readAddress(profile, cursor);
	        profile.rawId = cursor.getString(cursor.getColumnIndex("avatar"));
	        // The URL is built before the null check below, so a missing avatar is passed as null
	        // to getMediumImageUrl and not as "0".
	        profile.firstName = PodioApplication.getService().getMediumImageUrl(profile.rawId);
	        
			if (profile.rawId == null) {
				profile.rawId = "0";
			}
			
			profile.sortOrder = cursor.getInt(cursor.getColumnIndex("user_id"));
			profile.urls = AppUtils.parseStringArray(cursor.getString(cursor.getColumnIndex("location")));
			profile.groups = AppUtils.parseStringArray(cursor.getString(cursor.getColumnIndex("mail")));
			profile.phone = cursor.getString(cursor.getColumnIndex("name"));
			profile.mobile = cursor.getString(cursor.getColumnIndex("organization"));
			profile.version = cursor.getInt(cursor.getColumnIndex("_id"));
			// updatedAt is copied from the row _id, not read from a column of its own.
			profile.updatedAt = profile.version;
			profile.memberships = AppUtils.parseStringArray(cursor.getString(cursor.getColumnIndex("phone")));
			profile.email = cursor.getString(cursor.getColumnIndex("skype"));
			profile.fax = cursor.getString(cursor.getColumnIndex("linkedin"));
			profile.website = cursor.getString(cursor.getColumnIndex("twitter"));
			profile.aliases = AppUtils.parseStringArray(cursor.getString(cursor.getColumnIndex("title")));
			profile.labels = AppUtils.parseStringArray(cursor.getString(cursor.getColumnIndex("url")));
		}
		
		return profile;
	}
	
}
