package com.jalsalio.sdk.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An item as its page shows it: {@link Item2} with its grants, ratings, meeting participants, the
 * contacts that mail comments go to, its comments and its votes.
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
			// 0 when the API sent no like.
			return like != null ? like : 0;
		}
	}

	/**
	 * A vote of the item's app on this item: the user's own value (0 for none), the number of votes,
	 * their average and the number of votes for each answer or star ("values").
	 */
	public static class Vote {

		private Voting voting;
		private Long value;
		private Integer count;
		private Float average;
		private Map<Long, Integer> values;

		public Voting getVoting() {
			return voting;
		}

		public Long getValue() {
			// May be null when absent, unlike getCount and getAverage, which default.
			return value;
		}

		public int getCount() {
			return count != null ? count : 0;
		}

		public float getAverage() {
			return average != null ? average : 0f;
		}

		public Map<Long, Integer> getValues() {
			// When absent, a new empty map that is not kept.
			return values != null ? values : new HashMap<Long, Integer>();
		}
	}

	private Integer grant_count;
	private UserRatings user_ratings;
	private HashMap<Long, Participation> participants;
	private CommentContact email_item_comment_app, email_item_comment_user;
	private List<CommentDto> comments;
	private List<Vote> votes;

	public int getGrantCount() {
		return grant_count != null ? grant_count : 0;
	}

	public UserRatings getUserRatings() {
		// When absent, a new empty ratings object, so getLike gives 0; it is not kept.
		return user_ratings != null ? user_ratings : new UserRatings();
	}

	/**
	 * @return the meeting participants' answers by user id.
	 */
	public HashMap<Long, Participation> getParticipants() {
		// Unlike the other getters, the empty map is stored on first use, so putParticipant writes
		// into the item.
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

	public List<CommentDto> getComments() {
		return comments != null ? comments : new ArrayList<CommentDto>();
	}

	public List<Vote> getVotes() {
		return votes != null ? votes : new ArrayList<Vote>();
	}

}
