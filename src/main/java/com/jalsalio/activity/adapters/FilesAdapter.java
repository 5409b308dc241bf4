/*
 * Lists the files attached to an item, each with its name and an icon by file type. In mode 1,
 * when more than three files exist and showMore has not been called, only three rows are shown,
 * and the third becomes a "show more" row giving the number of hidden files. getCount, getItem,
 * getItemViewType and getView all decide this through isShowMoreVisible, so they stay consistent;
 * every other mode lists every file.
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
import com.jalsalio.pojos.File;

import java.util.ArrayList;

public class FilesAdapter extends BaseAdapter {

	public static class ViewHolder {

		private ImageView fileIcon;
		private TextView fileName;
		private TextView moreAmount;
	}

	/**
	 * If more than this amount of files are attached to an item, the item will
	 * have a option saying "x more files"
	 */
	private static final int MAXIMUM_FILE_AMOUNT_NOT_SHOWING_MORE = 3;

	private static final int VIEW_TYPE_FILE = 0;
	private static final int VIEW_TYPE_FILES_SHOW_MORE = 1;

	private Context mContext;
	/**
	 * Mode 1 enables collapsing to three rows; any other value lists every file.
	 */
	private int mFileMode;
	private ArrayList<File> mFiles;

	/**
	 * A value of 0 means the name label keeps its layout background.
	 */
	private int backgroundColor;

	/**
	 * If true will show all files even though more than three files are
	 * attached.
	 */
	private boolean mShowMore;

	public FilesAdapter(Context context, int fileMode, ArrayList<File> files, int color) {
		mContext = context;
		mFileMode = fileMode;
		mFiles = files;
		backgroundColor = color;
	}

	/**
	 * Returns the new size, which is also the added file's position plus one.
	 */
	public int addUploadingFile(File fileObject) {
		mFiles.add(fileObject);
		notifyDataSetChanged();
		return mFiles.size();
	}

	@Override
	public int getCount() {
		int count;

		switch (mFileMode) {
		case 1:
			if (isShowMoreVisible()) {
				// For example, with 5 files there are 3 rows: two files and the show-more row.
				count = MAXIMUM_FILE_AMOUNT_NOT_SHOWING_MORE;
			} else {
				count = mFiles.size();
			}
			break;
		default:
			count = mFiles.size();
			break;
		}

		return count;
	}

	public ArrayList<File> getFiles() {
		return mFiles;
	}

	@Override
	public File getItem(int position) {
		File item;

		switch (mFileMode) {
		case 1:
			if (isShowMoreVisible() && position == MAXIMUM_FILE_AMOUNT_NOT_SHOWING_MORE - 1) {
				// The show-more row has no file behind it, so callers of getItem must allow for
				// null at that position.
				item = null;
			} else {
				item = mFiles.get(position);
			}
			break;
		default:
			item = mFiles.get(position);
			break;
		}

		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		int viewType;

		switch (mFileMode) {
		case 1:
			if (isShowMoreVisible() && position == MAXIMUM_FILE_AMOUNT_NOT_SHOWING_MORE - 1) {
				viewType = VIEW_TYPE_FILES_SHOW_MORE;
			} else {
				viewType = VIEW_TYPE_FILE;
			}
			break;
		default:
			viewType = VIEW_TYPE_FILE;
			break;
		}

		return viewType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int viewType = getItemViewType(position);
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			switch (viewType) {
			case VIEW_TYPE_FILES_SHOW_MORE:
				convertView = View.inflate(mContext, R.layout.list_item_file_show_more, null);
				viewHolder.moreAmount = (TextView) convertView.findViewById(R.id.more_amount);
				break;
			default:
				convertView = View.inflate(mContext, R.layout.list_item_file, null);
				viewHolder.fileIcon = (ImageView) convertView.findViewById(R.id.file_icon);
				viewHolder.fileName = (TextView) convertView.findViewById(R.id.file_name);

				// Sets the background color
				if (backgroundColor != 0) {
					// Applies the given colour at alpha 128 (half transparent); this happens only
					// when a row is inflated, not when a view is reused.
					viewHolder.fileName.setBackgroundColor(Color.argb(128, Color.red(backgroundColor), Color
							.green(backgroundColor), Color.blue(backgroundColor)));
				}
				break;
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		switch (viewType) {
		case VIEW_TYPE_FILE:
			File fileObject = getItem(position);
			viewHolder.fileName.setText(fileObject.mFileName);

			// Types 0 and 2 show a clip and type 1 a video icon; any other type keeps whatever
			// icon a reused view already had.
			switch (fileObject.mFileType) {
			case 0:
			case 2:
				viewHolder.fileIcon.setImageResource(R.drawable.clip);
				break;
			case 1:
				viewHolder.fileIcon.setImageResource(R.drawable.video_icon);
				break;
			}

			// Sets the view tags
			convertView.setTag(-21, fileObject);
			// Tag -21 holds the file and tag -23 holds 0 for file rows; the show-more row stores 2
			// under -23 instead.
			convertView.setTag(-23, Integer.valueOf(0));
			break;
		case VIEW_TYPE_FILES_SHOW_MORE:
			// For example, 5 files give 5 - 3 + 1 = 3, since the third row is replaced by this one
			// and files 3 to 5 are hidden.
			int moreAmount = mFiles.size() - MAXIMUM_FILE_AMOUNT_NOT_SHOWING_MORE + 1;
			viewHolder.moreAmount.setText("" + moreAmount);

			// Sets the view tags
			convertView.setTag(-23, Integer.valueOf(2));
			break;
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		int count;

		switch (mFileMode) {
		case 1:
			// Two view types exist only in mode 1, matching the two values getItemViewType can
			// return there.
			count = 2;
			break;
		default:
			count = 1;
			break;
		}

		return count;
	}

	private boolean isShowMoreVisible() {
		// Once showMore sets the flag, the list stays expanded; nothing here collapses it again.
		return !mShowMore && mFiles.size() > MAXIMUM_FILE_AMOUNT_NOT_SHOWING_MORE;
	}

	public void recreateFileAdapterState(ArrayList<File> files) {
		// Keeps the given list itself, so later adds change the caller's list.
		mFiles = files;
		notifyDataSetChanged();
	}

	public void showMore() {
		mShowMore = true;
		notifyDataSetChanged();
	}
}
