package com.jalsalio.sdk;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The target of a request: a path below the API server's root and its query parameters.
 */
public class Filter {

	private final StringBuilder path = new StringBuilder();
	/**
	 * Keeps insertion order, so the query lists parameters as added; adding a name again replaces
	 * its value in place.
	 */
	private final Map<String, String> query = new LinkedHashMap<String, String>();

	public Filter(String path) {
		// The starting path is kept as given, not encoded.
		this.path.append(path);
	}

	/**
	 * Appends "/" and the encoded segment.
	 */
	public Filter addPathSegment(Object segment) {
		// Encoded, so a segment containing "/" stays one segment; for example, "a/b" becomes
		// "a%2Fb".
		path.append('/').append(Uri.encode(String.valueOf(segment)));
		return this;
	}

	/**
	 * Appends a trailing "/".
	 */
	public Filter endWithSlash() {
		path.append('/');
		return this;
	}

	/**
	 * A null value leaves the parameter out.
	 */
	public Filter addQueryParameter(String name, Object value) {
		if (value != null) {
			query.put(name, String.valueOf(value));
		}
		return this;
	}

	public String getPath() {
		return path.toString();
	}

	/**
	 * The encoded query without "?", or an empty string.
	 */
	public String getQuery() {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : query.entrySet()) {
			if (builder.length() > 0) {
				builder.append('&');
			}
			builder.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
		}
		return builder.toString();
	}

}
