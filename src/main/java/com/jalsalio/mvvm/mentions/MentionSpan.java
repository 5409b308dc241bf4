/*
 * Holds one inserted mention: the text it belongs to, the coloured title, the ForegroundColorSpan
 * that marks its range, its markup, and whether it targets a user or a space, along with that
 * target's id. MentionController finds the mention's current position through the colour span.
 */
package com.jalsalio.mvvm.mentions;

import android.text.Editable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.jalsalio.mvvm.BasePresenter;

public class MentionSpan extends BasePresenter<Void> implements Comparable<MentionSpan> {
    private Editable editable;
    private SpannableString spannable;
    private ForegroundColorSpan colorSpan;
    private String markup;
    private boolean userMention;
    private long targetId;

    public MentionSpan(Editable editable, SpannableString spannable, ForegroundColorSpan colorSpan, String markup, boolean userMention, long targetId) {
        this.editable = editable;
        this.spannable = spannable;
        this.colorSpan = colorSpan;
        this.markup = markup;
        this.userMention = userMention;
        this.targetId = targetId;
    }

    public ForegroundColorSpan getColorSpan() {
        return this.colorSpan;
    }

    public SpannableString getSpannable() {
        return spannable;
    }

    public boolean isUser() {
        return userMention;
    }

    @Override
    public int compareTo(MentionSpan mentionSpan) {
        // Each mention is placed by where its color span starts in its own text now, so sorting
        // follows edits. A detached span reports -1 and sorts first.
        return editable.getSpanStart(colorSpan) - editable.getSpanStart(mentionSpan.colorSpan);
    }

    public long getTargetId() {
        return targetId;
    }

    public String getMarkup() {
        return markup;
    }

}
