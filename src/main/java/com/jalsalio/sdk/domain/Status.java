/*
 * Holds a status message parsed from JSON; text, link, author and embed getters return what was
 * sent, possibly null, while the file and question lists are never null.
 */
package com.jalsalio.sdk.domain;

import com.jalsalio.sdk.domain.question.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * A status message posted to a workspace, with its rich text, link preview, files and question.
 */
public class Status {

	private Long status_id;
	private String value, rich_value, created_on, link;
	private User created_by;
	private Embed embed;
	private DownloadableFileInfo embed_file;
	private List<DownloadableFileInfo> files;
	private List<Question> questions;

	public String getValue() {
		return value;
	}

	public String getRichValue() {
		return rich_value;
	}

	/**
	 * The creation time stays the raw string the API sent; nothing here parses it.
	 */
	public String getCreatedOnString() {
		return created_on;
	}

	public String getLink() {
		return link;
	}

	public User getCreatedBy() {
		return created_by;
	}

	public Embed getEmbed() {
		return embed;
	}

	public DownloadableFileInfo getEmbedFile() {
		return embed_file;
	}

	/**
	 * When no files were sent, each call builds a new empty list, so adding to it leaves the
	 * status unchanged.
	 */
	public List<DownloadableFileInfo> getFiles() {
		return files != null ? files : new ArrayList<DownloadableFileInfo>();
	}

	public List<Question> getQuestions() {
		return questions != null ? questions : new ArrayList<Question>();
	}

}
