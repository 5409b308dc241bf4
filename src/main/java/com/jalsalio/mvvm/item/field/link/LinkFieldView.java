/*
 * Read-only block that lists a link field's embeds: setup builds an EmbedListAdapterImpl from a
 * copy of the model's embeds and attaches it, and refreshViews detaches it again. initViews must
 * run first to find the list view.
 */
package com.jalsalio.mvvm.item.field.link;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalsalio.R;
import com.jalsalio.mvvm.embedviewer.EmbedViewModel;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.widget.ScrollViewableListView;

import java.util.List;

public class LinkFieldView extends FieldBlockView {

	private ScrollViewableListView embedsList;

	public LinkFieldView(Context context) {
		super(context);
	}

	public LinkFieldView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinkFieldView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initViews() {
		View view = View.inflate(getContext(), R.layout.app_field_link, this);
		embedsList = (ScrollViewableListView) view.findViewById(R.id.rows);
		// Gives the list a description for accessibility services.
		embedsList.setContentDescription("links associated with this item");
	}

	@Override
	public void refreshViews() {
		embedsList.setAdapter(null);
	}

	@Override
	protected boolean hasLabelIcon() {
		return false;
	}

	@Override
	protected void setup(FieldViewModel model) {
		LinkFieldModel linkFieldModel = (LinkFieldModel) model;
		List<EmbedViewModel> embeds = linkFieldModel.getEmbedsCopy();
		// A new adapter is built on each setup, so the list shows the model's embeds as they are
		// at that moment.
		EmbedListAdapterImpl eadpater = new EmbedListAdapterImpl(getContext(), linkFieldModel, embeds);
		embedsList.setAdapter(eadpater);
	}
}
