package com.jalsalio.sdk.domain;

/**
 * A rating given to an object: its kind and value.
 */
public class Rating {

	public enum RatingType {
		like, approved, rsvp, fivestar, yesno, thumbs, unknown
	}

	private RatingType type;
	private Integer value;

	/**
	 * @return the kind, or {@link RatingType#unknown} for a kind not known here.
	 */
	public RatingType getType() {
		// Gson leaves the field null for a missing kind or a name not listed, so both give
		// unknown.
		return type != null ? type : RatingType.unknown;
	}

	public int getValue() {
		// 0 when absent.
		return value != null ? value : 0;
	}

}
