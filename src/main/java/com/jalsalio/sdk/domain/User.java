package com.jalsalio.sdk.domain;

/**
 * The author of an object or an action ("created_by"): a user, an app or the system, with its
 * avatar.
 */
public class User {

	private String type, name, url;
	private Long id, user_id;
	private Integer avatar;
	private DownloadableFileInfo image;

	public ObjectType getType() {
		// Null when no type was sent, unknown for a name not listed.
		return ObjectType.getType(type);
	}

	public long getId() {
		// The id of the author object, which differs from getUserId for a user author.
		return id != null ? id : -1L;
	}

	/**
	 * @return the user id, or -1 when the author is not a user.
	 */
	public long getUserId() {
		return user_id != null ? user_id : -1L;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public int getAvatarId() {
		// 0 when no avatar id was sent.
		return avatar != null ? avatar : 0;
	}

	public DownloadableFileInfo getImage() {
		return image;
	}

}
