/*
 * Holds the excerpt object of a reference's data, which carries a label and a text; Gson leaves
 * absent keys null.
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;

public class ReferenceData {

	public static class Excerpt {

		@SerializedName("label")
		private String mLabel;

		@SerializedName("text")
		private String mText;

		public String getLabel() {
			return mLabel;
		}

		public String getText() {
			return mText;
		}
	}

	@SerializedName("excerpt")
	private Excerpt mExcerpt;

	public Excerpt getExcerpt() {
		return mExcerpt;
	}
}
