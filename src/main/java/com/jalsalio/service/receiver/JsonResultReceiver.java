/*
 * Turns a ResultReceiver callback carrying a response body into JSON callbacks: a 200 code with a
 * body Jackson can parse goes to onSuccess, while a missing bundle, a non-200 code or any
 * exception goes to onError.
 */
package com.jalsalio.service.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import app.config.AppConfig;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public abstract class JsonResultReceiver extends ResultReceiver {
	private final static String ERROR_MESSAGE = "Error retrieving data from server";
	/**
	 * Created lazily on the first successful-status parse and reused by this receiver afterwards.
	 */
	private ObjectMapper mapper;
	private static final int HTTP_OK = 200;

	public JsonResultReceiver(Handler handler) {
		super(handler);
	}

	private ObjectMapper getMapper() {
		if (mapper == null) {
			mapper = new ObjectMapper();
		}
		return mapper;
	}

	private void parseResult(int responseCode, String result) throws JsonParseException, JsonMappingException,
			IOException {
		if (responseCode != HTTP_OK) {
			// Non-200 bodies are passed to onError as the raw string, unparsed.
			onError(result);
		} else {
			onSuccess(getMapper().readValue(result, JsonNode.class));
		}
	}

	/**
	 * No-op hook that subclasses may override; nothing in this class calls it.
	 */
	public void onStart() {
		;
	}

	public abstract void onError(String error);

	public abstract void onSuccess(JsonNode data);

	public abstract void onResult(int code, String result);

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		if (resultData == null) {
			// The server has not returned any body.
			onError(ERROR_MESSAGE);
		} else {
			// The server has return a response.
			String result = resultData.getString("result");
			// Parse failures and anything thrown from onSuccess are caught below and replaced by
			// the generic message.
			try {
				parseResult(resultCode, result);
			} catch (Exception e) {
				if (AppConfig.LOGGING_ENABLED) {
					e.printStackTrace();
				}

				onError(ERROR_MESSAGE);
			}
			// Runs after onSuccess or onError whenever a bundle exists, with the raw code and
			// body; it is not called when the bundle is null.
			onResult(resultCode, result);
		}
	}
}
