/*
 * Shows the preference screen from R.xml.preferences inside the act_preferences layout and keeps
 * the manager's SharedPreferences in prefs for subclasses.
 */
package com.jalsalio.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.jalsalio.R;

/**
 * Sets the default preferences from a preferences xml.
 */
public class PodioPreferences extends PreferenceActivity {

	protected SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_preferences);
		addPreferencesFromResource(R.xml.preferences);
		
		prefs = getPreferenceManager().getSharedPreferences();
		
	}

}
