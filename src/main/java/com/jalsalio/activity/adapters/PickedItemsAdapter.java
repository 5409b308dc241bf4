/*
 * Backs a list of picked reference-search items, where each row shows a name, an icon chosen by
 * the item's reference search type, and a remove button. Callers fill the list through addItem,
 * setItems or setSingleItem, and each of these refreshes the view. Tapping a row's remove button
 * takes the item out of the list and hands it to the PickedItemsListener. Items of type 6 use a
 * layout with a description line, and all other types use a layout with a divider. saveState and
 * restoreState carry the list across a Bundle, and restoreState swaps in the saved list without
 * notifying the view.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.gson.dto.ReferenceSearchItem;
import com.jalsalio.pojos.IReferenceSearchEmailContact;
import com.jalsalio.pojos.IReferenceSearch;
import com.jalsalio.pojos.IReferenceSearchContentDTO;
import com.jalsalio.service.ApiIntents;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of the items that are picked by referencing fields.
 */
public class PickedItemsAdapter extends BaseAdapter {

	/** Need to restore the list of items after screen rotations etc. */
	private static final String PICKED_SEARCHES_KEY = "allready_picked_reference_searches_key";

	/**
	 * Row layout ids returned by getItemViewType; each must stay below the 2 returned by
	 * getViewTypeCount.
	 */
	private static final int VIEW_TYPE_PICKED = 0;
	private static final int VIEW_TYPE_ADD_FIELD = 1;

	/** List view items to show for the adapter. */
	private ArrayList<IReferenceSearch> items;
	private final Context context;

	/**
	 * Image loader obtained from the application class, used to fetch icons for types 0 and 1.
	 */
	private ImageLoader imageLoader;

	/** Listener for internal List View interactions. */
	private final PickedItemsListener listener;

	/**
	 * Starts with an empty list; the listener is called from every row's remove button, so a null
	 * listener would make any remove tap throw.
	 */
	public PickedItemsAdapter(Context context, PickedItemsListener listener) {
		this.context = context;
		this.listener = listener;
		this.items = new ArrayList<IReferenceSearch>();
		this.imageLoader = PodioApplication.getDataStore();
	}

	/**
	 * Appends without checking for duplicates, so the same item can appear twice.
	 */
	public void addItem(IReferenceSearch item) {
		items.add(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public IReferenceSearch getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever an item before them is removed.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		IReferenceSearch item = getItem(position);
		// App references get the "add field" layout
		if (item.getReferenceSearchType() == 6) {
			return VIEW_TYPE_ADD_FIELD;
		} else {
			return VIEW_TYPE_PICKED;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PickedViewHolder holder;
		// The list recycles views per view type, so a recycled row already has the matching layout
		// and holder.
		if (convertView == null) {
			int type = getItemViewType(position);
			holder = new PickedViewHolder();

			if (type == VIEW_TYPE_ADD_FIELD) {
				// The add-field layout has a description but no divider, so the holder's divider
				// stays null for these rows.
				convertView = View.inflate(context, R.layout.list_item_app_ref_field_add_old, null);
				holder.setDescription((TextView) convertView.findViewById(R.id.description));
			} else {
				// The picked layout has a divider but no description.
				convertView = View.inflate(context, R.layout.list_item_reference_search_picked_old, null);
				holder.setDivider(convertView.findViewById(R.id.divider));
			}

			holder.setIcon((ImageView) convertView.findViewById(R.id.icon));
			holder.setName((TextView) convertView.findViewById(R.id.name));
			holder.setRemoveButton((LinearLayout) convertView.findViewById(R.id.remove));
			convertView.setTag(holder);
		} else {
			holder = (PickedViewHolder) convertView.getTag();
		}

		IReferenceSearch item = items.get(position);

		holder.getName().setText(item.getName(context.getResources()));
		int itemType = item.getReferenceSearchType();
		// Types not listed here leave the icon as the recycled row last showed it.
		switch (itemType) {
		case 3:
			holder.getIcon().setVisibility(View.VISIBLE);
			Bitmap iconBitmap = item.getIconBitmap();
			if (iconBitmap != null) {
				holder.getIcon().setImageBitmap(iconBitmap);
			} else {
				holder.getIcon().setImageResource(R.drawable.default_profile);
			}
			break;
		case 4: // e-mail
			// The cast assumes every type 4 item implements IReferenceSearchEmailContact; an
			// invalid address hides the icon but keeps its space.
			if (AppUtils.isValidEmail(((IReferenceSearchEmailContact) item).getEmail())) {
				holder.getIcon().setImageResource(R.drawable.default_profile);
				holder.getIcon().setVisibility(View.VISIBLE);
			} else {
				holder.getIcon().setVisibility(View.INVISIBLE);
			}
			break;
		case 6: // app reference
			ReferenceSearchItem referenceItem = (ReferenceSearchItem) item;
			holder.getIcon().setVisibility(View.VISIBLE);
			holder.getIcon().setScaleType(ScaleType.CENTER_INSIDE);
			// The int icon id is turned into a string for the drawable lookup; CENTER_INSIDE
			// scales the icon down to fit without cropping.
			holder.getIcon().setImageDrawable(AppUtils.getIconDrawable(referenceItem.getIconId() + ""));

			// Example: app "Tasks" in space "Team" reads "Tasks — Team"; with no space name it
			// reads just "Tasks".
			String spaceName = referenceItem.getSpaceName() != null ? " — " + referenceItem.getSpaceName() : "";
			holder.getDescription().setText(referenceItem.getAppName() + spaceName);

			break;
		case 2: // space
			holder.getIcon().setVisibility(View.VISIBLE);
			holder.getIcon().setImageResource(R.drawable.workspaceicon);
			break;
		case 0:
		case 1:
			holder.getIcon().setVisibility(View.VISIBLE);
			// Types 0 and 1 build a remote image URL from the icon id and leave the load to the
			// image loader.
			imageLoader.loadImage(ApiIntents.ImageUrls.getImageUrl(item.getIconId() + "", 1), holder.getIcon());
			break;
		}

		// Show remove button
		holder.getRemoveButton().setTag(Integer.valueOf(position));
		holder.getRemoveButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				// The item is removed first, and that removed item is what the listener receives.
				listener.onItemRemoved(items.remove(position));
				notifyDataSetChanged();
			}
		});

		// Remove button is visible if item is removeable
		boolean removable = !(item instanceof IReferenceSearchContentDTO) || ((IReferenceSearchContentDTO) item).getRemovableFromSelectedList();
		// INVISIBLE rather than GONE keeps the button's space in the layout.
		holder.getRemoveButton().setVisibility(removable ? View.VISIBLE : View.INVISIBLE);

	    // Show or hide divider
		if (itemType != 6) {
	        if (position >= getCount() - 1) {
	            holder.getDivider().setVisibility(View.GONE);
	        } else {
	            holder.getDivider().setVisibility(View.VISIBLE);
	        }
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public void restoreState(Bundle bundle) {
		// Replaces the list reference with the one stored by saveState and does not notify, so a
		// list already on screen keeps its old rows until the next refresh.
		items = bundle.getParcelableArrayList(PICKED_SEARCHES_KEY);
	}

	public void saveState(Bundle outState) {
		// Stores the current list under PICKED_SEARCHES_KEY for restoreState to read back.
		outState.putParcelableArrayList(PICKED_SEARCHES_KEY, items);
	}

	public void setItems(List<IReferenceSearch> items) {
		// Copies the given items into the existing list, so later changes to the argument do not
		// affect the adapter.
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public void setSingleItem(IReferenceSearch item) {
		this.items.clear();
		this.items.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Returns the adapter's own list, not a copy; changes made through it skip
	 * notifyDataSetChanged.
	 */
	public ArrayList<IReferenceSearch> getItems() {
		return items;
	}

	/**
	 * Interface for reacting on interactions from within the widget.
	 */
	public interface PickedItemsListener {

		/**
		 * Called when a picked item is removed from the widget.
		 * 
		 * @param removedItem
		 *            The item which has been removed.
		 */
		public void onItemRemoved(IReferenceSearch removedItem);
	}

	/**
	 * Caches a row's child views so each bind avoids searching the layout; description and divider
	 * are set only for their own layout.
	 */
	private static final class PickedViewHolder {
		private ImageView icon;
		private TextView name;
		private TextView description;
		private LinearLayout removeButton;
		private View divider;

		public TextView getDescription() {
			return description;
		}

		public View getDivider() {
			return divider;
		}

		public ImageView getIcon() {
			return icon;
		}

		public TextView getName() {
			return name;
		}

		public LinearLayout getRemoveButton() {
			return removeButton;
		}

		public void setDescription(TextView description) {
			this.description = description;
		}

		public void setDivider(View divider) {
			this.divider = divider;
		}

		public void setIcon(ImageView icon) {
			this.icon = icon;
		}

		public void setName(TextView name) {
			this.name = name;
		}

		public void setRemoveButton(LinearLayout removeButton) {
			this.removeButton = removeButton;
		}
	}

}
