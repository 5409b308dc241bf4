package com.jalsalio.utils;

/**
 * The HTML tag handler, with the text preparation it expects.
 */
public class HtmlUtils extends HtmlTagHandler {

	public static String sanitizeHtml(String html) {
		return prepareHtmlText(html);
	}
}
