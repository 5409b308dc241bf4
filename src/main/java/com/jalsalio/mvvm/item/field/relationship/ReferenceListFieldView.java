/*
 * Read-only view of a relationship field: setup takes the ReferenceFieldModel's items and shows
 * them through a new ReferenceListAdapter in the list found by initViews. Unlike
 * ReferenceFieldView, it shows no label icon and offers no picking or removal.
 */
package com.jalsalio.mvvm.item.field.relationship;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalsalio.R;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.widget.ScrollViewableListView;

import java.util.List;

public class ReferenceListFieldView extends FieldBlockView {

	private ScrollViewableListView listView;

	public ReferenceListFieldView(Context context) {
		super(context);
	}

	public ReferenceListFieldView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public ReferenceListFieldView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected boolean hasLabelIcon() {
		return false;
	}

	@Override
	public void initViews() {
		View root = View.inflate(getContext(),
				R.layout.app_field_relationship, this);

		listView = (ScrollViewableListView) root.findViewById(R.id.rows);
	}

	@Override
	public void refreshViews() {
		// Detaching the adapter leaves the list empty until setup supplies a new one.
		listView.setAdapter(null);
	}

	@Override
	protected void setup(FieldViewModel presenter) {
		ReferenceFieldModel model = (ReferenceFieldModel) presenter;
				
		// Create ListView adapter
		List<ReferenceItem> items = model.getItems();
		ReferenceListAdapter adapter = new ReferenceListAdapter(getContext(), items);
		listView.setAdapter(adapter);
	}
}
