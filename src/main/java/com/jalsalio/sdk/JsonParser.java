/*
 * Passes JSON conversion straight through to JsonMapper in both directions.
 */
package com.jalsalio.sdk;

import com.jalsalio.sdk.json.JsonMapper;

public class JsonParser {

	public static <T> T fromJson(String json, Class<T> type) {
		return JsonMapper.fromJson(json, type);
	}

	public static String toJson(Object object) {
		return JsonMapper.toJson(object);
	}

}
