/*
 * Base class for receivers of Faye push messages: onReceiveResult takes the JSON string from the
 * bundle, parses it into a JsonNode with the application's shared ObjectMapper, and passes it to
 * the subclass's onJsonResult.
 */
package com.jalsalio.service.faye;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.jalsalio.application.PodioApplication;

import java.io.IOException;

import app.config.AppConfig;
import org.codehaus.jackson.JsonNode;

public abstract class FayeResultReceiver extends ResultReceiver {
	
	private static final String LOG_TAG = "FayeService";
	
	public static final int RESULT_SUCCESS = 200;
	public static final int RESULT_BAD_REQUEST = 400;
	
	public static final String EXTRA_JSON_RESPONSE = "com.jalsalio.service.faye.JSON_RESPONSE";

	public FayeResultReceiver(Handler handler) {
		super(handler);
	}
	
	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		// Only RESULT_SUCCESS is handled, and any other code, including RESULT_BAD_REQUEST, is
		// ignored.
		switch (resultCode) {
		case FayeResultReceiver.RESULT_SUCCESS:
			String json = resultData.getString(EXTRA_JSON_RESPONSE);
			
			if (AppConfig.USE_TEST_SERVER) {
				Log.d(LOG_TAG, "Faye Receiver received: " + json);
			}
			
			// If parsing throws IOException, the message is dropped and onJsonResult is not
			// called.
			try {
				JsonNode node = PodioApplication.getObjectMapper()
						.readValue(json, JsonNode.class);
				this.onJsonResult(node);
			} catch (IOException e) {
				
			}		
			break;	
		}
		
	}

	public abstract void onJsonResult(JsonNode json);
}
