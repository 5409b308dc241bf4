package com.jalsalio.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;

import com.jalsalio.R;
import com.jalsalio.activity.adapters.filters.MentionsFilter;
import com.jalsalio.activity.adapters.filters.PodioFilter;
import com.jalsalio.pojos.MentionSearchPOJO;
import com.jalsalio.pojos.MentionSearchProfile;
import com.jalsalio.pojos.MentionSearchSpace;
import com.jalsalio.widget.interfaces.MentionWidgetCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A special {@link AutoCompleteTextView} that handles mentions. Also takes care of responding to filter requests to a referenced {@link MentionsFilter}, so
 * remember to call setAdapter with a {@link Filterable} adapter. Use
 * {@link #setOnEditorCursorPositionListener(OnEditorCursorPositionListener)} to listen for editor cursor changes. Use
 * {@link #getTextWithMentions()} to get the full text with mentions on podiomat syntax.
 */
public class MentionAutoCompleteTextView extends AutoCompleteTextView implements AdapterView.OnItemClickListener, TextWatcher,
    MentionWidgetCallback, PodioFilter.FilterResultsListener {

	public interface OnEditorCursorPositionListener {
		public void onEditorCursorPosition(int xPosition, int yPosition, int lineHeight);
	}

	// The time allowed between keystrokes, before an filtering is initiated
	private static final long REQUEST_DELAY = 400L;

	private static final int THRESHOLD = 3;

	private static final String SPACE = "space";

	private static final String USER = "user";

	/**
	 * The timer handling the delay of the request
	 */
	private Timer mTimer = null;

	private TimerTask mPerformFilteringTask;

	private MentionsFilter mMentionsFilter;

	private OnEditorCursorPositionListener mOnEditorCursorPositionListener;

	private int mLatestFilteringKeyCode;

	private String mLatestFilterString;

	// Used to indicate that the edittext is deleting.
	private boolean mDeleting;

	private Pattern mAtMentionPattern;

	private Pattern mUpperMentionPattern;

	private String mLatestMatchedAtMention;

	private String mLatestMatchedUpperMention;

	private List<Mention> mMentions;

	// Used to keep track of the mention we need to delete following a backspace (again, second press at backspace in a row, after the mention, is needed to
	// initiagte the actual delete)
	private Mention mMentionToDelete;

	// Used to keep a reference to mentions that have been extended, since we must remove the mention formatting when this happens
	private Mention mMentionGettingUnwelcomeCharacter;

	// Keeps a mention's span and its markup, to get the text including the mentions on podiomat syntax
	private class Mention implements Comparable<Mention> {
		public Mention(SpannableString mentionSpannable, ForegroundColorSpan ss, String mentionMarkup, boolean isUser, int id) {
			mMentionSpannable = mentionSpannable;
			mMentionColorSpan = ss;
			mMention = mentionMarkup;
			mIsUser = isUser;
			mId = id;
		}

		public SpannableString mMentionSpannable;

		public ForegroundColorSpan mMentionColorSpan;

		public String mMention;

		public boolean mIsUser;

		public int mId;

		@Override
		public int compareTo(Mention another) {
			Editable editText = getEditableText();
			int currentSpanStart = editText.getSpanStart(mMentionColorSpan);
			int anotherSpanStart = editText.getSpanStart(another.mMentionColorSpan);

			return (currentSpanStart - anotherSpanStart);
		}
	}

	public MentionAutoCompleteTextView(final Context context) {
		super(context);

		init();
	}

	public MentionAutoCompleteTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MentionAutoCompleteTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Delete Mention, if mMentionToDelete is set
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Keeps the cursor position listener up to date after each edit, because typing does not
		// always trigger a selection change.
		onSelectionChanged(getSelectionStart(), getSelectionEnd());
		Editable editText = getText();
		if (mMentionToDelete != null) {
			int mentionStart = editText.getSpanStart(mMentionToDelete.mMentionColorSpan);
			int mentionEnd = editText.getSpanEnd(mMentionToDelete.mMentionColorSpan);
			// Cleared before the delete, because delete fires the text watcher again and would
			// otherwise delete the same range a second time.
			mMentionToDelete = null;
			editText.delete(mentionStart, mentionEnd);
		}
	}

	@Override
	/*
	 * TextEdit mixes taylored style when you're going to extend the text right after a mention.
	 * This code removes the mention formatting before the user inserted text change.
	 * This is needed because TextView tries to be smart and keep this special formatting, which will lead to unintended visual
	 * cues to the user.
	 */
	public void beforeTextChanged(CharSequence s, final int start, final int count, final int after) {

		Editable editText = getText();

		int spanEnd = 0;
		int spanStart = 0;

		int inOldStart = start;
		int inOldEnd = inOldStart + count;

		if (mMentions != null) {
			if (editText.length() > 0) {
				List<Mention> mentionsToRemove = new ArrayList<Mention>();
				// Check if user is going to mess with one of the mentions
				for (Mention mention : mMentions) {
					spanStart = editText.getSpanStart(mention.mMentionColorSpan);
					spanEnd = editText.getSpanEnd(mention.mMentionColorSpan);
					if (editingInsideMention(inOldStart, inOldEnd, spanStart, spanEnd) || mentionInsideEditArea(inOldStart, inOldEnd, spanStart, spanEnd)) {
						// A backspace on the last character of a mention marks the whole mention
						// for deletion instead of just removing its color. Any other edit that
						// overlaps a mention only strips the color, and the text stays as plain
						// text.
						if (mDeleting && (inOldStart == spanEnd - 1)) {
							mDeleting = false;
							mMentionToDelete = mention;
						} else {
							editText.removeSpan(mention.mMentionColorSpan);
						}
						mentionsToRemove.add(mention);
					} else {
						// A mention untouched by this edit that starts exactly where the edit
						// starts will have text typed in front of it. onTextChanged then moves its
						// span past the new text.
						if (inOldStart == spanStart) {
							mMentionGettingUnwelcomeCharacter = mention;
						}
					}

				}

				// Mentions touched by this edit lose their tracking here. A mention picked for
				// deletion is removed from the list now, and its span is used once more in
				// afterTextChanged to find the range to delete.
				mMentions.removeAll(mentionsToRemove);
			} else {
				// With an empty field no span can remain, so every tracked mention is dropped.
				mMentions.clear();
			}
		}
	}

	/**
	 * Checks that no area is selected and that the text before the cursor ends with a mention the filter accepts.
	 * 
	 * @return
	 */
	@Override
	public boolean enoughToFilter() {
		boolean result = false;
		if (!isMarkingArea()) {

			if (mMentionsFilter == null) {
				// The adapter must be replaced by a setAdapter() call;
				mMentionsFilter = (MentionsFilter) getFilter();
				if (mMentionsFilter == null) {
					return false;
				} else {
					mMentionsFilter.addFilterResultsListener(this);
				}
			}

			String referenceString = getText().toString();

			// Only the text before the cursor counts, and both patterns are anchored with $ at the
			// cursor.
			referenceString = referenceString.substring(0, getSelectionStart());

			Matcher atMentionMatcher = mAtMentionPattern.matcher(referenceString);
			if (atMentionMatcher.find()) {
				mLatestMatchedAtMention = atMentionMatcher.group();

				// The pattern captures from the '@' onward, so the '@' is stripped before
				// filtering. For "hi @ann", "@ann" becomes "ann".
				if (mLatestMatchedAtMention.charAt(0) == '@') {
					mLatestMatchedAtMention = mLatestMatchedAtMention.substring(1, mLatestMatchedAtMention.length());
				}

				result = mMentionsFilter.notFailing(mLatestMatchedAtMention);
				if (!result) {
					mLatestMatchedAtMention = null;
				}
			} else {
				mLatestMatchedAtMention = null;
			}

			Matcher upperMentionMatcher = mUpperMentionPattern.matcher(referenceString);
			if (upperMentionMatcher.find()) {
				mLatestMatchedUpperMention = upperMentionMatcher.group();

				// The upper case match is tried even when the @-mention passed, so both candidates
				// are remembered. onFilterResults can then fall back to the upper case one.
				result |= mMentionsFilter.notFailing(mLatestMatchedUpperMention);
				if (!mMentionsFilter.notFailing(mLatestMatchedUpperMention)) {
					mLatestMatchedUpperMention = null;
				}
			} else {
				mLatestMatchedUpperMention = null;
			}
		}

		return result;
	}

	public void clearMentions() {
		mMentions.clear();
	}

	public List<Integer> getMentionUserIdsToAdd() {
		List<Integer> userIdsToAdd = new ArrayList<Integer>();
		for (Mention mention : mMentions) {
			if (mention.mIsUser) {
				userIdsToAdd.add(Integer.valueOf(mention.mId));
			}
		}

		return userIdsToAdd;
	}

	public Editable getTextWithMentions() {
		Editable editText = getText();

		Editable modifiedEditable = Editable.Factory.getInstance().newEditable(editText);

		int indexInText = 0;
		int modifiedEditableOffset = 0;
		// Sorting by span start lets the offset accumulate from left to right. Each replacement
		// shifts every later mention by the length difference between the markup and the shown
		// name.
		Collections.sort(mMentions);
		for (Mention mention : mMentions) {
			int mentionStart = editText.getSpanStart(mention.mMentionColorSpan);
			int mentionEnd = editText.getSpanEnd(mention.mMentionColorSpan);

			modifiedEditable.replace(mentionStart + modifiedEditableOffset, mentionEnd + modifiedEditableOffset, mention.mMention);
			indexInText = mentionEnd - mentionStart;
			// Example: the name "Ann" (3 characters) is replaced by "@[Ann](user:7)" (14
			// characters), which moves later mentions 11 characters to the right.
			modifiedEditableOffset += mention.mMention.length() - indexInText;
		}

		return modifiedEditable;
	}

	/**
	 * Checks if the replaced range or the new text are inside the current range start & end
	 * 
	 * @param replaceStart
	 * @param replaceEnd
	 * @return
	 */
	private boolean editingInsideMention(int replaceStart, int replaceEnd, int rangeStart, int rangeEnd) {
		// Uses strict inequalities, so an edit touching only the boundary of a mention does not
		// count as inside it. A mention fully covered by the edit is handled by
		// mentionInsideEditArea.
		return (replaceStart > rangeStart && replaceStart < rangeEnd) || (replaceEnd > rangeStart && replaceEnd < rangeEnd);
	}

	private void init() {
		setOnItemClickListener(this);

		setThreshold(THRESHOLD);

		mTimer = new Timer();

		// atMention patterns
		mAtMentionPattern = Pattern.compile("(?<=^|\\s)(?:@)([\\S]{2}[^@\n\t\r]*)$");

		// Upper case mention pattern:
		mUpperMentionPattern = Pattern.compile("(?<=^|\\s)(\\p{Lu}[\\S]{2}[^@\\s\\n\\t\\r]*)$");

		mMentions = new ArrayList<MentionAutoCompleteTextView.Mention>();

		addTextChangedListener(this);

		/*
		 * In order to support filtering on backspace deletions, the below field shows the latest filtering key code.
		 */
		mLatestFilteringKeyCode = 0;
		mLatestFilterString = "";

		// Sentence capitalisation helps produce the capitalised words that the upper case pattern
		// looks for.
		TextKeyListener keyListener = TextKeyListener.getInstance(true, TextKeyListener.Capitalize.SENTENCES);

		setKeyListener(keyListener);
	}

	private boolean isMarkingArea() {
		return (getSelectionStart() != getSelectionEnd());
	}

	private boolean mentionInsideEditArea(int replaceStart, int replaceEnd, int rangeStart, int rangeEnd) {
		return (rangeStart >= replaceStart && rangeEnd <= replaceEnd);
	}

	// Filter only the upper case portion, if the @-mention gave no results.
	@Override
	public void onFilterResults(PodioFilter.PodioFilterResults results) {
		// If no results and a mentionString that can be filtered again.
		if (results.count == 0 && mLatestMatchedAtMention != null && mLatestMatchedUpperMention != null) {
			// Retries with the upper case match only when the @-mention search came back empty. If
			// the retry also returns nothing, no further retry happens, because the @-mention match
			// is cleared before the retry.
			mLatestMatchedAtMention = null;
			performFiltering(mLatestMatchedUpperMention, mLatestFilteringKeyCode);
		}
	}

	/**
	 * When picking a mention, this method replaces the @-mention the user has typed with a mention referencing the clicked space or profile. Also
	 * handles the coloring of the mention and the addition mentions to include in the text when posting the comment.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MentionSearchPOJO refSearchItem = (MentionSearchPOJO) getAdapter().getItem(position);

		SpannableString sb = new SpannableString(refSearchItem.name);
		ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.podio_blue));
		// SPAN_INCLUSIVE_EXCLUSIVE keeps text typed right after the mention out of the mention's
		// color.
		sb.setSpan(fcs, 0, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		// mLatestFilterString is the constraint last sent to the filter, stored without its '@'.
		// The '@' before it is checked separately so that it is replaced as well.
		int mentionStartPosition = getSelectionStart() - mLatestFilterString.length();

		int potentialAtPosition = getSelectionStart() - mLatestFilterString.length() - 1;

		if ((potentialAtPosition >= 0) && (getText().charAt(potentialAtPosition) == '@')) {
			mentionStartPosition = potentialAtPosition;
		}

		int mentionEndPosition = getSelectionStart();

		getText().replace(mentionStartPosition, mentionEndPosition, sb);

		// A trailing space separates the mention from following text, so typing after it does not
		// run into the span.
		getText().insert(getSelectionStart(), " ");

		Selection.setSelection(getText(), getSelectionStart());

		boolean isUser = false;

		String mentionString;
		if (refSearchItem.groupType.equals("profiles")) {
			mentionString = "@[" + refSearchItem.name + "](" + USER + ":" + ((MentionSearchProfile) refSearchItem).id + ")";
			isUser = true;
		} else {
			mentionString = "@[" + refSearchItem.name + "](" + SPACE + ":" + ((MentionSearchSpace) refSearchItem).id + ")";
		}

		mMentions.add(new Mention(sb, fcs, mentionString, isUser, refSearchItem.id));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			mDeleting = true;
		} else {
			mDeleting = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPerformFiltering(String text, int keyCode) {
		// Runs on the Timer thread, not the UI thread.
		super.performFiltering(text, keyCode);
		// Recorded after filtering starts; onItemClick uses it to find how much typed text to
		// replace.
		mLatestFilterString = text;
	}

	/**
	 * Sends information about the bounds of the cursor to {@link OnEditorCursorPositionListener#onEditorCursorPosition(int, int, int)}.
	 */
	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		// Pass on the cursor bounds to the event listener
		Layout layout = getLayout();
		if (null != layout) {
			if (mOnEditorCursorPositionListener != null) {
				int line = layout.getLineForOffset(selStart);
				int baseline = layout.getLineBaseline(line);
				int ascent = layout.getLineAscent(line);
				float xPos = layout.getPrimaryHorizontal(selStart);
				float yPos = baseline + ascent;
				// The line height is padded by twice the ascent, giving the listener more room
				// than a single line.
				int lineHeight = getLineHeight() + 2 * Math.abs(ascent);

				mOnEditorCursorPositionListener.onEditorCursorPosition((int) (xPos + .5f), (int) (yPos + .5f), lineHeight);
			}
		}

		super.onSelectionChanged(selStart, selEnd);

	}

	/*
	 * When text is inserted right before a mention, this method gives the new text the regular color and moves the mention styling after it.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Editable editText = getText();
		if (mMentionGettingUnwelcomeCharacter != null) {
			ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.text_beast));
			editText.setSpan(fcs, start, start + count, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			// Re-anchors the mention span right after the inserted text, across the mention's
			// original length.
			editText.setSpan(mMentionGettingUnwelcomeCharacter.mMentionColorSpan, start + count, start + count + mMentionGettingUnwelcomeCharacter.mMentionSpannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			mMentionGettingUnwelcomeCharacter = null;
		}
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {

		mLatestFilteringKeyCode = keyCode;

		// Debounce: each keystroke cancels the pending request, so only the last one within
		// REQUEST_DELAY (400 ms) runs. The cancel flag also covers a task that is already past
		// scheduling.
		if (mPerformFilteringTask != null) {
			mPerformFilteringTask.cancel();
		}

		CharSequence constraint = null;
		// The @-mention match takes priority. If neither pattern matched, nothing is scheduled.
		if (mLatestMatchedAtMention != null) {
			constraint = mLatestMatchedAtMention;
		} else if (mLatestMatchedUpperMention != null) {
			constraint = mLatestMatchedUpperMention;
		}

		if (constraint != null) {
			mPerformFilteringTask = new PerformFilteringTask(constraint.toString(), keyCode, this);
			mTimer.schedule(mPerformFilteringTask, REQUEST_DELAY);
		}

	}

	@Override
	protected void replaceText(CharSequence text) {
		// do not change anything in textview

	}

	@Override
	public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
		super.setAdapter(adapter);
	}

	/**
	 * Sets the {@link OnEditorCursorPositionListener} to get notified when the cursor position changes.
	 * 
	 * @param listener
	 */
	public void setOnEditorCursorPositionListener(OnEditorCursorPositionListener listener) {
		mOnEditorCursorPositionListener = listener;
	}

	public class PerformFilteringTask extends TimerTask {

		private String mSearchText;

		private int mKeyCode;

		private MentionWidgetCallback mRun;

		boolean mCancel;

		public PerformFilteringTask(String constraint, int filteringKeyCode, MentionWidgetCallback run) {
			this.mSearchText = constraint;
			this.mKeyCode = filteringKeyCode;
			this.mRun = run;
			this.mCancel = false;
		}

		@Override
		public boolean cancel() {
			mCancel = true;
			return super.cancel();
		}

		@Override
		public void run() {
			if (!mCancel) {
				mRun.onPerformFiltering(mSearchText, mKeyCode);
			}
		}
	}
}
