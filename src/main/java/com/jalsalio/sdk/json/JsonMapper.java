package com.jalsalio.sdk.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * Maps the API's JSON to the domain types and back. Field names are the JSON keys as they are.
 */
public class JsonMapper {

	/**
	 * One shared instance for every call; Gson instances can be used from several threads. The
	 * date pattern carries no time zone.
	 */
	private static final Gson GSON = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd HH:mm:ss")
			.create();

	public static <T> T fromJson(String json, Class<T> type) {
		return GSON.fromJson(json, type);
	}

	/**
	 * For generic types such as a list of a domain type, which a Class cannot express.
	 */
	public static <T> T fromJson(String json, Type type) {
		return GSON.fromJson(json, type);
	}

	public static String toJson(Object object) {
		return GSON.toJson(object);
	}

}
