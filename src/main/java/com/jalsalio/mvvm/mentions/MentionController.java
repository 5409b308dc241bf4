/*
 * Tracks @mentions in a text field. It finds the query typed after an @, delays filter requests,
 * swaps a chosen contact or space for a coloured title, keeps its list of MentionSpans in step
 * with edits, and turns the text into markup. The view calls isInMention from enoughToFilter,
 * which sets currentQuery. scheduleFilter then starts a FilterTask on the Timer that publishes a
 * MentionFilterRequest after 400 ms, unless a later call cancels it first. Around each edit the
 * text watcher calls onBeforeTextChanged, then onTextChanged, then removePendingSpan. This order
 * lets a mention marked for deletion, or text typed at a mention's start, be handled after the
 * edit lands.
 */
package com.jalsalio.mvvm.mentions;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.Nullable;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.mvvm.item.field.contact.ContactItem;
import com.jalsalio.mvvm.referencesearch.ReferenceSearchConfig;
import com.jalsalio.mvvm.referencesearch.ReferenceSearchFilter;
import com.jalsalio.mvvm.referencesearch.ReferenceSearchPresenter;
import com.jalsalio.sdk.domain.reference.Reference2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.contacts.ContactListItem;
import app.contacts.SpaceItem;

/**
 * Controls mentions.
 */
public class MentionController extends BasePresenter<MentionFilterRequest> {
    private final static String USER_TYPE = "user";
    private final static String SPACE_TYPE = "space";
    /**
     * Used as the view's auto-complete threshold and as the reference search's query limit.
     */
    static final int MIN_QUERY_LENGTH = 3;
    private static final long FILTER_DELAY_MS = 400;

    private MentionsListener listener;

    /**
     * Only the latest scheduled task is kept, so a new keystroke cancels the older request and
     * just the last query within 400 ms is published.
     */
    private TimerTask pendingFilter;

    private Timer timer;
    private boolean deleteKeyDown;
    /**
     * Set when backspace removes a mention's last character; removePendingSpan then deletes the
     * rest of that mention and clears this.
     */
    private MentionSpan mentionToDelete;
    private Editable currentText;
    private List<MentionSpan> mentions;
    private ReferenceSearchFilter searchController;
    private Pattern mentionPattern;
    private String currentQuery;
    /**
     * The query last sent to filtering; insertMention counts back this many characters from the
     * cursor to find what to replace.
     */
    private String filterText;
    /**
     * A mention whose start is exactly where the coming edit begins. onTextChanged uses it to push
     * the span past the inserted text.
     */
    private MentionSpan lastMentionAtStart;

    public MentionController(@Nullable MentionsListener listener, boolean hasMailConnect) {
        this.listener = listener;
        timer = new Timer();
        currentText = Editable.Factory.getInstance().newEditable("");

        // Matches an @ at the start or after whitespace, then two non-space characters, then any
        // run without @, newline, tab or carriage return, up to the end. Example: "hi @jo sm"
        // gives "@jo sm", but "hi @j" gives no match.
        mentionPattern = Pattern.compile("(?<=^|\\s)(?:@)([\\S]{2}[^@\n\t\r]*)$"); // not new lines, tabs or @ characters...
        mentions = new ArrayList<>();
        searchController = new ReferenceSearchFilter(new ReferenceSearchConfig(
                new Reference2.ReferenceLimit(Reference2.ReferenceLimit.QueryTarget.alert, MIN_QUERY_LENGTH)),
                ReferenceSearchPresenter.SearchMode.NONE, hasMailConnect);
        filterText = "";
    }

    /**
     * The comparisons are strict, so an edit starting or ending exactly on a span boundary is not
     * an overlap. Example: for a span 4..9, start 5 overlaps, but start 4 does not.
     */
    private boolean overlaps(int start, int end, int location, int endSpan) {
        return ((start > location) && (start < endSpan)) ||
                ((end > location) && (end < endSpan));
    }

    private boolean hasSelection(int selStart, int selEnd) {
        return selStart != selEnd;
    }

    /**
     * True when the edited range covers the whole span, for example an edit over 2..10 covers a
     * span at 4..9.
     */
    private boolean isWithin(int start, int end, int location, int endSpan) {
        return location >= start && endSpan <= end;
    }

    public void clearMentions() {
        mentions.clear();
    }

    /**
     * Any pending request is cancelled even when there is no query, so leaving a mention also
     * stops an older filter from firing.
     */
    public void scheduleFilter(int keyCode) {
        if (pendingFilter != null)
            pendingFilter.cancel();

        String filter = currentQuery != null ? currentQuery : null;
        if (filter != null) {
            pendingFilter = new FilterTask(filter, keyCode);
            timer.schedule(pendingFilter, FILTER_DELAY_MS);
        }
    }

    // called from enoughToFilter inside the MentionAutoCompleteTextView
    public boolean isInMention(Editable text, int selStart, int selEnd) {
        boolean retValue = false;
        // With a selection, currentQuery is left as it was and false is returned.
        if (!hasSelection(selStart, selEnd)) {
            // Only the text before the cursor is searched, so the pattern's $ anchors the mention
            // at the cursor.
            String substring = text.toString().substring(0, selStart);

            Matcher matcher = mentionPattern.matcher(substring);
            if (matcher.find()) {
                // The lookbehind is not part of the match, so the match always begins with '@' and
                // the check passes. Stripping it turns "@john" into the query "john".
                currentQuery = matcher.group();
                if ((currentQuery.charAt(0) == '@')) {
                    int end = currentQuery.length();
                    retValue = true;
                    currentQuery = currentQuery.substring(1, end);
                }
                if (!retValue)
                    currentQuery = null;
            } else
                currentQuery = null;
        }

        return retValue;
    }

    public ReferenceSearchFilter getSearchController() {
        return searchController;
    }

    /**
     * Builds a copy in which each mention's title is replaced by its markup, leaving the shown
     * text untouched. Positions are read from the original text, so an offset adds the growth of
     * earlier replacements. Example: "Ann" at 0..3 becomes "@[Ann](user:5)", 14 characters, giving
     * offset 11, so a mention at 10..13 is replaced at 21..24.
     */
    public Editable toMarkup(Editable text) {
        Editable spannableText = Editable.Factory.getInstance().newEditable(text);
        // Sorting by span start is needed for the running offset to be correct; it reorders the
        // shared mentions list in place.
        Collections.sort(mentions);
        int offset = 0;
        for (MentionSpan mentionSpan : mentions) {
            int start = text.getSpanStart(mentionSpan.getColorSpan());
            int end = text.getSpanEnd(mentionSpan.getColorSpan());
            spannableText.replace(start + offset, end + offset, mentionSpan.getMarkup());
            int length = (end - start);
            offset = offset + mentionSpan.getMarkup().length() - length;
        }
        return spannableText;
    }

    public Editable getCurrentText() {
        return currentText;
    }

    public void insertMention(Editable editable, ContactListItem item, MentionAutoCompleteTextView view) {
        // update span of the mention
        // Try to replace the @mention in text with the replacement
        SpannableString spannableString = new SpannableString(item.getTitle());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                PodioApplication.getAppContext().getResources().getColor(R.color.color_primary));
        spannableString.setSpan(colorSpan, 0, spannableString.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // The replacement starts at the cursor minus the query length, moved back one if that
        // character is '@'. Example: "hi @john" with the cursor at 8 and query "john" gives 4,
        // then 3, so "@john" is replaced.
        int podioMentionStart = view.getSelectionStart() - (filterText.length());
        int lastX = view.getSelectionStart() - (filterText.length()) - 1;
        if (lastX >= 0 && editable.charAt(lastX) == '@')
            podioMentionStart = lastX;

        editable.replace(podioMentionStart, view.getSelectionStart(),
                spannableString);

        // add blank space after mention visually
        // and put the cursor below the replacement
        editable.insert(view.getSelectionStart(), " ");
        Selection.setSelection(editable, view.getSelectionStart());

        String markup;
        long id;
        boolean isUser = true;

        // Any item that is not a contact is cast to SpaceItem. The markup has the form
        // @[title](user:id) or @[title](space:id).
        if (item.getType() == ContactListItem.ItemType.contact) {
            id = ((ContactItem) item).getContact().getUserId();
            markup = "@[" + item.getTitle() + "](" + USER_TYPE + ":" + id + ")";
        } else {
            id = ((SpaceItem) item).getSpace().getSpaceId();
            markup = "@[" + item.getTitle() + "](" + SPACE_TYPE + ":" + id + ")";
            isUser = false;
        }
        // The span keeps the editable and the color span, so its position can be found again later
        // by getSpanStart and getSpanEnd.
        mentions.add(new MentionSpan(editable, spannableString, colorSpan, markup, isUser, id));
    }

    /**
     * end is start plus the number of inserted characters, so start..end covers the text just
     * typed.
     */
    public void onTextChanged(Editable text, int start, int before) {
        int end = start + before;

        // Text was inserted at the start of a mention: keep it out of the mention's span
        if (lastMentionAtStart != null) {
            ForegroundColorSpan resetColor = new ForegroundColorSpan(
                    PodioApplication.getAppContext().getResources().getColor(R.color.text_default));
            // The typed text gets the default colour, and the mention's colour span is set again
            // just after it, over the title's length.
            text.setSpan(resetColor, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            text.setSpan(lastMentionAtStart.getColorSpan(), end, end + lastMentionAtStart.getSpannable().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            lastMentionAtStart = null;
        }
    }

    public void setDeleteKeyDown(boolean deleteKeyDown) {
        this.deleteKeyDown = deleteKeyDown;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    public void setCurrentText(Editable text) {
        currentText = text;
        if (listener != null)
            listener.onTextUpdated();
    }

    /**
     * The field is cleared before deleting, because the delete fires the text watcher again and
     * would otherwise try to remove the same span twice.
     */
    public void removePendingSpan(Editable editable) {
        if (mentionToDelete != null) {
            int start = editable.getSpanStart(mentionToDelete.getColorSpan());
            int end = editable.getSpanEnd(mentionToDelete.getColorSpan());
            mentionToDelete = null;
            editable.delete(start, end);
        }
    }

    /**
     * Before text is replaced, each mention the edit overlaps or fully covers loses its colour
     * span and leaves the list. A backspace on a mention's last character instead marks the whole
     * mention for deletion. An edit beginning exactly at a mention's start is kept for
     * onTextChanged. When the text is empty, all mentions are dropped.
     */
    public void onBeforeTextChanged(Editable charSequence, int start, int count) {
        int end = start + count;

        if (mentions != null) {
            if (charSequence.length() > 0) {
                List<MentionSpan> pendingToDelete = new ArrayList();

                for (MentionSpan mentionSpan : mentions) {
                    int spanStart = charSequence.getSpanStart(mentionSpan.getColorSpan());
                    int spanEnd = charSequence.getSpanEnd(mentionSpan.getColorSpan());

                    if (overlaps(start, end, spanStart, spanEnd) || isWithin(start, end, spanStart, spanEnd)) {
                        // Example: for a span 4..9, backspace removes the character at 8, so start
                        // is 8, equal to spanEnd - 1, and the mention is marked.
                        if (deleteKeyDown && start == spanEnd - 1) {
                            deleteKeyDown = false;
                            mentionToDelete = mentionSpan;
                        } else
                            charSequence.removeSpan(mentionSpan.getColorSpan());
                        pendingToDelete.add(mentionSpan);
                    }
                    else if(start == spanStart)
                    {
                        lastMentionAtStart = mentionSpan;
                    }
                }
                // Removal waits until after the loop so the list is not changed while it is being
                // iterated.
                mentions.removeAll(pendingToDelete);
            } else
                mentions.clear();
        }

    }

    // Delivers a filter request after the delay unless cancelled
    public class FilterTask extends TimerTask {
        private String query;
        private int cursorPosition;
        /**
         * run checks this flag, so a task cancelled after the Timer has taken it up still
         * publishes nothing.
         */
        boolean cancelled;

        public FilterTask(String query, int cursorPosition) {
            this.query = query;
            this.cursorPosition = cursorPosition;
            this.cancelled = false;
        }

        @Override
        public boolean cancel() {
            cancelled = true;
            return super.cancel();
        }

        /**
         * Runs on the Timer's background thread once the 400 ms delay has passed.
         */
        @Override
        public void run() {
            if (!cancelled)
                publish(new MentionFilterRequest(query, cursorPosition));
        }
    }

    /**
     * Notified on every setCurrentText, which the text watcher calls after each edit.
     */
    public interface MentionsListener {
        void onTextUpdated();
    }
}
