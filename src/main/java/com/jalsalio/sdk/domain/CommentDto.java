package com.jalsalio.sdk.domain;

import com.jalsalio.sdk.domain.question.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment on an object: its text, author, link preview, files, likes and question, and the
 * object it is on ("ref").
 */
public class CommentDto {

	private Long comment_id;
	private String value, rich_value, created_on;
	private User created_by;
	private Embed embed;
	private DownloadableFileInfo embed_file;
	private List<DownloadableFileInfo> files;
	private List<Question> questions;
	private Integer like_count;
	private Boolean is_liked;
	private Reference ref;

	public long getCommentId() {
		// -1 when the API sent no comment id.
		return comment_id != null ? comment_id : -1L;
	}

	public String getValue() {
		return value;
	}

	public String getRichValue() {
		return rich_value;
	}

	/**
	 * @return the creation time as the API sends it, "yyyy-MM-dd HH:mm:ss" in UTC.
	 */
	public String getCreatedOnString() {
		return created_on;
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

	public List<DownloadableFileInfo> getFiles() {
		// When absent, each call gives a new empty list that is not kept.
		return files != null ? files : new ArrayList<DownloadableFileInfo>();
	}

	public List<Question> getQuestions() {
		return questions != null ? questions : new ArrayList<Question>();
	}

	/**
	 * The return type is boxed, but the result is never null: a missing count reads as 0.
	 */
	public Integer getLikeCount() {
		return like_count != null ? like_count : 0;
	}

	/**
	 * The return type is boxed, but the result is never null: false when the API did not say.
	 */
	public Boolean isLiked() {
		return is_liked != null && is_liked;
	}

	public Reference getReference() {
		return ref;
	}

}
