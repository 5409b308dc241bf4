/*
 * Formats list items and strikethrough tags during Html parsing. Each opening tag pushes a Mark
 * and attaches it as a zero-length span at the current text end. The matching closing tag pops it
 * and formats from that span's start. Nesting depth and the parent's child count give the indent
 * and the item number.
 */
package com.jalsalio.utils;

import android.text.Editable;
import android.text.Html;
import android.text.style.StrikethroughSpan;

import java.util.Stack;

import org.xml.sax.XMLReader;

public class HtmlTagHandler implements Html.TagHandler {
	/**
	 * An open tag with its nesting level and its position among its siblings.
	 */
	private static final class Mark {
		private final String tag;
		private final int level;
		private final int index;
		private int count;

		private Mark(String type, int level, int index) {
			this.tag = type;
			this.level = level;
			this.index = index;
			this.count = 0;
		}
	}

	private static final int INDENT_SCALE_FACTOR = 4;

	public static String prepareHtmlText(String htmlString) {
		if (htmlString == null)
			return null;

		// Blockquotes become plain double quotes, and newlines become explicit breaks so they
		// survive HTML parsing.
		htmlString = htmlString.replace("<blockquote>", "\"");
		htmlString = htmlString.replace("</blockquote>", "\"");
		htmlString = htmlString.replace("\n", "<br />");
		return htmlString;
	}

	private final Stack<Mark> stack = new Stack<Mark>();

	private void formatListItemTag(Mark mark, Editable editable) {
		int start = editable.getSpanStart(mark);
		if (start >= 0) {
			// The li has already been popped, so the stack top is the enclosing list. For the
			// third li in an ol, index is 3, which gives "3. ".
			if ("ul".equalsIgnoreCase(this.stack.peek().tag)) {
				String indent = getPrefix(mark.level, "\u2022 ");
				// The newline is skipped only when the item starts the text, so no blank leading
				// line appears.
				if (start > 0)
					indent = "\n" + indent;
				editable.insert(start, indent);
			} else if ("ol".equalsIgnoreCase(this.stack.peek().tag)) {
				String indent = getPrefix(mark.level, mark.index
					+ ". ");
				if (start > 0)
					indent = "\n" + indent;
				editable.insert(start, indent);
			}
		}
	}

	private void formatStrikeThroughTag(Mark mark, Editable editable) {
		int start = editable.getSpanStart(mark);
		if (start >= 0) {
			final int end = editable.length();
			editable.setSpan(new StrikethroughSpan(), start, end, 33);
		}
	}

	private void formatTag(Mark mark, Editable editable) {
		if ("li".equalsIgnoreCase(mark.tag)) {
			formatListItemTag(mark, editable);
		} else if ("del".equalsIgnoreCase(mark.tag)) {
			formatStrikeThroughTag(mark, editable);
		} else if ("strike".equalsIgnoreCase(mark.tag)) {
			formatStrikeThroughTag(mark, editable);
		}
	}

	private String getPrefix(int level, String symbol) {
		// Level 3 gives width 4, so "%1$4s" left-pads "• " to "  • ". Levels 2 and below get width
		// 1, which leaves the symbol unpadded.
		int width = level > 2 ? (level - 2) * INDENT_SCALE_FACTOR : 1;
		String prefix = String.format("%1$" + width + "s", symbol);
		return prefix;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable editable,
						  XMLReader xmlReader) {
		if (opening) {
			onTagOpen(tag);
			markTagBegin(editable);
		} else {
			Mark mark = onTagClose(tag);
			formatTag(mark, editable);
		}
	}

	private void markTagBegin(Editable editable) {
		if (this.stack.size() > 0) {
			int len = editable.length();
			// The Mark itself is the span object, so getSpanStart(mark) finds this position when
			// the tag closes.
			editable.setSpan(this.stack.peek(), len, len, 17);
		}
	}

	private Mark onTagClose(String type) throws IllegalStateException {
		// A closing tag must match the stack top; otherwise an IllegalStateException is thrown.
		if ((this.stack.size() > 0) && this.stack.peek().tag.equalsIgnoreCase(type))
			return this.stack.pop();
		throw new IllegalStateException("Unexpected closing tag " + type);
	}

	private Mark onTagOpen(String type) {
		int level = 0;
		int index = 0;
		if (this.stack.size() > 0) {
			Mark prevMark = this.stack.peek();
			level = prevMark.level + 1;
			// Raising the parent's count makes index the 1-based position among its siblings.
			index = ++prevMark.count;
		}
		if ("ol;ul;OL;UL".contains(type))
			index = 0;

		// html and body reset level, so under body a ul is level 1 and its li level 2.
		if ("html;body;HTML;BODY".contains(type))
			level = 0;

		Mark mark = new Mark(type, level, index);
		this.stack.push(mark);
		return mark;
	}
}
