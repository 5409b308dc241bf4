/*
 * Read-only view of an organisation tag field. setup lists the field's tag names through a fresh
 * OrganisationTagListAdapter. refreshViews detaches the adapter so a reused view drops the
 * previous field's rows.
 */
package com.jalsalio.mvvm.item.field.organisation_tag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalsalio.R;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.widget.ScrollViewableListView;

public class OrganisationTagView
	extends FieldBlockView
{

	private ScrollViewableListView	list;


	public OrganisationTagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OrganisationTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OrganisationTagView(Context context) {
		super(context);
	}

	@Override
	protected boolean hasLabelIcon() {
		// Unlike the edit view, this one shows no label icon.
		return false;
	}

	@Override
	public void initViews() {
		View v = View.inflate(getContext(), R.layout.app_field_org_tag, this);
		list = (ScrollViewableListView) v.findViewById(R.id.rows);
	}

	@Override
	public void refreshViews() {
	    list.setAdapter(null);
	}
	
	@Override
	protected void setup(FieldViewModel vm) {
		OrganisationTagField field = (OrganisationTagField) vm;
		OrganisationTagListAdapter adapter = new OrganisationTagListAdapter(getContext(),
				field.getTagNames());
		list.setAdapter(adapter);
	}
}
