/*
 * A search hit that holds an app and an excerpt with text and label; these unannotated single-word
 * lowercase names stay the same under ReferenceJsonParser's snake_case policy.
 */
package com.jalsalio.gson.dto;

public class SearchResult {
	private Excerpt excerpt;
	private AppInfo app;

	public AppInfo getApp() {
		return app;
	}

	public Excerpt getExcerpt() {
		return excerpt;
	}

	public static class Excerpt {
		private String text;

		private String label;

		public String getLabel() {
			return label;
		}

		public String getText() {
			return text;
		}
	}
}
