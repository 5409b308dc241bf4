/*
 * Converts experiment data between Android Bundles and the JSON exchanged with an experiment
 * service. On the outgoing side, experiment groups or persisted variations become a Bundle of
 * string arrays. buildRequestBody then wraps that Bundle, the user identifier, locale, time zone
 * and a properties bundle into one JSON object through bundleToJsonObject. On the incoming side,
 * parseResponseBody flattens a JSON response back into a Bundle of strings.
 */
package com.jalsalio.utils;

import android.os.Bundle;

import com.jalsalio.experiment.ExperimentMetricsService;

import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ExperimentsUtils {
	
	public static Bundle buildExperimentsBundle() {
		
		Bundle experimentsBundle = new Bundle();
		
		for (ExperimentMetricsService.ExperimentGroup experiment : ExperimentMetricsService.ExperimentGroup.values()) {
			// Each group key maps to its full array of variations.
			experimentsBundle.putStringArray(experiment.key, experiment.variations);
		}
		
		return experimentsBundle;
		
	}
	
	public static Bundle buildExperimentsBundle(Bundle persistedVariations) {
		
		Bundle experimentsBundle = new Bundle();
		
		if (persistedVariations != null && persistedVariations.size() > 0) {
				
			for (String experiment : persistedVariations.keySet()) {
				
				Object variationOrVariations = persistedVariations.get(experiment);
				
				if (variationOrVariations != null) {
					// A single persisted variation is wrapped in a one-element array, so every
					// entry of the result is a String[], and values of other types are dropped.
					// Example: "color" -> "red" becomes "color" -> ["red"].
					if (variationOrVariations instanceof String) {
						String variation = persistedVariations.getString(experiment);
						experimentsBundle.putStringArray(experiment, new String[] {variation});
					} else if (variationOrVariations instanceof String[]) {
						String[] variations = persistedVariations.getStringArray(experiment);
						experimentsBundle.putStringArray(experiment, variations);
					}
				}
			
			}
			
		}
		
		return experimentsBundle;
		
	}
	
	public static JSONObject buildRequestBody(String userIdentifier, Bundle properties, Bundle experiments) {
		
		JSONObject requestBodyObject = new JSONObject();
		
		try {
			
			// The identifier is omitted when null or empty, while locale and timezone are always
			// set from the device defaults.
			if (userIdentifier != null && userIdentifier.length() > 0) {
				requestBodyObject.put("identifier", userIdentifier);
			}
			
			String locale = Locale.getDefault().toString();
			requestBodyObject.put("locale", locale);
			
			String timezone = TimeZone.getDefault().getID();
			requestBodyObject.put("timezone", timezone);
			
			//properties
			JSONObject propertiesObject = bundleToJsonObject(properties);
			requestBodyObject.put("properties", propertiesObject);
			
			//experiments
			JSONObject experimentsObject = bundleToJsonObject(experiments);
			requestBodyObject.put("experiments", experimentsObject);
			
		} catch (JSONException e) {
			//should not happen
		}
		
		return requestBodyObject;
		
	}

	//Converts an Android Bundle into a JSON-object
	private static JSONObject bundleToJsonObject(Bundle theBundle) {
		
		JSONObject rootObject = new JSONObject();
		
		// A null or empty bundle yields an empty object, so the request always carries the
		// properties and experiments keys.
		if (theBundle != null && theBundle.size() > 0) {
		
			for (String key : theBundle.keySet()) {
				
				Object object = theBundle.get(key);
				
				if (object != null) {
					
					try {
						
						// Only String and String[] values are converted, to a JSON string and a
						// JSON array; entries of any other type, such as the long, double and
						// boolean values buildPropertiesBundle can store, are left out.
						if (object instanceof String) {
							
							String value = theBundle.getString(key);
							rootObject.put(key, value);
							
						} else if (object instanceof String[]) {
							
							String[] value = theBundle.getStringArray(key);
							JSONArray experimentArray = new JSONArray();
							
							for (String string : value) {
								experimentArray.put(string);
							}
							
							rootObject.put(key, experimentArray);
							
						}
						
					} catch (JSONException e) {
						//should not happen
					}
					
				}
				
			}
			
		}
		
		return rootObject;
		
	}
	
	public final static Bundle parseResponseBody(String responseString) {
		
		Bundle responseBundle = new Bundle();
		
		if (responseString != null && responseString.length() > 0) {
			
			try {
				
				JSONObject responseObject = new JSONObject(responseString);
				
				// identifier is always present in the result, as an empty string when missing, and
				// experiment variations are stored beside it as top-level string entries.
				String identifier = responseObject.optString("identifier", "");
				responseBundle.putString("identifier", identifier);
				
				JSONObject experimentsObject = responseObject.optJSONObject("experiments");
				
				if (experimentsObject != null) {
					Iterator<String> keys = experimentsObject.keys();
					
					while (keys.hasNext()) {
						
						String key = keys.next();
						String value = experimentsObject.optString(key);
						
						if (value != null) {
							responseBundle.putString(key, value);
						}
						
					}
				}
				
			} catch (JSONException e) {
				// Any parse error empties the bundle, so callers get either the full result or
				// nothing.
				responseBundle.clear();
			}
			
		}

		return responseBundle;
		
	}
	
}
