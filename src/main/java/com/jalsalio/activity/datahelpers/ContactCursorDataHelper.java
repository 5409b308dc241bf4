/*
 * Turns the first row of a contact cursor into a Contact object. Plain text columns are copied
 * directly, and the multi-valued columns (location, mail, phone, title, url) are split through
 * AppUtils.getNodeAsArray. The address column holds a JSON object, and a private helper spreads
 * its keys over the contact's address, city, zip, country and state fields while the row is read.
 * An empty cursor yields a Contact with only its default field values.
 */
package com.jalsalio.activity.datahelpers;

import android.database.Cursor;
import android.util.Log;

import com.jalsalio.AppBuildConfig;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.pojos.Contact;
import com.jalsalio.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstraction of the activity model data. This class generates a contact object
 * from a cursor
 */
public class ContactCursorDataHelper {

    public Contact createContactData(Cursor data) {

        Contact c = new Contact();
        // Only the first row is read and any further rows are ignored; with no row at all, the
        // freshly created Contact is returned untouched.
        if (data.moveToFirst()) {
            c.about = data.getString(data.getColumnIndex("about"));

            parseContactAddress(c, data);

            c.avatarId = data.getString(data.getColumnIndex("avatar"));

            // The image link is built here, before the null substitution below, so it is computed
            // from the raw avatar column value.
            c.imageUrl = PodioApplication.getAPI().getAvatarImageMediumLink(
                    c.avatarId);
            if (c.avatarId == null) // HACK
                c.avatarId = "0";
            c.userId = data.getInt(data.getColumnIndex("user_id"));
            c.locations = AppUtils.getNodeAsArray(data.getString(data
                    .getColumnIndex("location")));
            c.emails = AppUtils.getNodeAsArray(data.getString(data
                    .getColumnIndex("mail")));
            c.name = data.getString(data.getColumnIndex("name"));
            c.organization = data.getString(data
                    .getColumnIndex("organization"));
            c.profileId = data.getInt(data.getColumnIndex("_id"));
            // Both ids come from the row's _id column, so remoteId always equals profileId.
            c.remoteId = c.profileId;
            
            c.phones = AppUtils.getNodeAsArray(data.getString(data
                    .getColumnIndex("phone")));
            c.skype = data.getString(data.getColumnIndex("skype"));
            c.linkedIn = data.getString(data
                    .getColumnIndex("linkedin"));
            c.twitter = data.getString(data.getColumnIndex("twitter"));
            c.titles = AppUtils.getNodeAsArray(data.getString(data
                    .getColumnIndex("title")));
            c.urls = AppUtils.getNodeAsArray(data.getString(data
                    .getColumnIndex("url")));

        }
        return c;
    }

    /**
     * The contact address is stored as a json string, this json
     * parser attempts to fill the address fields
     */
    private void parseContactAddress(Contact c, Cursor data) {
        // The raw column string is logged only when AppBuildConfig.DEV_MODE is set.
        String s = data.getString(data.getColumnIndex("address"));
        if(AppBuildConfig.DEV_MODE) {
        	Log.i("ContactDataHelper", s);
        }
        try {
            JSONObject jo = new JSONObject(s);
            try {
                c.address = new String[]{jo.getString("address")};
            } catch (JSONException e2) {
                c.city = "";
            }
            // Each key is read in its own try block, so a missing key blanks only that field and
            // the other keys are still read. For example, an object holding only a city key leaves
            // zip, country and state as empty strings.
            try {
                c.city = jo.getString("city");
            } catch (JSONException e2) {
                c.city = "";
            }
            try {
                c.zip = jo.getString("zip");
            } catch (JSONException e2) {
                c.zip = "";
            }
            try {
                c.country = jo.getString("country");
            } catch (JSONException e2) {
                c.country = "";
            }
            try {
                c.state = jo.getString("state");
            } catch (JSONException e2) {
                c.state = "";
            }
        } catch (JSONException e1) {
            // When the whole string cannot be parsed as a JSON object, none of the address fields
            // are set here and the contact keeps its default values for them.
            if(AppBuildConfig.DEV_MODE) {
        		Log.e("ContactCursorDataHelper", "the json object from the " +
        				"cursor could not be created from this string: " + s);
        	}
        }

    }

}
