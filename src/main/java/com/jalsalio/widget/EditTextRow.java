/*
 * Builds a row from the edit_text_with_delete layout: an EditText with a delete view that clears
 * it, identified by a key. A watcher makes the delete view follow the text, and an optional
 * maximum length is enforced by a second watcher that truncates over-long text and shows a toast.
 * setDeleteActive switches the clear-and-show behaviour on or off. Equality and hashing depend
 * only on the key, so rows with the same key match whatever their text.
 */
package com.jalsalio.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.jalsalio.R;

public class EditTextRow {
	private ViewGroup rowLayout;
	private EditText editText;
	private View deleteView;
	private String key;
	/**
	 * Integer.MAX_VALUE means no limit; only a positive maxLength passed to the constructor
	 * replaces it.
	 */
	private int maxLength = Integer.MAX_VALUE;
	private Context context;

	/**
	 * Clearing through setText fires the text watchers, so the visibility watcher hides the delete
	 * view again.
	 */
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!TextUtils.isEmpty(editText.getText().toString())) {
				editText.setText("");
			}

		}
	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Text made only of spaces counts as empty and keeps the delete view hidden.
			if (s.toString().trim().equals("")) {
				deleteView.setVisibility(View.INVISIBLE);
			} else {
				deleteView.setVisibility(View.VISIBLE);
			}

		}
	};

	/**
	 * text must not be null, since initRow trims it; a null or non-positive maxLength leaves the
	 * row unlimited.
	 */
	public EditTextRow(Context context, String key, LayoutInflater li, String emptyText, String text, boolean textWatcherActive, Integer maxLength) {
		this.context = context;
		initRow(key, li, emptyText, text, textWatcherActive, maxLength);
	}

	private void attachValidator() {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before,
			        final int count) {
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count,
			        final int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
				validate();
			}

		});
	}

	private void initRow(String key, LayoutInflater li, String emptyText, String text, boolean textWatcherActive, Integer maxLength) {
		this.key = key;
		rowLayout = (ViewGroup) li.inflate(R.layout.edit_text_with_delete, null);
		deleteView = rowLayout.findViewById(R.id.row_delete_view);
		editText = (EditText) rowLayout.findViewById(R.id.row_content);

		// by default the delete view is invisible at first
		deleteView.setVisibility(View.INVISIBLE);
		// The watcher is registered before the initial text is set, so when the row is active a
		// non-blank starting text already shows the delete view.
		setDeleteActive(textWatcherActive);

		editText.setHint(emptyText);
		editText.setText(text.trim());

		if (maxLength != null && maxLength > 0) {
			this.maxLength = maxLength;
			// The validator is added after the initial text is set, so it checks later edits, not
			// the starting text.
			attachValidator();
		}
	}

	private boolean isWithinLimit() {
		return editText.getText().toString().length() <= maxLength;
	}

	private void truncateToMax() {
		// Keeps the first maxLength characters and puts the cursor at the end: with a limit of 10
		// and a 14-character paste, 4 characters are dropped and the cursor lands at 10. This
		// setText re-enters validate through the watcher, which then finds the text within the
		// limit.
		editText.setText(editText.getText().toString().substring(0, maxLength));
		editText.setSelection(maxLength);

		Toast.makeText(context, context.getString(R.string.max_string_length_hit, maxLength),
		        Toast.LENGTH_SHORT).show();
	}

	public void clear() {
		editText.setText("");
	}

	public EditText getEditText() {
		return editText;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (getClass() != o.getClass()) {
			return false;
		}
		EditTextRow other = (EditTextRow) o;
		if (key == null) {
			if (other.key != null) {
				return false;
			}
		} else if (!key.equals(other.key)) {
			return false;
		}

		return true;
	}

	public String getKey() {
		return key;
	}

	public ViewGroup getRowLayout() {
		return rowLayout;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses only key, matching equals: 31 + key.hashCode(), or 31 for a null key.
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		return result;
	}

	public boolean validate() {
		if (!isWithinLimit()) {
			truncateToMax();
			return false;
		} else {
			return true;
		}
	}

	public void setDeleteVisible(boolean isShown) {
		if (isShown) {
			deleteView.setVisibility(View.VISIBLE);
		} else {
			deleteView.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setDeleteActive(boolean isActive) {
		if (isActive) {
			deleteView.setOnClickListener(deleteClickListener);
			editText.addTextChangedListener(textWatcher);
		} else {
			// The click listener stays set but the view stops taking clicks; setDeleteActive(true)
			// restores clicks because setOnClickListener makes the view clickable again. The
			// current visibility is left unchanged.
			deleteView.setClickable(false);
			editText.removeTextChangedListener(textWatcher);
		}
	}

	public void setDeleteClickListener(View.OnClickListener deleteClickListener) {
		// Stored so that a later setDeleteActive(true) attaches this listener instead of the
		// default clearing one.
		this.deleteClickListener = deleteClickListener;
		deleteView.setOnClickListener(deleteClickListener);
	}

	public void setTextWatcher(TextWatcher textWatcher) {
		this.textWatcher = textWatcher;
		// Removing first keeps the given watcher from being registered twice when it is already
		// attached.
		editText.removeTextChangedListener(textWatcher);
		editText.addTextChangedListener(textWatcher);
	}

	public void setPaddingAll(int cleft, int ctop, int cright, int cbottom) {
		editText.setPadding(cleft, ctop, cright, cbottom);
		deleteView.setPadding(cleft, ctop, cright, cbottom);
	}

	public void setSingleLineMode(boolean isSingleLine) {
		editText.setSingleLine(isSingleLine);
	}

	@Override
	public String toString() {
		return editText.getText().toString().trim();
	}
}
