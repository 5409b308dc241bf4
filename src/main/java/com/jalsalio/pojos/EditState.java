/*
 * Holds a snapshot of a contact's edit: the profile before and after the edit, three flags, a
 * position and a count.
 */
package com.jalsalio.pojos;

public class EditState {

	private final ContactProfile original;
	private final ContactProfile edited;
	private final boolean hidden;
	private final boolean locked;
	private final boolean required;
	private final int position;
	private final int count;

	/**
	 * All fields are final, so a change needs a new instance. The profiles are stored by
	 * reference.
	 */
	public EditState(ContactProfile original, ContactProfile edited, boolean hidden, boolean locked,
			boolean required, int position, int count) {
		this.original = original;
		this.edited = edited;
		this.hidden = hidden;
		this.locked = locked;
		this.required = required;
		this.position = position;
		this.count = count;
	}

	public ContactProfile getOriginal() {
		return original;
	}

	public ContactProfile getEdited() {
		return edited;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isRequired() {
		return required;
	}

	public int getPosition() {
		return position;
	}

	public int getCount() {
		return count;
	}
}
