/*
 * Builds an account request body: setAccountDetails fills the shared JSONObject with the mail, the
 * default locale and a fixed internal block, and toJsonString serializes it.
 */
package com.jalsalio.jsons;

import com.jalsalio.utils.DebugLog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountJson {
	
	JSONObject json=new JSONObject();
	
	
	public String toJsonString(){
		return json.toString();
	}
	
	public void setAccountDetails(String mail){
		try {
			json.put("mail", mail);
			json.put("locale", Locale.getDefault());
			// The nested object carries the same two constant values whatever mail is passed.
			JSONObject internal=new JSONObject();
			internal.put("type", "mobile");
			internal.put("id", "android");
			json.put("internal", internal);
		} catch (JSONException e) {
			DebugLog.d("Failed to created json "+e);
		}
	}
	
	
	
	
	
}
