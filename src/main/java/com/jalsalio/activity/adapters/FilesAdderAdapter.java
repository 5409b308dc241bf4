/*
 * Lists files being attached, each row showing the file's name, a type icon, a progress switcher
 * and a delete button. The delete button carries its row position as a tag, so the single onClick
 * handler removes that entry and reports it to the DeleteListener. Entries marked failed are
 * removed in a posted runnable after layout rather than being displayed.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.jalsalio.R;
import com.jalsalio.pojos.UploadingFile;

import java.util.ArrayList;

public class FilesAdderAdapter extends BaseAdapter implements View.OnClickListener {

	public static class FileViewholder {

		public ImageView file;
	}

	public interface DeleteListener {

		void onDeleted(int pos, UploadingFile deletedFile);
	}

	public static class ViewHolder {

		public ImageView image;
		private TextView name;
		public ViewSwitcher progressSwitcher;
		public ImageView delete;
	}

	private Context mContext;
	private ArrayList<UploadingFile> mUploadingFiles;
	/**
	 * Called after an entry is removed, with the position it had and the removed file.
	 */
	private DeleteListener mDeleteListener;

	public FilesAdderAdapter(Context context, DeleteListener list) {
		mContext = context;
		mDeleteListener = list;
		mUploadingFiles = new ArrayList<UploadingFile>();
	}

	public int addUploadingFile(UploadingFile fileObject) {
		mUploadingFiles.add(fileObject);
		notifyDataSetChanged();
		// Returns the new size, so the caller can learn the added file's position plus one.
		return mUploadingFiles.size();
	}

	public void clear() {
		mUploadingFiles.clear();
		notifyDataSetChanged();
	}

	private void deleteFile(int position) {
		UploadingFile removedFile = mUploadingFiles.remove(position);
		// The list is notified before the listener runs, so the listener already sees the
		// shortened list.
		notifyDataSetChanged();
		mDeleteListener.onDeleted(position, removedFile);
	}

	@Override
	public int getCount() {
		return mUploadingFiles.size();
	}

	@Override
	public UploadingFile getItem(int pos) {
		return mUploadingFiles.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ArrayList<UploadingFile> getUploadingFiles() {
		return mUploadingFiles;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_file_add, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.file_icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.file_name);
			viewHolder.progressSwitcher = (ViewSwitcher) convertView.findViewById(R.id.progress_switcher);
			viewHolder.delete = (ImageView) convertView.findViewById(R.id.file_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Sets a tag on the delete button with the position so we have that in
		// the onClick method.
		viewHolder.delete.setTag(position);

		final UploadingFile uploadingFile = getItem(position);
		
		// Check that the file hasn't failed
		if (uploadingFile.failed) {
			// A failed upload is dropped once the list has laid out its rows; this view is
			// returned without new content.
			parent.post(new Runnable() {
				@Override
				public void run() {
					// Removes by object, not position, since positions may shift before the posted
					// runnable runs.
					mUploadingFiles.remove(uploadingFile);
					notifyDataSetChanged();
				}
			});
		} else {
			// Only rows that have not failed get the click listener, so a failed row's button does
			// nothing.
			viewHolder.delete.setOnClickListener(this);
			viewHolder.name.setText(uploadingFile.fileName);

			// Types 0 and 2 show a clip and type 1 a video icon; other types keep a reused view's
			// icon.
			switch (uploadingFile.mFileType) {
			case 0:
			case 2:
				viewHolder.image.setImageResource(R.drawable.clip);
				break;
			case 1:
				viewHolder.image.setImageResource(R.drawable.video_icon);
				break;
			}

			// Sets the receive progress bar
			if (uploadingFile.mFileId > 0) {
				// A positive file id marks the upload as finished, so the switcher shows its
				// second child; otherwise it shows the first.
				viewHolder.progressSwitcher.setDisplayedChild(1);
			} else {
				viewHolder.progressSwitcher.setDisplayedChild(0);
			}
		}
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The tag is the Integer position stored in getView, so the row deleted is the one whose
		// button was clicked.
		deleteFile((Integer) v.getTag());
	}

	/**
	 * Will set a new UploadingFiles list to the adapter. Use this to retain the
	 * state of the this adapter
	 */
	public void recreateFileAdapterState(ArrayList<UploadingFile> uploadingFiles) {
		// Keeps the given list reference, so the caller's list and the adapter change together.
		mUploadingFiles = uploadingFiles;
		notifyDataSetChanged();
	}
}
