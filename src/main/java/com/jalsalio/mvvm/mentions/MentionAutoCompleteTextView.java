/*
 * An AutoCompleteTextView that offers contact and space suggestions only while the cursor is
 * inside an @mention, and leaves query tracking, insertion and markup to a MentionController.
 * setup must run first. It loads the controller's saved text, attaches a ReferenceSearchAdapter
 * built on the controller's search filter, registers as the controller's data listener, and adds a
 * TextWatcher that forwards each edit; detach undoes these registrations. A keystroke reaches
 * performFiltering, which only asks the controller to schedule a filter. The controller later
 * publishes a MentionFilterRequest, and onDataChanged runs the real filtering. Picking a
 * suggestion goes to insertMention, and replaceText does nothing, so the widget never writes the
 * selection itself.
 */
package com.jalsalio.mvvm.mentions;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.jalsalio.mvvm.DataListener;
import com.jalsalio.mvvm.referencesearch.ReferenceSearchAdapter;
import app.contacts.ContactListItem;

public class MentionAutoCompleteTextView extends AutoCompleteTextView implements AdapterView.OnItemClickListener, DataListener<MentionFilterRequest> {
    private ReferenceSearchAdapter adapter;
    private MentionController mentionManager;
    private MentionTextWatcher textWatcher;
    private OnEditorCursorPositionListener cursorListener;

    public MentionAutoCompleteTextView(Context context) {
        super(context);

        configure();
    }

    public MentionAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        configure();
    }

    public MentionAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        configure();
    }


    private void configure() {

        // Clears the auto-complete input flag so the keyboard's own completion does not compete
        // with mention suggestions.
        setInputType(getInputType() & ~InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        // Stays disabled until setup supplies a controller.
        setEnabled(false);
        // The threshold uses the controller's minimum query length of 3, the same value the search
        // limit uses.
        setThreshold(MentionController.MIN_QUERY_LENGTH);

    }

    /**
     * Needs setup to have run first, because mentionManager is null until then.
     */
    public void clearMentions() {
        mentionManager.clearMentions();
    }

    /**
     * Removing the adapter hides suggestions. restoreAdapter puts back the adapter built in setup,
     * which must have run first.
     */
    public void clearAdapter() {
        setAdapter(null);
    }

    public void restoreAdapter() {
        setAdapter(adapter);
    }

    @Override
    public void onDataChanged(MentionFilterRequest data) {
        // Calls the superclass directly because this class's own performFiltering only schedules
        // another request. The int carried as cursor position is the key code that scheduleFilter
        // received, passed back here as keyCode. The query is then stored so insertMention knows
        // how many characters to replace.
        super.performFiltering(data.getQuery(), data.getCursorPosition());
        mentionManager.setFilterText(data.getQuery());
    }

    @Override
    public boolean enoughToFilter() {
        // Filtering is allowed only when the controller finds an @mention ending at a collapsed
        // cursor. Before setup it is always false.
        return mentionManager != null ? mentionManager.isInMention(getText(), getSelectionStart(), getSelectionEnd()) : false;
    }

    /**
     * Reverses setup: disables the view and unregisters the controller listener, the click
     * listener and the text watcher. The null check lets this run even if setup never did.
     */
    public void detach() {
        setEnabled(false);

        if (mentionManager != null)
            mentionManager.removeListener();

        setOnItemClickListener(null);
        removeTextChangedListener(textWatcher);
    }

    /**
     * Needs the mention spans to still be attached to the current text, since the controller finds
     * each mention by its color span.
     */
    public Editable getTextWithMentions() {
        return mentionManager.toMarkup(getText());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Add local span
        ContactListItem item = adapter.getItem(position);
        // The controller replaces the typed query, including its '@', with the item's coloured
        // title and records the mention.
        mentionManager.insertMention(getText(), item, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records whether this key is backspace so the next onBeforeTextChanged can treat deleting
        // a mention's last character as deleting the whole mention.
        if (keyCode == KeyEvent.KEYCODE_DEL)
            mentionManager.setDeleteKeyDown(true);
        else
            mentionManager.setDeleteKeyDown(false);

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // The layout is null before the first layout pass, and then no position is reported.
        Layout layout = getLayout();
        if (layout != null && cursorListener != null) {
            int line = layout.getLineForOffset(selStart);
            int baseline = layout.getLineBaseline(line);
            int ascent = layout.getLineAscent(line);

            // Get the cursor x position. Using the start position.
            float x = layout.getPrimaryHorizontal(selStart);
            int lineHeight = getLineHeight();

            // Adding 0.5 before the int cast rounds to the nearest pixel. y is the line's top,
            // since ascent is negative: baseline 40 and ascent -30 give y 10.
            cursorListener.onCursorPositionChanged((int) (x + 0.5f), (int) (baseline + ascent + 0.5f), lineHeight);
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    /**
     * The text argument is ignored, because the controller filters on the query it found in
     * isInMention.
     */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // Filtering is scheduled by the mention controller
        mentionManager.scheduleFilter(keyCode);
    }

    @Override
    protected void replaceText(CharSequence text) {
        // Intentionally empty: the mention controller inserts the selected item into the text
    }

    public void setOnEditorCursorPositionListener(OnEditorCursorPositionListener cursorListener) {
        this.cursorListener = cursorListener;
    }

    /**
     * Order matters here: the text is loaded before the watcher is added, so restoring saved text
     * is not forwarded as an edit. The view is enabled last, once every listener is in place.
     */
    public void setup(MentionController mentionManager) {
        this.mentionManager = mentionManager;

        Editable currentText = mentionManager.getCurrentText();
        if (currentText != null)
            setText(currentText);

        adapter = new ReferenceSearchAdapter(getContext(), this.mentionManager.getSearchController());
        setAdapter(adapter);

        this.mentionManager.addListener(this);

        setOnItemClickListener(this);

        textWatcher = new MentionTextWatcher(mentionManager, this);

        addTextChangedListener(textWatcher);

        setEnabled(true);
    }

    public interface OnEditorCursorPositionListener {
        void onCursorPositionChanged(int x, int y, int lineHeight);
    }

    /**
     * Each callback reads view.getText() instead of the callback's own argument, so the controller
     * always works on the view's live Editable.
     */
    private static class MentionTextWatcher implements TextWatcher {
        private MentionController manager;
        private MentionAutoCompleteTextView view;

        public MentionTextWatcher(MentionController manager, MentionAutoCompleteTextView view) {
            this.manager = manager;
            this.view = view;
        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Called by hand because an edit can move the cursor without a selection callback, and
            // the cursor listener must follow.
            view.onSelectionChanged(view.getSelectionStart(), view.getSelectionEnd());
            // Deletes the rest of a mention marked during beforeTextChanged before the text is
            // saved, so the saved text never holds half a mention.
            manager.removePendingSpan(view.getText());
            manager.setCurrentText(view.getText());
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // count is how many characters are about to be replaced from start; the controller
            // uses it to find the mentions those characters touch.
            manager.onBeforeTextChanged(view.getText(), start, count);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // The number of inserted characters is passed in the controller's parameter named
            // before.
            manager.onTextChanged(view.getText(), start, count);
        }

    }
}
