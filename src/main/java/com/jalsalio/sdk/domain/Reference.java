package com.jalsalio.sdk.domain;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

/**
 * A reference to an object: its type, id and title, with the object itself ("data") when sent.
 */
public class Reference {

	private String type, title, link;
	private Long id;
	private JsonElement data;

	/**
	 * Transient so Gson neither writes nor reads the cached object; only the raw "data" travels.
	 */
	private transient Object parsedData;

	public ObjectType getType() {
		return ObjectType.getType(type);
	}

	public long getId() {
		return id != null ? id : -1L;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	/**
	 * @return the referenced object as the class of its type: {@link DownloadableFileInfo} for a
	 *         file, {@link AppInfo} for an app, {@link Space2} for a space, {@link Item2} for an
	 *         item, {@link Task}, {@link Status}, {@link UserProfile} for a profile or user,
	 *         {@link Organization}; null when there is no data or the type has no class here.
	 */
	public Object getData() {
		// Parses once and keeps the result; a failed parse leaves the cache null, so the next call
		// tries again.
		if (parsedData == null && data != null && !data.isJsonNull()) {
			Class<?> dataClass = dataClass(getType());
			// Types without a class here, including unknown and null ones, are never parsed and
			// give null.
			if (dataClass != null) {
				try {
					parsedData = new Gson().fromJson(data, dataClass);
				} catch (JsonParseException e) {
					// Malformed data gives null rather than an exception to the caller.
					parsedData = null;
				}
			}
		}
		return parsedData;
	}

	/**
	 * Keep this in step with the list in the getData documentation.
	 */
	private static Class<?> dataClass(ObjectType type) {
		if (type == null) {
			return null;
		}
		switch (type) {
		case file:
			return DownloadableFileInfo.class;
		case app:
			return AppInfo.class;
		case space:
			return Space2.class;
		case item:
			return Item2.class;
		case task:
			return Task.class;
		case status:
			return Status.class;
		// Profiles and users share one class.
		case profile:
		case user:
			return UserProfile.class;
		case org:
			return Organization.class;
		default:
			return null;
		}
	}

}
