package com.jalsalio.sdk.domain;

import java.util.HashMap;

/**
 * An item as its page shows it: {@link Item2} with its grants, ratings, meeting participants and
 * the contacts that mail comments go to.
 */
public class Item extends Item2 {

	/**
	 * A page of items as the older callers name it; see {@link Item2.ItemPage}.
	 */
	public static class FilterResult extends Item2.ItemPage {
	}

	/**
	 * Who receives comments sent to the item by mail.
	 */
	public static class CommentContact {

		private String name, mail;

		public String getName() {
			return name;
		}

		public String getMail() {
			return mail;
		}
	}

	/**
	 * The user's own ratings of the item: like is 1 when the user likes it.
	 */
	public static class UserRatings {

		private Integer like;

		public int getLike() {
			return like != null ? like : 0;
		}
	}

	private Integer grant_count;
	private UserRatings user_ratings;
	private HashMap<Long, Participation> participants;
	private CommentContact email_item_comment_app, email_item_comment_user;

	public int getGrantCount() {
		return grant_count != null ? grant_count : 0;
	}

	public UserRatings getUserRatings() {
		return user_ratings != null ? user_ratings : new UserRatings();
	}

	/**
	 * @return the meeting participants' answers by user id.
	 */
	public HashMap<Long, Participation> getParticipants() {
		if (participants == null) {
			participants = new HashMap<Long, Participation>();
		}
		return participants;
	}

	public void putParticipant(long userId, Participation participation) {
		getParticipants().put(userId, participation);
	}

	public CommentContact getEmailItemCommentApp() {
		return email_item_comment_app;
	}

	public CommentContact getEmailItemCommentUser() {
		return email_item_comment_user;
	}

}
