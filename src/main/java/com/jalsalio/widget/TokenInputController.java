package com.jalsalio.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A controller that controls a layout. What can be done: - Add new
 * values to the layout - Remove existing values from the layout
 * 
 */
public class TokenInputController implements TextWatcher,
		View.OnFocusChangeListener {

	private ViewGroup container;
	private LayoutInflater inflater;
	/**
	 * The counter is static, so keys stay unique across all controller instances in the process,
	 * and the input row takes one as well.
	 */
	private static int idCounter = -1;

	private EditTextRow inputChip;
	private String lastText = "";
	private boolean textDirty = false;

	private ArrayList<EditTextRow> chips = new ArrayList<EditTextRow>();
	private Context context;
	private Integer type = null;

	// here, we create new instance of view and add it to the container
	public TokenInputController(Context context,LayoutInflater inflater, ViewGroup container, String hint, Integer type) {
		this.container = container;
		this.inflater = inflater;
		this.context = context;
		setupInput(inflater, hint,type);
	}

	// we create ides ourself
	private String nextId() {
		idCounter++;
		return "" + idCounter;
	}

	private void setupInput(LayoutInflater inflater, String hint, Integer type) {
		// initially we will add the one view that always must be there -
		// the one to input text
		this.inputChip = new EditTextRow(this.context, nextId(), inflater, hint, "", true, type);
		this.inputChip.setTextWatcher(this);
		this.inputChip.getEditText().setOnFocusChangeListener(this);
		this.container.addView(this.inputChip.getRowLayout());
		this.type = type;
	}

	private void clearChips() {
		this.container.removeAllViews();
		// must re-add input
		this.container.addView(this.inputChip.getRowLayout());
		chips.clear();
	}

	private void bindRemoveClick(final EditTextRow chip) {
		chip.setDeleteClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeChip(chip.getKey());
			}
		});

	}

	private void bindTextWatcher(final EditTextRow chip) {
		chip.setTextWatcher(new TextWatcher() {
			String previousText = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Removal fires only when a non-empty chip becomes empty, so a chip that starts
				// empty is not removed by later edits.
				if (!TextUtils.isEmpty(previousText)
						&& TextUtils.isEmpty(s.toString())) {
					removeChip(chip.getKey());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				previousText = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public boolean removeChip(String key) {
		// copy the list
		ArrayList<EditTextRow> temp = new ArrayList<EditTextRow>(chips);
		for (EditTextRow chip : temp) {
			if (chip.getKey().equals(key)) {
				this.container.removeView(chip.getRowLayout());
				return chips.remove(chip);
			}
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// We purposely do not implement this method
	}

	/*
	 * When a user removes all the text from one chip, the chip will be removed.
	 * This is handled in another TextWatcher
	 */
	@Override
	public void afterTextChanged(Editable editable) {
		// Dirty means the input differs from the text last committed, which decides whether losing
		// focus turns the input into a chip.
		if (!TextUtils.equals(editable.toString(), lastText)) {
			textDirty = true;
		} else {
			textDirty = false;
		}
	}

	public boolean allChipsValid() {
		boolean allValid = true;
		for (EditTextRow chip : chips) {
			// Every chip is validated even after one fails, so each chip can show its own state.
			if (chip.validate() && allValid) {
				allValid = true;
			} else {
				allValid = false;
			}
		}

		return allValid;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public String[] getValues() {
		// Null is returned when there are no chips and the input is empty, rather than an empty
		// array.
		String inputText = this.inputChip.toString();
		if (this.chips.isEmpty() && TextUtils.isEmpty(inputText)) {
			return null;
		}
		ArrayList<String> values = new ArrayList<String>();
		for (int index = 0; index < this.chips.size(); index++) {
			EditTextRow currentChip = chips.get(index);
			String currentValue = currentChip.toString();
			if (!TextUtils.isEmpty(currentValue)) {
				values.add(currentValue);
			}
		}
		// Text still in the input row is returned last, after the chips.
		if ((!TextUtils.isEmpty(inputText))) {
			values.add(inputText);
		}
		return values.toArray(new String[values.size()]);
	}

	public void clearChipStates() {
		// copy the list
		ArrayList<EditTextRow> temp = new ArrayList<EditTextRow>(chips);
		for (EditTextRow chip : temp) {
			chip.clear();
		}
	}

	public String addChip(String text) {
		if (text == null) {
			return null;
		}

		// we do not allow chips with empty text
		if (TextUtils.isEmpty(text.trim())) {
			return null;
		}

		String key = nextId();
		EditTextRow newChip = new EditTextRow(this.context, key, this.inflater, "", text, true, this.type);
		bindTextWatcher(newChip);
		bindRemoveClick(newChip);

		chips.add(newChip);
		// The input row is kept as the last child, so new chips go just before it; this relies on
		// the input being the only non-chip child.
		int newtIndex = container.getChildCount() - 1;
		container.addView(newChip.getRowLayout(), newtIndex);
		return key;
	}

	public String[] setChips(String[] values) {
		clearChips();
		// A value rejected by addChip leaves null at its index, so keys line up with values.
		String[] keys = new String[values.length];
		for (int index = 0; index < values.length; index++) {
			String currentValue = values[index];
			String key = addChip(currentValue);
			keys[index] = key;
		}
		return keys;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			if (this.textDirty) {
				String txt = this.inputChip.getEditText().getText().toString();
				String key = addChip(txt);
				// only when chip was added, we will clear the input field
				if (key != null) {
					this.inputChip.getEditText().setText("");
				}
				this.lastText = "";
				this.textDirty = false;
			}
		}

		boolean inputEmpty = TextUtils.isEmpty(this.inputChip.getEditText()
				.getText().toString());
		// The delete button of the input row is toggled only while the input is empty, and is
		// otherwise left as it was.
		if (hasFocus && inputEmpty) {
			this.inputChip.setDeleteVisible(true);
		} else if (!hasFocus && inputEmpty) {
			this.inputChip.setDeleteVisible(false);
		}
	}
}
