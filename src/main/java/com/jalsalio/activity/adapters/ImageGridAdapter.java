/*
 * Turns ActivityEntry images into grid cells. In mode 1, unless collapsed, the grid is capped at
 * columns × 2 cells once there are more entries than that, and the last cell becomes a show-more
 * cell with the hidden count. getCount, getItemViewType and getItem share this test. Image cells
 * ask the application service for an authenticated URL to source + "/medium" and hand it to the
 * shared image loader along with the cell's ImageView.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.pojos.ActivityEntry;
import com.jalsalio.service.ApiIntents;
import com.jalsalio.utils.ImageLoader;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {
	private static final int DEFAULT_COLUMNS = 2;
	
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SHOW_MORE = 1;
	
	private Context context;
	private int mode;
	private int columns;
	
	private boolean collapsed;
	
	private ArrayList<ActivityEntry> items;
	private ImageLoader imageLoader;
	private final ApiIntents podioService;

	public ImageGridAdapter(Context context, int mode, int columns, ArrayList<ActivityEntry> items) {
		this.context = context;
		this.mode = mode;
		this.columns = columns;
		this.items = items;
		
		imageLoader = PodioApplication.getDataStore();
		podioService = PodioApplication.getService();
	}
	
	/**
	 * True when not collapsed and there are more than pos entries; pos is the cap being tested.
	 */
	private boolean isLimited(int pos) {
		return !collapsed && (items.size() > pos);
	}
	
	public int addItem(ActivityEntry item) {
		items.add(item);
		notifyDataSetChanged();
		return items.size();
	}

	@Override
	public ActivityEntry getItem(int pos) {
		if (mode == 1) {
			// For example, 3 columns give a 6-cell cap, and index 5 is the show-more cell, which
			// has no entry.
			int start = columns * 2;
			if (isLimited(start) && pos == start - 1) {
				return null;
			}
		}
		
		return items.get(pos);
	}
	
	public ArrayList<ActivityEntry> getItems() {
		return items;
	}

	public void setItems(ArrayList<ActivityEntry> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	/**
	 * Changing columns moves the cap, so counts and types are recomputed on notify.
	 */
	public void setColumns(int columns) {
		this.columns = columns;
		notifyDataSetChanged(); 
	}
	
	public void collapse() {
		collapsed = true;
		notifyDataSetChanged(); 
	}

	@Override
	public int getCount() {
		if (mode == 1) {
			int start = columns * 2;
			if (isLimited(start)) {
				return start;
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
			int start = columns * 2;
			if (isLimited(start) && position == start - 1) {
				return TYPE_SHOW_MORE;
			}
		}
		
		return TYPE_ITEM;
	}
	
	@Override
	public int getViewTypeCount() {
		return mode == 1 ? 2 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageViewHolder holder;
		
		int type = getItemViewType(position);
		if (convertView == null) {
			holder = new ImageViewHolder();
			
			if (type == TYPE_ITEM) {
				convertView = View.inflate(context, R.layout.grid_item_image, null);
				holder = new ImageViewHolder();
				holder.setIcon((ImageView) convertView.findViewById(R.id.file_image));
			} else {
				convertView = View.inflate(context, R.layout.grid_item_image_show_more, null);
				holder.setMoreAmount((TextView) convertView.findViewById(R.id.more_amount));
			}
			
			convertView.setTag(holder);
		} else {
			holder = (ImageViewHolder) convertView.getTag();
		}
		
		if (type == TYPE_ITEM) {
			ActivityEntry item = getItem(position);
			holder.getIcon().setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Entries without a source load nothing, and nothing here clears the icon, so a
			// recycled cell can keep an earlier image.
			if (item.source != null) {
				String imageUrl = podioService.getAuthenticatedUrl(item.source + "/medium");
				imageLoader.loadImage(imageUrl, holder.getIcon());
			}
			
			// Keyed tags carry the entry and the cell type for code that reads the view later.
			convertView.setTag(-21, item);
			convertView.setTag(-23, TYPE_ITEM);
		} else if (type == TYPE_SHOW_MORE) {
			int start = columns * 2;
			// The show-more cell hides one entry itself: 2 columns and 7 entries give a cap of 4,
			// cells 0–2 are shown, and 7 - 4 + 1 = 4 are hidden.
			int more = items.size() - start + 1;
			holder.getMoreAmount().setText(more + "");
			
			convertView.setTag(-23, TYPE_SHOW_MORE);
		}
		
		return convertView;
	}
	
	/**
	 * Cached child views: icon for image cells, moreAmount for the show-more cell.
	 */
	public static class ImageViewHolder {
		private ImageView icon;
		private TextView moreAmount;
		
		public ImageView getIcon() {
			return icon;
		}
		
		public TextView getMoreAmount() {
			return moreAmount;
		}
		
		public void setIcon(ImageView icon) {
			this.icon = icon;
		}
		
		public void setMoreAmount(TextView moreAmount) {
			this.moreAmount = moreAmount;
		}
	}
}
