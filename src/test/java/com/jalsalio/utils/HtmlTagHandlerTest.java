/*
 * Checks that prepareHtmlText and HtmlTagHandler together keep a newline as a line break and
 * render a blockquote's text wrapped in double quotes.
 */
package com.jalsalio.utils;

import static org.junit.Assert.assertEquals;

import android.text.Html;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtmlTagHandlerTest {

	@Test
	public void keepsLineBreaksAndQuotesBlockquotes() {
		String html = HtmlTagHandler.prepareHtmlText("Steps\n<blockquote>one</blockquote>");
		String text = Html.fromHtml(html, null, new HtmlTagHandler()).toString();
		assertEquals("Steps\n\"one\"", text);
	}
}
