/*
 * Supplies the embed list adapter with plain EmbedView rows, each tagged with a ViewHolder so the
 * base adapter can recycle and bind it.
 */
package com.jalsalio.mvvm.item.field.link;

import android.content.Context;

import com.jalsalio.mvvm.embedviewer.EmbedView;
import com.jalsalio.mvvm.embedviewer.AbstractEmbedView;
import com.jalsalio.mvvm.embedviewer.EmbedViewModel;

import java.util.List;

public class EmbedListAdapterImpl extends EmbedListAdapter {

	public EmbedListAdapterImpl(Context context, LinkFieldModel listener, List<EmbedViewModel> embeds) {
		super(context, listener, embeds);
	}

	@Override
	protected AbstractEmbedView createView() {
		EmbedView view = new EmbedView(getContext());

		ViewHolder viewHolder = new ViewHolder();
		viewHolder.view = view;
		view.setTag(viewHolder);

		return view;
	}
}
