package com.jalsalio.sdk.domain;

/**
 * A rating given to an object: its kind and value.
 */
public class Rating {

	public enum RatingType {
		like, approved, rsvp, fivestar, yesno, thumbs
	}

	private RatingType type;
	private Integer value;

	public RatingType getType() {
		return type;
	}

	public int getValue() {
		return value != null ? value : 0;
	}

}
