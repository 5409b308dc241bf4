/*
 * Shared view model for phone and email fields. It holds the rows, the type chosen for the next
 * row, the text typed for it, and a dirty flag. Rows loaded from stored values go through
 * addItemInternal and leave the field clean. Rows the user adds go through addAndMark, and
 * removals also set dirty, which isChanged reports. It tracks whether the type dialog is pending,
 * so a recreated view can reattach to it.
 */
package com.jalsalio.mvvm.item.field.phone_and_email;

import androidx.fragment.app.FragmentManager;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.dialogs.DialogFactory;
import com.jalsalio.activity.fragments.dialogs.SingleChoiceDialogFragment;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.sdk.domain.field.Field2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class PhoneEmailField extends FieldViewModel<Collection<ContactItem>> {
	
	private boolean dirty;
	/**
	 * Holds resource ids from getTypeLabels, where position i names type index i.
	 */
	private int[] labelIds;
	private Collection<ContactItem> items;
	/**
	 * Index into labelIds and into the subclass's type map. It defaults to 0, the first type.
	 */
	private int selectedType;
	private String note;
	private ChangeListener listener;
	private TypeDialogTag typeDialogTag;

	public interface ChangeListener {
		void onChanged();
	}

	public PhoneEmailField(Field2 field) {
		super(field);
		// The subclass override runs before the subclass constructor body, so getTypeLabels must
		// not read subclass fields.
		this.labelIds = getTypeLabels();
		this.items = new ArrayList<ContactItem>();
		this.selectedType = 0;
		this.note = "";
		this.typeDialogTag = new TypeDialogTag("chose_email_phone_type_dialog");
	}

	@Override
	public boolean isChanged() {
		return this.dirty;
	}

	public abstract ContactItem createItem();

	/**
	 * Marks the field dirty before adding. Loading calls addItemInternal directly so the field
	 * stays clean.
	 */
	protected ContactItem addAndMark(ContactItem item) {
		dirty = true;
		return addItemInternal(item);
	}

	protected abstract int[] getTypeLabels();

	public int getSelectedType() {
		return selectedType;
	}

	public String getNote() {
		return note;
	}
	
	/**
	 * Resolves the names on each call. For example, EmailField's labels give three names, with
	 * index 1 for home.
	 */
	public String[] getTypeNames() {
		String[] names = new String[labelIds.length];
		for (int i = 0; i < labelIds.length; i++) {
			names[i] = PodioApplication.getAppContext().getString(labelIds[i]);
		}
		return names;
	}

	public abstract int getMaxLength();

	public List<ContactItem> getItems() {
		// Returns a copy, so callers cannot change the field's rows through it.
		return new ArrayList<ContactItem>(items);
	}

	public abstract int getHintResource();

	protected ContactItem addItemInternal(ContactItem item) {
		items.add(item);
		if (listener != null) {
			listener.onChanged();
		}
		return item;
	}

	public void showTypeDialog(FragmentManager fragmentManager, SingleChoiceDialogFragment.SelectionListener listener) {
		// Pending is set before the dialog is shown, so restoreTypeDialog can find it by tag after
		// a recreation.
		typeDialogTag.setPending(true);
		DialogFactory
			.newSelectionListDialog(
					PodioApplication.getAppContext().getResources().getString(R.string.choose_type), 
					getTypeNames(), 
					getSelectedType(), 
					listener)
					.show(fragmentManager, typeDialogTag.getTag());
	}
	
	/**
	 * Uses equals, so the first equal row is removed. The listener fires before dirty is set.
	 */
	protected void removeItem(ContactItem item) {
		items.remove(item);
		if (listener != null) {
			listener.onChanged();
		}
		dirty = true;
	}

	public void selectType(int selectedType) {
		this.selectedType = selectedType;
		// Choosing a type ends the pending state, so restoreTypeDialog will not look for the
		// dialog again.
		typeDialogTag.setPending(false);
	}

	public void setNote(String note) {
		this.note = note;
	}

	@Override
	public int getLayoutId() {
		return FieldTypeIds.TYPE_PHONE_EMAIL;
	}

	@Deprecated
	public void setChangeListener(ChangeListener listener) {
		this.listener = listener;
	}

	// Reattaches the listener to a type dialog that is still showing
	public void restoreTypeDialog(FragmentManager fragmentManager, SingleChoiceDialogFragment.SelectionListener listener) {
		if (typeDialogTag.isPending()) {
			SingleChoiceDialogFragment dialog = (SingleChoiceDialogFragment) fragmentManager.findFragmentByTag(typeDialogTag.getTag());
			if (dialog != null) {
				dialog.setListener(listener);
			} else {
				// The dialog is gone, so pending is cleared to stop later lookups.
				typeDialogTag.setPending(false);
			}
		}
	}

	/**
	 * Pairs the fragment tag with whether a dialog shown under that tag still awaits a choice.
	 */
	public static class TypeDialogTag {
		private String tag;
		private boolean pending = false;

		public TypeDialogTag(String tag) {
			this.tag = tag;
		}

		public String getTag() {
			return tag;
		}

		public boolean isPending() {
			return pending;
		}

		public void setPending(boolean state) {
			this.pending = state;
		}
	}
}
