/*
 * Feeds a list of IAppViewerViewDialogRow objects to a list widget. Each row's getViewType picks
 * its layout: types 0 and 2 share a content layout with a name, an item count and a check mark,
 * while type 1 uses a section layout that holds only a name. getView inflates the child views
 * once, keeps them in a ViewHolder stored as the view's tag, and reads that holder back when a
 * view is reused.
 */
package com.jalsalio.mvvm.appviewer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.R;

import java.util.List;

public class AppViewerViewDialogAdapter extends BaseAdapter {

	private Context mContext;
	private List<IAppViewerViewDialogRow> mViews;

	public AppViewerViewDialogAdapter(Context context, List<IAppViewerViewDialogRow> viewDialogCompositeList) {
		mContext = context;
		mViews = viewDialogCompositeList;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public IAppViewerViewDialogRow getItem(int position) {
		return mViews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getViewType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		// This new holder is kept only when a view is inflated; a reused view replaces it with the
		// holder from its tag.
		ViewHolder viewHolder = new ViewHolder();

		// View types: 0 = "all" row, 1 = section header, 2 = content row.
		if (convertView == null) {
			if (viewType == 2
					|| viewType == 0) {
				convertView = View
						.inflate(mContext, R.layout.list_item_app_viewer_view_dialog_content,
								null);
				viewHolder.mName = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.mItemCount = (TextView) convertView
						.findViewById(R.id.item_count);
				viewHolder.mCheck = (ImageView) convertView
						.findViewById(R.id.check);

			} else {
				convertView = View
						.inflate(mContext, R.layout.list_item_app_viewer_view_dialog_section,
								null);
				viewHolder.mName = (TextView) convertView
						.findViewById(R.id.name);

			}

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		IAppViewerViewDialogRow row = getItem(position);
		// The bound row goes under the adapter_data key, apart from the ViewHolder in the plain
		// tag, so both can be read from the view.
		convertView.setTag(R.id.adapter_data, row);

		// The section layout leaves mItemCount and mCheck null in the holder, so they are only
		// used for types 0 and 2.
		if (viewType == 2) {
			AppViewerViewDialogContentRowViewModel contentRow = (AppViewerViewDialogContentRowViewModel) row;

			viewHolder.mItemCount.setText("(" + contentRow.getItemCount() + ")");
			viewHolder.mItemCount.setVisibility(View.VISIBLE);

		} else if (viewType == 0) {
			viewHolder.mItemCount.setVisibility(View.GONE);
			
		} else if (viewType == 1) {
			viewHolder.mName.setText(row.getName().toUpperCase());
		}

		if (viewType == 2
				|| viewType == 0) {
			viewHolder.mName.setText(row.getName());

			if (row.isChecked()) {
				viewHolder.mCheck.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mCheck.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// View types 0 to 2 must stay below this count, because the widget keeps reused views
		// apart by type.
		return 3;
	}

	@Override
	public boolean isEnabled(int position) {
		int viewType = getItemViewType(position);

		// Section headers can't be selected.
		return viewType != 1;
	}

	private static class ViewHolder {
		public ImageView mCheck;
		public TextView mItemCount;
		public TextView mName;
	}

}
