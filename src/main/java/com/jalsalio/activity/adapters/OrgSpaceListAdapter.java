/*
 * Shows organizations and spaces from one cursor, choosing an organization layout or a space
 * layout for each row from its view_type column. newView builds the matching holder and records
 * the type under tag -1, and bindView reads that tag to know which holder class to fill. Only
 * space rows can be selected, and each bound row carries the api id, name and regular flag as tags
 * -2 to -4.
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

public final class OrgSpaceListAdapter extends CursorAdapter
{
	/**
	 * These values must match the view_type column stored with each row.
	 */
	private static final int VIEW_TYPE_ORG = 0;
	private static final int VIEW_TYPE_SPACE = 1;
	private final LayoutInflater inflater;

	public OrgSpaceListAdapter(final Context context, final Cursor cursor)
	{
		super(context, cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

		inflater = LayoutInflater.from(context);
		cursor.moveToFirst();
	}

	@Override
	public void bindView(final View view, final Context context, final Cursor cursor)
	{
		final String name = cursor.getString(cursor.getColumnIndex("name"));
		// The column holds 1 for a regular space; any other value counts as not regular.
		final boolean isRegular = cursor.getInt(cursor.getColumnIndex("is_regular_space")) == 1;
		view.setTag(-2, cursor.getInt(cursor.getColumnIndex("api_id")));
		view.setTag(-3, name);
		view.setTag(-4, isRegular );
		
		// The tag set in newView, not the cursor, decides which holder class to cast to, so each
		// row is bound with the holder its layout actually has.
		final int viewType = (Integer) view.getTag(-1);
		switch (viewType)
		{
			case VIEW_TYPE_ORG:
			{
				final ViewHolder orgHolder = (ViewHolder) view.getTag();
				orgHolder.orgName.setText(name);

				break;
			}

			case VIEW_TYPE_SPACE:
			{

				final ViewHolderSpace spaceHolder = (ViewHolderSpace) view.getTag();
				// Non-regular spaces get a leading icon, and regular ones have it cleared with 0,
				// so a recycled view does not keep the previous row's icon.
				final int drawable = isRegular ? 0 : R.drawable.green_employeenetwork;
				spaceHolder.spaceName.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
				spaceHolder.spaceName.setText(name);

				break;
			}
		}
	}

	@Override
	public View newView(final Context context, final Cursor cursor, final ViewGroup parent)
	{
		View v = null;
		// The cursor already sits on the row being created, so its position gives that row's view
		// type.
		final int viewType = getItemViewType(cursor.getPosition());
		switch (viewType)
		{
			case VIEW_TYPE_ORG:
			{
				v = inflater.inflate(R.layout.list_item_org, null);
				final ViewHolder holderOrg = new ViewHolder();
				holderOrg.orgName = (TextView) v.findViewById(R.id.li_org_name);
				v.setTag(holderOrg);

				// Used to determine what type of holder to use in
				// bindView
				v.setTag(-1, VIEW_TYPE_ORG);
				break;
			}

			case VIEW_TYPE_SPACE:
			{
				v = inflater.inflate(R.layout.list_item_space, null);
				final ViewHolderSpace holderSpace = new ViewHolderSpace();
				holderSpace.spaceName = (TextView) v.findViewById(R.id.li_space_name);
				v.setTag(holderSpace);

				// Used to determine what type of holder to use in
				// bindView
				v.setTag(-1, VIEW_TYPE_SPACE);
				break;
			}
		}

		return v;
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Moves the shared cursor to read the row's type; CursorAdapter moves it back to the bound
		// row before calling newView and bindView, so this does not disturb binding.
		final Cursor cursor = super.getCursor();
		cursor.moveToPosition(position);
		final int type = cursor.getInt(cursor.getColumnIndex("view_type"));
		return type;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Organization rows act as headers and cannot be selected.
		return getItemViewType(position) == VIEW_TYPE_SPACE;
	}

	private static final class ViewHolder
	{
		private TextView orgName;
	}

	private static final class ViewHolderSpace
	{
		private TextView spaceName;
	}
}
