package com.jalsalio.utils;

import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

/**
 * View helpers shared by the item, comment and stream views.
 */
public class ViewUtils {

	public static int generateViewId() {
		return View.generateViewId();
	}

	/**
	 * Shows HTML rich text with clickable links; null clears the view.
	 */
	public static void setRichText(TextView view, String richText) {
		if (richText == null) {
			view.setText("");
			return;
		}
		view.setText(Html.fromHtml(HtmlTagHandler.prepareHtmlText(richText), null, new HtmlTagHandler()));
		// Without this movement method, the link spans are drawn but do not respond to taps.
		view.setMovementMethod(LinkMovementMethod.getInstance());
		styleLinks(view);
	}

	/**
	 * Shows the text as it is, linking web addresses, e-mail addresses and phone numbers.
	 */
	public static void setPlainText(TextView view, String text) {
		view.setText(text);
		Linkify.addLinks(view, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
		styleLinks(view);
	}

	/**
	 * Replaces the link spans of the view's text with spans drawn without underline.
	 */
	public static void styleLinks(TextView view) {
		CharSequence text = view.getText();
		// Text that is not Spannable holds no link spans, so there is nothing to restyle.
		if (!(text instanceof Spannable)) {
			return;
		}
		Spannable spannable = (Spannable) text;
		// getSpans returns an array, so removing spans inside the loop is allowed. Start, end and
		// flags are kept so each link covers the same text.
		for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
			int start = spannable.getSpanStart(span);
			int end = spannable.getSpanEnd(span);
			int flags = spannable.getSpanFlags(span);
			spannable.removeSpan(span);
			spannable.setSpan(new NoUnderlineSpan(span.getURL()), start, end, flags);
		}
	}

	private static class NoUnderlineSpan extends URLSpan {

		NoUnderlineSpan(String url) {
			super(url);
		}

		@Override
		public void updateDrawState(android.text.TextPaint ds) {
			// The parent sets the link color and underline; only the underline is turned off.
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}
	}
}
