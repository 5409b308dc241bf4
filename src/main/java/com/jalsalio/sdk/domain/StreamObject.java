package com.jalsalio.sdk.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * An object of the activity stream: a status, item, task, file... with its author, place,
 * comments and files.
 */
public class StreamObject {

	/**
	 * Type is kept as the raw name and mapped in getType.
	 */
	private String type, title, link, created_on;
	private Long id;
	private User created_by;
	private Space2 space;
	private AppInfo app;
	private List<Right> rights;
	private List<CommentDto> comments;
	private List<DownloadableFileInfo> files;
	private Item.UserRatings user_ratings;

	public ObjectType getType() {
		// Null when no type was sent, unknown for a name not listed.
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

	public String getCreatedOnString() {
		return created_on;
	}

	public User getCreatedBy() {
		return created_by;
	}

	public Space2 getSpace() {
		return space;
	}

	public AppInfo getApplication() {
		return app;
	}

	/**
	 * @return true when the user has every one of the given rights on the object.
	 */
	public boolean hasRights(Right... wanted) {
		// No wanted rights gives true; a stream object sent without rights fails any wanted right.
		return Right.hasAll(rights, wanted);
	}

	public List<CommentDto> getComments() {
		// A missing list gives a new empty list each call; additions to it are not kept.
		return comments != null ? comments : new ArrayList<CommentDto>();
	}

	public List<DownloadableFileInfo> getFiles() {
		return files != null ? files : new ArrayList<DownloadableFileInfo>();
	}

	public Item.UserRatings getUserRatings() {
		// A new empty ratings object when absent, so callers need no null check.
		return user_ratings != null ? user_ratings : new Item.UserRatings();
	}

}
