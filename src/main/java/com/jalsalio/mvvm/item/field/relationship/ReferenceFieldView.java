/*
 * Edit view for a relationship field, showing the picked items above a search control that adds
 * more. setup binds both sub-views to a ReferenceFieldModel and registers this view as the
 * listener for picks and removals. Each callback updates the model first, then the views, then
 * recomputes visibility. initViews must have run before setup, refreshViews or any callback, since
 * all of them use the views it looks up.
 */
package com.jalsalio.mvvm.item.field.relationship;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.contacts.ContactListItem;

import com.jalsalio.R;
import com.jalsalio.mvvm.ActivityHost;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.mvvm.referencesearch.ReferenceSearchAssignerView;
import com.jalsalio.mvvm.referencesearch.ReferenceSearchPickedView;

import java.util.ArrayList;

public class ReferenceFieldView extends FieldBlockView implements
		ReferenceSearchAssignerView.OnReferencePickedListener, ReferenceSearchPickedView.OnItemRemovedListener {

    private FragmentManager fragmentManager;
	private ActivityHost owner;

    private ReferenceSearchPickedView pickedView;
	private ReferenceSearchAssignerView assignerView;
    private ReferenceFieldModel model;
    public ReferenceFieldView(Context context, FragmentManager fragmentManager, ActivityHost owner) {
        super(context);
        this.fragmentManager = fragmentManager;
        this.owner = owner;
    }
	
	/**
	 * Views built through this constructor or the next keep fragmentManager and owner null, and
	 * setup passes those values to the assigner unchanged.
	 */
	public ReferenceFieldView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReferenceFieldView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Hides the picked list while it is empty, and hides the assigner once a single-value field
	 * holds an item, as decided by canAddItems.
	 */
	private void refreshVisibility() {
		pickedView.setVisibility(pickedView.isEmpty() ? GONE : VISIBLE);
		assignerView.setVisibility(model.canAddItems() ? VISIBLE : GONE);
	}

	@Override
	public void onPicked(ContactListItem item) {
		model.addItem((ReferenceItem) item);
		
		pickedView.addItem(item);
		refreshVisibility();
	}

	@Override
	public void onItemRemoved(ContactListItem item) {
		model.removeItem((ReferenceItem) item);
		// Mirrors the selectAll done in the model, so the search no longer treats the removed item
		// as chosen.
		model.getPicker().deselect(item);
		refreshVisibility();
	}

	@Override
	protected boolean hasLabelIcon() {
		return true;
	}

	@Override
	public void initViews() {
		View root = View.inflate(getContext(),
				R.layout.app_field_relationship_add, this);
		
		pickedView = (ReferenceSearchPickedView) root
				.findViewById(R.id.reference_picked);
		
		assignerView = (ReferenceSearchAssignerView) root
				.findViewById(R.id.reference_assigner);
				 
	}

	@Override
	public void refreshViews() {
		// Empties both sub-views until setup fills them again from a model.
		pickedView.clear();
		assignerView.reset();
	}

	@Override
	protected void setup(FieldViewModel model) {

        this.model = (ReferenceFieldModel) model;
		
		// Setup add field
		pickedView.setItems((ArrayList) this.model.getItems(), this);
		
		assignerView.bind(this.model.getPicker(), fragmentManager, owner, this);

		refreshVisibility();
	}
}
