/*
 * Edits a contact field with two widgets: a view of picked contacts and a search assigner bound to
 * the model's presenter. Picks and removals are first applied to the model, then mirrored in the
 * picked view or the presenter's selection, and the picked view is hidden when it holds no items.
 * refreshViews empties both widgets before the next setup.
 */
package com.jalsalio.mvvm.item.field.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.jalsalio.R;
import com.jalsalio.mvvm.ActivityHost;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.mvvm.referencesearch.ReferenceSearchAssignerView;
import com.jalsalio.mvvm.referencesearch.ReferenceSearchPickedView;

import java.util.ArrayList;

import app.contacts.ContactListItem;

public class ReferenceContactFieldView extends FieldBlockView implements
		ReferenceSearchAssignerView.OnReferencePickedListener,
		ReferenceSearchPickedView.OnItemRemovedListener {

	private ReferenceSearchPickedView pickedView;

	private ReferenceSearchAssignerView assignerView;

	private ContactFieldModel model;

	private FragmentManager fragmentManager;

	/**
	 * This and the fragment manager are set only by the first constructor and are passed to the
	 * assigner in setup.
	 */
	private ActivityHost referenceContext;

	public ReferenceContactFieldView(Context context, FragmentManager fm, ActivityHost host) {
		super(context);
		this.fragmentManager = fm;
		this.referenceContext = host;
	}

	public ReferenceContactFieldView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReferenceContactFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected boolean hasLabelIcon() {
		return true;
	}

	@Override
	public void initViews() {
		View rootView = View.inflate(getContext(), R.layout.app_field_contacts_add, this);
		pickedView = (ReferenceSearchPickedView) rootView.findViewById(R.id.reference_picked);
		assignerView = (ReferenceSearchAssignerView) rootView.findViewById(R.id.reference_assigner);
	}

	@Override
	public void refreshViews() {
		pickedView.clear();
		assignerView.reset();
	}

	@Override
	protected void setup(FieldViewModel viewModel) {
		model = (ContactFieldModel) viewModel;
		// The picked view gets its own copy of the contacts, which is why onPicked adds each new
		// item to it as well as to the model.
		pickedView.setItems((ArrayList) model.getContacts(), this);
		assignerView.bind(model.getSearch(), fragmentManager, referenceContext, this);
		refreshVisibility();
	}

	private void refreshVisibility() {
		// Re-checked after setup and after each pick or removal, so the list disappears once its
		// last item is removed.
		pickedView.setVisibility(pickedView.isEmpty()? View.GONE : View.VISIBLE);
	}

	@Override
	public void onItemRemoved(ContactListItem item) {
		// Updates the model first, then drops the item from the presenter's selection so it can be
		// picked again.
		model.removeContact(item);
		model.getSearch().deselect(item);
		refreshVisibility();
	}

	@Override
	public void onPicked(ContactListItem item) {
		// The model records the change and marks the field changed before the picked view shows
		// the item.
		model.addContact(item);
		pickedView.addItem(item);
		refreshVisibility();
	}

}
