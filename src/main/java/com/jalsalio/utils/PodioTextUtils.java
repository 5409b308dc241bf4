/*
 * Styles text for TextViews: one method colors each word of a search query where it first appears
 * in a title, the other turns mention markup into clickable "@name" spans. Mentions are found with
 * a precompiled pattern, each is replaced in a SpannableStringBuilder and the matcher is rebuilt
 * on the changed text, then Linkify adds links to the result. User mentions open a contact screen
 * built by ActivityIntentBuilder; space mentions send a VIEW intent on the space content URI with
 * the id and name as extras.
 */
package com.jalsalio.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.activity.builders.ActivityIntentBuilder;
import com.jalsalio.rest.Podio;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PodioTextUtils {

	private static final String TYPE_USER = "user";
	private static final String TYPE_SPACE = "space";
	/**
	 * Group 1 is the display name (lazy, so it stops at the first "]("), group 2 the type word,
	 * group 3 the digits; "@[Ann](user:42)" gives "Ann", "user" and "42".
	 */
	private static final Pattern sMentionPattern;

	// Pattern: @\[(.+?)\]\((\w+):(\d+)\)
	static {
		String rgxMentionPattern = "@\\[(.+?)\\]\\((\\w+):(\\d+)\\)";
		sMentionPattern = Pattern.compile(rgxMentionPattern);
	}

	public static void setTextQueryHighlighted(TextView destView, String srcTitle, String query) {
		// Splits on every non-word character, so "foo-bar baz" gives "foo", "bar", "baz"; an empty
		// entry from adjacent separators matches at 0 with zero length.
		String[] queries = query.split("[\\W]");
		Spannable refererenceNameSpannable = new SpannableString(srcTitle);
		for (String queryEntry : queries) {
			// A new span is made per word because one span object can sit at only one place in a
			// Spannable; setting it again would move it.
			ForegroundColorSpan podioBlueSpan = new ForegroundColorSpan(destView.getResources().getColor(R.color.podio_blue));
			// Only the first occurrence of each query word is colored; both strings are
			// lower-cased with the same locale so the comparison ignores case.
			int start = srcTitle.toLowerCase(Locale.ENGLISH).indexOf(queryEntry.toLowerCase(Locale.ENGLISH));
			int end = start + queryEntry.length();
			// A start of -1 means the word does not occur in the title, so no span is set.
			if (start > -1 && end > -1)
				refererenceNameSpannable.setSpan(podioBlueSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		destView.setText(refererenceNameSpannable);
	}

	/**
	 * Replaces any mentions (@[xxx](xxx:id)) with its corresponding name where xxx represents the name and id represents the associated object id
	 */

	public static void setTextWithMentionSpans(TextView destView, String srcText) {

		// add extra space at the of the passed string
		// in order to make the Linkify method to linkify any mentions
		// at the end of the passed string
		final String extraSpaceText = srcText + " " ;

		// Without LinkMovementMethod the ClickableSpans would be drawn but taps on them would do
		// nothing.
		destView.setMovementMethod(LinkMovementMethod.getInstance());
		destView.setLinkTextColor(destView.getResources().getColor(R.color.podio_blue));
		destView.setLinksClickable(true);

		SpannableStringBuilder textSpannableBuilder = new SpannableStringBuilder(extraSpaceText);
		// The matcher works on a String snapshot, so it does not see the replacements made in the
		// builder.
		Matcher mentionMatcher = sMentionPattern.matcher(textSpannableBuilder.toString());

		while (mentionMatcher.find()) {
			try {
				String mentionName = mentionMatcher.group(1);
				String mentionType = mentionMatcher.group(2);
				// Group 3 holds only digits but can exceed int range, e.g. "99999999999"; the
				// NumberFormatException then skips this mention, leaving its markup as raw text
				// while the same matcher moves on.
				int mentionRefId = Integer.parseInt(mentionMatcher.group(3));
				int regexTextStartIndex = mentionMatcher.start();
				int regexTextEndIndex = mentionMatcher.end();

				SpannableString mentionSpan = new SpannableString("@" + mentionName);
				// A type other than user or space still has its markup replaced by plain "@name",
				// but without a click span.
				if (mentionType.equals(TYPE_USER)) {
					mentionSpan.setSpan(new UserClickableSpan(destView.getContext(), mentionRefId), 0, mentionSpan.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				} else if (mentionType.equals(TYPE_SPACE)) {
					mentionSpan.setSpan(new SpaceClickableSpan(destView.getContext(), mentionRefId, mentionName), 0, mentionSpan.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				}
				// Replacing shortens the text and shifts every later offset, which is why the
				// matcher is rebuilt below and searches again from the start of the updated text.
				textSpannableBuilder.replace(regexTextStartIndex, regexTextEndIndex, mentionSpan);
			} catch (NumberFormatException e) {
				//Ignore, and go on from this mention with the same matcher
				continue;
			}
			// The text has changed, so match against the updated text
			mentionMatcher = sMentionPattern.matcher(textSpannableBuilder.toString());
		}
		// The view gets the text only after all mentions are replaced.
		destView.setText(textSpannableBuilder);
		// Runs on the view's current text with every Linkify pattern; the trailing space added
		// above is what lets a link at the very end be found.
		Linkify.addLinks(destView, Linkify.ALL);
	}

	/**
	 * Click target for a user mention, holding the view's context and the user id parsed from the
	 * markup.
	 */
	private static class UserClickableSpan extends ClickableSpan {

		private Context mContext;
		private int mUserId;

		public UserClickableSpan(Context context, int userId) {
			this.mContext = context;
			this.mUserId = userId;
		}

		@Override
		public void onClick(View view) {
			// The user id is passed to the builder as a string.
			Intent contactIntent = ActivityIntentBuilder.buildContactIntent(String.valueOf(mUserId), true, 2);
			mContext.startActivity(contactIntent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// super applies the view's link color and an underline; the underline is then turned
			// off so mentions show only in color.
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Click target for a space mention, holding the context plus the id and name parsed from the
	 * markup.
	 */
	private static class SpaceClickableSpan extends ClickableSpan {

		private Context mContext;
		private int mSpaceId;
		private String mSpaceName;

		public SpaceClickableSpan(Context context, int spaceId, String spaceName) {
			this.mContext = context;
			this.mSpaceId = spaceId;
			this.mSpaceName = spaceName;
		}

		@Override
		public void onClick(View view) {
			Uri spaceUri = Podio.CONTENT_URI_SPACE;
			// The space's id and name travel as extras for whichever activity handles this URI.
			Intent intent = new Intent(Intent.ACTION_VIEW, spaceUri);
			intent.putExtra("content_type", 1);
			intent.putExtra("space_id", mSpaceId);
			intent.putExtra("space_name", mSpaceName);
			intent.putExtra("space_is_regular", true);

			mContext.startActivity(intent);

		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// As with user mentions, the link color is kept and the underline removed.
			ds.setUnderlineText(false);
		}

	}


}
