package com.jalsalio.sdk.domain;

import java.util.List;

/**
 * A profile: of a user, of a contact, or of a space when a space is picked as a contact.
 */
public class UserProfile {

	private Long profile_id, user_id, space_id;
	private String name, type, link;
	private Integer avatar;
	private DownloadableFileInfo image;
	private List<String> mail, phone;

	/**
	 * Only the profile id is set; every other field stays empty until the API fills it.
	 */
	public UserProfile(long profileId) {
		this.profile_id = profileId;
	}

	/**
	 * The profile that stands for a space.
	 */
	public UserProfile(Space2 space) {
		// A space profile has no profile id, so getId gives -1; only the space id identifies it.
		this.space_id = space.getSpaceId();
		this.name = space.getName();
		// The type name "space", as ObjectType names it.
		this.type = ObjectType.space.name();
	}

	public long getId() {
		return profile_id != null ? profile_id : -1L;
	}

	/**
	 * @return the user id, or -1 when the profile is not a user's.
	 */
	public long getUserId() {
		return user_id != null ? user_id : -1L;
	}

	public long getSpaceId() {
		return space_id != null ? space_id : -1L;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getLink() {
		return link;
	}

	public int getAvatarId() {
		return avatar != null ? avatar : 0;
	}

	public DownloadableFileInfo getImage() {
		return image;
	}

	/**
	 * @return the thumbnail link of the profile image, or null when there is no image.
	 */
	public String getImageUrl() {
		// The thumbnail link rather than the full image.
		return image != null ? image.getThumbnailLink() : null;
	}

	public List<String> getMail() {
		// May be null, unlike the list getters that give an empty list.
		return mail;
	}

	public List<String> getPhone() {
		return phone;
	}

}
