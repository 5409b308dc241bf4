package com.jalsalio.sdk.domain;

/**
 * The data of a shared object as a grant shows it: an excerpt of its content.
 */
public class Data {

	/**
	 * A labelled piece of the object's text, such as the first field of an item.
	 */
	public static class Excerpt {

		private String label, text;

		public String getLabel() {
			return label;
		}

		public String getText() {
			return text;
		}
	}

	/**
	 * Null when the grant carries no excerpt.
	 */
	private Excerpt excerpt;

	public Excerpt getExcerpt() {
		return excerpt;
	}

}
