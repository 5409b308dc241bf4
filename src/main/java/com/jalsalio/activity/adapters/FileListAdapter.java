/*
 * Turns a list of ActivityEntry objects into file rows with an icon and a title. In mode 1, while
 * not collapsed and holding more than three entries, it shows three rows, and the last of these is
 * a show-more row giving the hidden count. getCount, getItemViewType and getItem all test
 * isLimited so that positions agree. getView inflates one of two layouts by type and caches the
 * child views in a FileViewHolder on the row's tag.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.pojos.ActivityEntry;

import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SHOW_MORE = 1;
	
	/**
	 * Row cap in mode 1, counting the show-more row itself.
	 */
	private static final int MAX_VISIBLE = 3;
	
	private Context context;
	private int mode;
	/**
	 * Once collapse() sets this, nothing here clears it, and it switches off the row cap.
	 */
	private boolean collapsed;
	
	private ArrayList<ActivityEntry> items;
	
	/**
	 * Zero means no tint behind the name.
	 */
	private int tintColor;

	public FileListAdapter(Context context, int mode, ArrayList<ActivityEntry> items, int tintColor) {
		this.context = context;
		this.mode = mode;
		this.items = items;
		this.tintColor = tintColor;
	}
	
	/**
	 * True only when the cap applies: more than three entries and not collapsed.
	 */
	private boolean isLimited() {
		return !collapsed && (items.size() > MAX_VISIBLE);
	}
	
	public int addItem(ActivityEntry item) {
		items.add(item);
		notifyDataSetChanged();
		return items.size();
	}
	
	public ArrayList<ActivityEntry> getItems() {
		return items;
	}
	
	@Override
	public ActivityEntry getItem(int pos) {
		// The show-more slot has no entry, so callers get null at position 2 while the list is
		// limited.
		if (mode == 1) {
			if (isLimited() && pos == MAX_VISIBLE - 1) {
				return null;
			}
		}
		
		return items.get(pos);
	}
	
	public void setItems(ArrayList<ActivityEntry> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	public void collapse() {
		collapsed = true;
		notifyDataSetChanged(); 
	}

	@Override
	public int getCount() {
		if (mode == 1) {
			if (isLimited()) {
				return MAX_VISIBLE;
			}
		}
		
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		if (mode == 1) {
			if (isLimited() && position == MAX_VISIBLE - 1) {
				return TYPE_SHOW_MORE;
			}
		}
		
		return TYPE_ITEM;
	}
	
	@Override
	public int getViewTypeCount() {
		// Two types in mode 1 let the list recycle show-more rows and item rows separately, so a
		// convertView always matches the layout for its position.
		return mode == 1 ? 2 : 1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileViewHolder holder;
		int type = getItemViewType(position);
		if (convertView == null) {
			holder = new FileViewHolder();
			
			if (type == TYPE_ITEM) {
				convertView = View.inflate(context, R.layout.list_item_file, null);
				
				holder.setIcon((ImageView) convertView.findViewById(R.id.file_icon));
				holder.setName((TextView) convertView.findViewById(R.id.file_name));
				
				// Puts a half-transparent (alpha 128) copy of the tint's RGB behind the name text.
				if (this.tintColor != 0) {
					holder.getName().setBackgroundColor(Color.argb(128, Color.red(this.tintColor), Color.green(this.tintColor), Color.blue(this.tintColor)));
				}
			} else {
				convertView = View.inflate(context, R.layout.list_item_file_show_more, null);
				holder.setMoreAmount((TextView) convertView.findViewById(R.id.more_amount));
			}
			
			convertView.setTag(holder);
		} else {
			holder = (FileViewHolder) convertView.getTag();
		}
		
		if (type == TYPE_ITEM) {
			ActivityEntry file = getItem(position);
			
			holder.getName().setText(file.summary);
			
			// Ids 0 and 2 get the clip icon and 1 gets the video icon; other ids set nothing, so a
			// recycled row keeps its previous icon.
			switch (file.id) {
			case 0:
				holder.getIcon().setImageResource(R.drawable.clip);
				break;
			case 1:
				holder.getIcon().setImageResource(R.drawable.video_icon);
				break;
			case 2:
				holder.getIcon().setImageResource(R.drawable.clip);
				break;
			}
			
			// Keyed tags carry the entry and its row type for code that reads the view later; the
			// show-more row stores 2 under the same type key.
			convertView.setTag(-21, file);
			convertView.setTag(-23, TYPE_ITEM); 
		} else if (type == TYPE_SHOW_MORE) {
			int start = MAX_VISIBLE - 1;
			// The show-more row takes the third slot, so 5 entries show 5 - 2 = 3 hidden.
			int more = items.size() - start;
			holder.getMoreAmount().setText(more + "");
			
			convertView.setTag(-23, 2);
		}
		
		return convertView;
	}
	
	/**
	 * Child views found once per inflated row: item rows use icon and name, show-more rows only
	 * moreAmount.
	 */
	public static class FileViewHolder {
		private ImageView icon;
		private TextView name;
		private TextView moreAmount;
		
		public ImageView getIcon() {
			return icon;
		}

		public TextView getName() {
			return name;
		}
		
		public TextView getMoreAmount() {
			return moreAmount;
		}

		public void setIcon(ImageView icon) {
			this.icon = icon;
		}
		
		public void setName(TextView name) {
			this.name = name;
		}
		
		public void setMoreAmount(TextView moreAmount) {
			this.moreAmount = moreAmount;
		}
	}
}
