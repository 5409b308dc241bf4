/*
 * Fills a navigation drawer list from a copied list of ViewFilter entries, one row per entry.
 * getView reuses a recycled row or builds one in createRow, whose layout depends on the entry's
 * entity type. bindRow then sets the title, id, icons and click handlers from the entry's command
 * maps. Child views found once are kept in a ViewHolder stored as the row's tag.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.pojos.ViewFilter;
import com.jalsalio.view.command.Command;
import com.jalsalio.view.command.CommandLevel;

import errors.UnsupportedTypeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class DrawerAdapter extends BaseAdapter {

	/**
	 * Child views looked up once in bindViews and stored as the row's tag, so rebinding skips
	 * findViewById.
	 */
	private static class ViewHolder {
		TextView title;
		ImageView leftIcon;
		ImageView rightIcon;
	}

	private final LayoutInflater inflater;

	private List<ViewFilter> items;

	public DrawerAdapter(final Context context, final Collection<ViewFilter> items) {
		// Copied so later changes to the caller's collection do not change the rows shown.
		this.items = new ArrayList<ViewFilter>(items);
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * A null command clears any listener from an earlier bind on a recycled row.
	 */
	private void setLongClickCommand(final View row, final Command command) {
		if (command != null) {
			row.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(final View v) {
					command.execute();
					// Returning true consumes the long press, so no click follows it.
					return true;
				}
			});
		} else {
			row.setOnLongClickListener(null);
			row.setLongClickable(false);
		}
	}

	/**
	 * Expects a row built by createRow, since the holder comes from its tag. A level missing from
	 * a map yields null, which hides its icon and clears its listener; primary acts on the whole
	 * row, secondary on the right icon, tertiary on long press.
	 */
	private void bindRow(final ViewFilter item, final View row) {
		ViewHolder holder = (ViewHolder) row.getTag();

		holder.title.setText(item.getTitle());
		row.setId(item.getViewId());

		Map<CommandLevel, Integer> icons = item.getCommandCounts();
		Map<CommandLevel, Command> commands = item.getCommands();
		setIconResource(holder.leftIcon, icons.get(CommandLevel.PRIMARY_COMMAND));
		setIconResource(holder.rightIcon, icons.get(CommandLevel.SECONDARY_COMMAND));

		setClickCommand(row, commands.get(CommandLevel.PRIMARY_COMMAND));
		setClickCommand(holder.rightIcon, commands.get(CommandLevel.SECONDARY_COMMAND));
		setLongClickCommand(row, commands.get(CommandLevel.TERTIARY_COMMAND));
	}

	/**
	 * A null command clears the listener and clickability; a null view, which findViewById returns
	 * when the layout has no such id, is then left alone.
	 */
	private void setClickCommand(final View imageView, final Command command) {
		if (command != null) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					command.execute();
				}
			});
		} else if (imageView != null) {
			imageView.setOnClickListener(null);
			imageView.setClickable(false);
		}
	}

	private void setIconResource(final ImageView imageView, final Integer iconResource) {
		// Skips rows whose layout has no icon with this id.
		if (imageView == null) {
			return;
		}

		if (iconResource != null) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(iconResource);
		} else {
			// GONE rather than INVISIBLE, so the absent icon takes no space.
			imageView.setVisibility(View.GONE);
		}
	}

	private View createRow(final ViewFilter viewFilter) {
		View view = null;
		ViewHolder holder = new ViewHolder();

		switch (viewFilter.getEntityType()) {
		case STANDARD_ENTITY: {
			view = inflater.inflate(R.layout.list_item_drawer_row, null);
			break;
		}
		case GROUP_ENTITY: {
			view = inflater.inflate(R.layout.list_item_drawer_row_group, null);
			break;
		}
		case EMPTY_GROUP_ENTITY: {
			view = inflater.inflate(R.layout.list_item_drawer_row_group_empty, null);
			break;
		}
		default: {
			// Any entity type other than the three above throws instead of producing a row.
			throw new UnsupportedTypeException("Entity type not supported");
		}
		}

		bindViews(holder, view);

		view.setTag(holder);
		// This id is replaced by the entry's view id as soon as getView calls bindRow.
		view.setId(viewFilter.getCount());
		return view;
	}

	private void bindViews(final ViewHolder holder, final View view) {
		holder.title = (TextView) view.findViewById(R.id.title);
		holder.leftIcon = (ImageView) view.findViewById(R.id.icon_left);
		holder.rightIcon = (ImageView) view.findViewById(R.id.icon_right);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(final int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

    @Override
    public int getItemViewType(int position) {
        ViewFilter viewFilter = items.get(position);
        // ListView hands getView only a convertView of the same type, so a recycled row has the
        // layout its entry needs; the value must stay below getViewTypeCount.
        return viewFilter.getEntityType().getViewType();
    }

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final View row;

		if (convertView != null) {
			row = convertView;
		} else {
			row = createRow(items.get(position));
		}

		// Rebinds on every call, because a recycled row still carries the previous entry's text,
		// icons and listeners.
		bindRow(items.get(position), row);

		return row;
	}

    // One view type per entity type: standard, group and empty group
    @Override
    public int getViewTypeCount() {
        return 3;
    }
}
