/*
 * Converts between a TextFieldModel's stored text and what a TextView shows. Large fields hold
 * HTML: bindText parses it with HtmlTagHandler and image loading, adds email, phone and map links,
 * and extractText turns the edited spans back into HTML. Other fields show plain text with every
 * link type, or markdown when both the feature flag and the caller allow it.
 */
package com.jalsalio.mvvm.item.field.text;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.util.Linkify;
import android.view.inputmethod.BaseInputConnection;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.utils.MarkdownTextRenderer;
import com.jalsalio.utils.FeatureFlag;
import com.jalsalio.utils.HtmlTagHandler;

public class TextFormatter {

	/**
	 * Lets HTML img tags load their drawables through the markdown renderer's image getter into
	 * the given view.
	 */
	private class HtmlImageGetter implements Html.ImageGetter {

		private final TextView view;
		private final MarkdownTextRenderer.PicassoImageGetter drawableGetter;

		private HtmlImageGetter(TextView view) {
			this.view = view;
			this.drawableGetter = new MarkdownTextRenderer.PicassoImageGetter(view);
		}

		@Override
		public Drawable getDrawable(String source) {
			return drawableGetter.getDrawable(source);
		}
	}

	private Editable.Factory editableFactory;
	private MarkdownTextRenderer drawableLoader;

	public TextFormatter() {
		editableFactory = Editable.Factory.getInstance();
		drawableLoader = new MarkdownTextRenderer(PodioApplication.getAppContext());
	}

	public String extractText(TextFieldModel model, TextView textView) {
		if (model.isLargeText()) {
			// Works on a copy, so stripping composing spans leaves the text being typed in the
			// view untouched.
			Editable value = editableFactory.newEditable(textView.getEditableText());
			BaseInputConnection.removeComposingSpans(value);
			return Html.toHtml(value);
		} else {
			return textView.getText().toString();
		}
	}

	public void bindText(TextFieldModel model, TextView view, boolean supportLinks, boolean isMarkdown) {
		String text = model.getText();
		// A field with no value leaves the view as it was, so callers clear it themselves, as both
		// refreshViews methods do.
		if (text == null) {
			return;
		}

		if (model.isLargeText()) {
			Spanned temp = Html.fromHtml(HtmlTagHandler.prepareHtmlText(text),
										 new HtmlImageGetter(view),
										 new HtmlTagHandler());

			SpannableString spanned = new SpannableString(temp);

			CharacterStyle[] styles = temp.getSpans(0, temp.length(), CharacterStyle.class);
			Linkify.addLinks(spanned, Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);

			// re-apply the styles parsed from the HTML after linkifying
			for (CharacterStyle style : styles) {
				// Each span's range is read from temp, which Linkify never touches, so the style
				// returns to its original start and end.
				spanned.setSpan(style,
						temp.getSpanStart(style),
						temp.getSpanEnd(style),
						0);
			}

			view.setText(spanned);

			// TextFieldView passes false so taps edit the text; the read-only view passes true so
			// links open.
			if (supportLinks) {
				view.setMovementMethod(LinkMovementMethod.getInstance());
			}
		} else {
			// Markdown needs both the global flag and the caller's flag; otherwise the text is
			// shown plainly and linkified.
			if (FeatureFlag.MARKDOWN_SUPPORT.isEnabled() && isMarkdown) {
				drawableLoader.renderMarkdown(view, text, true, false, false, R.color.color_primary);
			} else {
				view.setText(text);
				Linkify.addLinks(view, Linkify.ALL);
			}
		}
	}
}
