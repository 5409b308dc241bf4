package com.jalsalio.sdk.domain;

import java.util.Locale;

/**
 * A file stored by the API or linked from another host, with its download and thumbnail links.
 */
public class DownloadableFileInfo {

	private Long file_id, size;
	private String name, description, mimetype, link, thumbnail_link, hosted_by, hosted_by_humanized_name;

	public long getId() {
		return file_id != null ? file_id : -1L;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getMimeType() {
		return mimetype;
	}

	public long getSize() {
		return size != null ? size : 0L;
	}

	public String getLink() {
		return link;
	}

	public String getThumbnailLink() {
		return thumbnail_link;
	}

	/**
	 * @return the host's short name, such as "podio" for files stored by the API.
	 */
	public String getHostName() {
		return hosted_by;
	}

	/**
	 * @return the host's display name as sent, or else the short name with its words capitalized.
	 */
	public String getHumanizedHostName() {
		if (hosted_by_humanized_name != null) {
			return hosted_by_humanized_name;
		}
		// Null or empty is returned unchanged.
		if (hosted_by == null || hosted_by.isEmpty()) {
			return hosted_by;
		}
		StringBuilder builder = new StringBuilder();
		// Splits on underscores and skips the empty pieces from doubled or edge underscores:
		// "my_files" and "_my__files_" both give "My Files".
		for (String word : hosted_by.split("_")) {
			if (word.isEmpty()) {
				continue;
			}
			if (builder.length() > 0) {
				builder.append(' ');
			}
			// Only the first letter is raised and the rest is kept as sent. Locale.US keeps the
			// result the same on every device locale.
			builder.append(word.substring(0, 1).toUpperCase(Locale.US)).append(word.substring(1));
		}
		return builder.toString();
	}

}
