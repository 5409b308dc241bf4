package com.jalsalio.utils;

import com.jalsalio.pojos.ActivityEntry;

import org.codehaus.jackson.JsonNode;

import java.util.ArrayList;

/**
 * Turns the files of an API answer into entries for the file viewer. A file hosted by the app
 * keeps its id in kind, its mime type in title and its name in summary; an image has id 0 and its
 * file id as source. A file hosted elsewhere has the host in link and its address in extra.
 */
public class FileItemParser {

	private static final String PODIO_HOST = "podio";
	private static final int IMAGE_ID = 0;
	private static final int FILE_ID = 1;

	/**
	 * Files come as they are or wrapped in a "value" object; every file becomes one entry, so
	 * createFolders adds no folder entries.
	 */
	public static ArrayList<ActivityEntry> parse(JsonNode files, boolean createFolders) {
		ArrayList<ActivityEntry> entries = new ArrayList<ActivityEntry>();
		// A missing or non-array node gives an empty list, never null.
		if (files == null || !files.isArray()) {
			return entries;
		}
		for (JsonNode item : files) {
			JsonNode file = item.has("value") ? item.get("value") : item;
			// path returns a missing node rather than null, so an absent field gives "" from
			// asText and 0 from asInt, while getTextValue gives null.
			String hostedBy = file.path("hosted_by").asText();
			String mimeType = file.path("mimetype").asText();
			String name = file.path("name").asText();
			int fileId = file.path("file_id").asInt();
			String thumbnail = file.path("thumbnail_link").getTextValue();
			String link = file.path("link").getTextValue();
			if (PODIO_HOST.equals(hostedBy)) {
				// Only files hosted by the app can get IMAGE_ID; files hosted elsewhere always get
				// FILE_ID.
				int id = mimeType.startsWith("image") ? IMAGE_ID : FILE_ID;
				entries.add(new ActivityEntry(id, mimeType, fileId, name, 0, PODIO_HOST, thumbnail,
						String.valueOf(fileId), link));
			} else {
				entries.add(new ActivityEntry(FILE_ID, mimeType, fileId, name, 0, hostedBy, thumbnail,
						String.valueOf(fileId), link));
			}
		}
		return entries;
	}
}
