/*
 * Binds rows of a filtered-items cursor to a list layout showing the title, creation time and
 * author, and keeps each row's item id and rights as view tags. It registers a content observer on
 * the cursor and serves as the wrapped adapter of the endless filtered-items list, which replaces
 * its cursor through changeCursor.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.database.Cursor;
import androidx.cursoradapter.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.utils.TimeZoneUtils;

public final class FilteredItemsListAdapter extends CursorAdapter
{
	private final LayoutInflater inflater;
	private final int layout;

	public FilteredItemsListAdapter(final Context context, final Cursor c)
	{
		super(context, c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

		inflater = LayoutInflater.from(context);

		layout = R.layout.list_item_filtered;
	}

	@Override
	public View newView(final Context context, final Cursor c, final ViewGroup parent)
	{
		final ViewHolder holder = new ViewHolder();

		final View view = inflater.inflate(layout, null);
		holder.title = (TextView) view.findViewById(R.id.title);
		holder.createdOn = (TextView) view.findViewById(R.id.created_on);
		holder.createdBy = (TextView) view.findViewById(R.id.created_by);
		view.setTag(holder);

		return view;
	}

	@Override
	public void bindView(final View view, final Context context, final Cursor cursor)
	{
		final ViewHolder holder = (ViewHolder) view.getTag();

		// Tag -8 holds the item id and tag -17 the rights string, for click handlers to read.
		view.setTag(-8, cursor.getInt(cursor.getColumnIndex("item_id")));
		view.setTag(-17, cursor.getString(cursor.getColumnIndex("rights")));
		holder.title.setText(cursor.getString(cursor.getColumnIndex("title")));
		// The stored UTC creation time is shown converted by TimeZoneUtils into a local relative
		// form.
		holder.createdOn.setText(TimeZoneUtils.getLocalNiceTimeDiffFromUTC(cursor.getString(cursor.getColumnIndex("created_on"))));
		holder.createdBy.setText(cursor.getString(cursor.getColumnIndex("created_by")));
	}

	/**
	 * Positions at or beyond the cursor's row count are disabled.
	 */
	@Override
	public boolean isEnabled(int position)
	{
		return position < this.getCursor().getCount();
	}

	public interface VIEW_TAG_KEYS
	{

	}

	public static class ViewHolder
	{
		public TextView title;
		public TextView createdBy;
		public TextView createdOn;
	}

	/**
	 * Reports stable ids, which CursorAdapter takes from the cursor's _id column.
	 */
	@Override
	public boolean hasStableIds()
	{
		return true;
	}

}
