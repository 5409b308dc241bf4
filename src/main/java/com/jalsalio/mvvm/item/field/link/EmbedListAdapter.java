/*
 * Base list adapter for link embeds: it keeps its own list of embeds, creates rows through the
 * subclass's createView and binds each row to its embed on every getView. Removing an embed also
 * removes it from the LinkFieldModel, but refreshing the list after a removal is left to the
 * caller.
 */
package com.jalsalio.mvvm.item.field.link;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalsalio.mvvm.embedviewer.AbstractEmbedView;
import com.jalsalio.mvvm.embedviewer.EmbedViewModel;

import java.util.ArrayList;
import java.util.List;

public abstract class EmbedListAdapter extends BaseAdapter {
	protected static class ViewHolder {
		AbstractEmbedView view;
	}

	private List<EmbedViewModel> embeds;
	private Context context;
	private final LayoutInflater inflater;
	private LinkFieldModel listener;

	public EmbedListAdapter(Context context, LinkFieldModel listener, List<EmbedViewModel> embeds) {
		// Copied so that later changes here do not alter the caller's list.
		this.embeds = new ArrayList<EmbedViewModel>(embeds);
		this.listener = listener;
		this.context = context;

		inflater = LayoutInflater.from(context);
	}

	public void addEmbed(EmbedViewModel embed) {
		embeds.add(embed);
		notifyDataSetChanged();
	}

	protected void bindView(EmbedViewModel embed, View view) {
		ViewHolder tag = (ViewHolder) view.getTag();
		tag.view.setup(embed);
	}

	protected abstract AbstractEmbedView createView();

	protected Context getContext() {
		return context;
	}

	protected List<EmbedViewModel> getEmbedsCopy() {
		return new ArrayList<EmbedViewModel>(embeds);
	}

	protected LayoutInflater getInflater() {
		return inflater;
	}

	public void removeEmbed(EmbedViewModel embed) {
		embeds.remove(embed);
		listener.removeEmbed(embed);
	}

	@Override
	public int getCount() {
		return embeds.size();
	}

	@Override
	public Object getItem(int position) {
		return embeds.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when an embed is removed.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		AbstractEmbedView embedView;
		// Recycled rows reuse the view stored in their ViewHolder tag, so createView must set that
		// tag.
		if (view == null) {
			embedView = createView();
		} else {
			ViewHolder tag = (ViewHolder) view.getTag();
			embedView = tag.view;
		}

		bindView(embeds.get(position), embedView);
		return embedView;
	}

}
