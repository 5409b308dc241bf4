/*
 * Edit view for organisation tags. setup binds an OrganisationTagField and builds an edit adapter
 * over its tag names. It then binds the search widget to the field's presenter, registers for
 * field events and asks for the current add button state. Tags arrive in two ways: picking an org
 * tag from the search results, or typing text and pressing add. The field answers the add button
 * with an ADD_BUTTON_CLICKED event. refreshViews undoes setup by detaching the adapter, resetting
 * search, dropping the field's listener and clearing the click handler.
 */
package com.jalsalio.mvvm.item.field.organisation_tag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.jalsalio.R;
import com.jalsalio.mvvm.DataListener;
import com.jalsalio.mvvm.Event2;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.mvvm.referencesearch.ReferenceSearchAssignerView;
import com.jalsalio.widget.ScrollViewableListView;

import app.contacts.ContactListItem;

public class OrganisationTagEditView
	extends FieldBlockView
	implements DataListener<Event2>, ReferenceSearchAssignerView.OnReferencePickedListener
{

	private ScrollViewableListView			list;
	private OrganisationTagEditAdapter		adapter;
	private View							addButton;
	private OrganisationTagField			field;
	private ReferenceSearchAssignerView		searchAssigner;
	/**
	 * Set only by the Context and FragmentManager constructor; the other constructors leave it
	 * null, and setup passes it to the search widget as it is.
	 */
	private FragmentManager	fragmentManager;


	public OrganisationTagEditView(Context context,
			AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public OrganisationTagEditView(Context context, FragmentManager fragmentManager) {
	    super(context);
	    this.fragmentManager = fragmentManager;
	}

	public OrganisationTagEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onPicked(ContactListItem item) {
		// Picked items of any other type are ignored.
		if (item.getType() == ContactListItem.ItemType.org_tag) {
			adapter.addTag(item.getTitle());
		}
	}

	@Override
	protected boolean hasLabelIcon() {
		return true;
	}

	@Override
	public void initViews() {
		View v = View.inflate(getContext(), R.layout.app_field_org_tag_add, this);
		list = (ScrollViewableListView) v.findViewById(R.id.rows);
		searchAssigner = (ReferenceSearchAssignerView) v.findViewById(R.id.reference_assigner);
		addButton = v.findViewById(R.id.add_btn);
	}
	
	@Override
	public void refreshViews() {
	    list.setAdapter(null);
        searchAssigner.reset();
        
        // field is null until the first setup, so there is no listener to remove then.
        if (field != null) {
            field.removeListener();
        }
        
        addButton.setOnClickListener(null);
	}

	@Override
	public void onDataChanged(Event2 event) {
		switch (event.getType()) {
			case ADD_BUTTON_STATE_CHANGE:
				OrganisationTagField.AddButtonStateChangedEvent e1 = (OrganisationTagField.AddButtonStateChangedEvent) event;
				addButton.setVisibility(e1.isVisible() ? VISIBLE : GONE);
			break;

			case ADD_BUTTON_CLICKED:
				OrganisationTagField.AddButtonClickedEvent e2 = (OrganisationTagField.AddButtonClickedEvent) event;
				String text = e2.getText();
				// The field sends empty text when the tag is already present, so nothing is added,
				// but the query is still cleared.
				if (!text.isEmpty()) {
					adapter.addTag(text);
				}
				searchAssigner.clearText();
			break;
		}
	}

	@Override
	protected void setup(FieldViewModel vm) {
		field = (OrganisationTagField) vm;
		// The adapter must exist before the field listener is set, because add events call it.
		adapter = new OrganisationTagEditAdapter(getContext(), field.getTagNames(), field);
		list.setAdapter(adapter);
		
		searchAssigner.bind(field.getReferenceSearch(), fragmentManager, null,
				this);

		field.setDataListener(this);
		// Sent after registering so the button's visibility matches the field's stored state at
		// once.
		field.publishAddButtonState();
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				field.onAddClicked();
			}
		});
	}
}
