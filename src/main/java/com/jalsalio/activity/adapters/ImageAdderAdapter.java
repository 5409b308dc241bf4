/*
 * Shows a grid of images and videos being uploaded. Each cell shows one of three things: a
 * thumbnail fetched through a signed link once the upload has a file id, a video icon for type 1,
 * or a blank drawable with a progress loader while the upload runs. The delete button stays hidden
 * until the upload has an id, and its tag carries the cell position for onClick, which removes the
 * entry and informs the DeleteListener. Entries marked failed are removed from the list during
 * getView.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.pojos.UploadingFile;
import com.jalsalio.service.API;
import com.jalsalio.utils.imagefetcher.ImageFetcher;
import com.jalsalio.widget.ProgressLoader;

import java.util.ArrayList;

public class ImageAdderAdapter extends BaseAdapter implements View.OnClickListener {

	public static class FileViewholder {

		public ImageView file;
	}

	public interface DeleteListener {

		void onDeleted(int pos, UploadingFile deletedFile);
	}

	public static class ImageViewHolder {

		public ImageView fileImage;
		public ProgressLoader progressbar;
		public FrameLayout delete;
	}

	/**
	 * getItemViewType returns mFileType as is, so this count fits types 0 (image) and 1 (video).
	 */
	private static final int ITEM_VIEW_COUNT = 2;

	private DeleteListener mDeleteListener;
	private final API mApi;
	/**
	 * A plain drawable shown in place of the image while an upload has no file id yet.
	 */
	private ColorDrawable mColorDrawable;
	private ImageFetcher mImageFetcher;
	private ArrayList<UploadingFile> mUploadingImages;
	private final LayoutInflater mInflater;

	public ImageAdderAdapter(Context context, DeleteListener list) {
		mDeleteListener = list;
		mUploadingImages = new ArrayList<UploadingFile>();
		mImageFetcher = PodioApplication.getImageFetcher();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mApi = PodioApplication.getAPI();
		mColorDrawable = new ColorDrawable(android.R.color.white);
	}

	public int addUploadingImage(UploadingFile fileObject) {
		mUploadingImages.add(fileObject);
		notifyDataSetChanged();
		return mUploadingImages.size();
	}

	public void clear() {
		mUploadingImages.clear();
		notifyDataSetChanged();
	}

	/**
	 * getItem returns null for an out-of-range position, so a tag that no longer matches an entry
	 * is ignored.
	 */
	private void deleteImage(int position) {

		UploadingFile imageToDelete = getItem(position);

		if (imageToDelete != null) {

			mUploadingImages.remove(position);
			notifyDataSetChanged();
			// The listener runs after removal and notification, with the old position and the
			// removed file.
			mDeleteListener.onDeleted(position, imageToDelete);
		}
	}

	@Override
	public int getCount() {
		return mUploadingImages.size();
	}

	@Override
	public UploadingFile getItem(int pos) {
		UploadingFile file = null;
		// The range check makes an out-of-range position return null instead of throwing.
		if (pos >= 0 && pos < mUploadingImages.size()) {
			file = mUploadingImages.get(pos);
		}
		return file;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		int viewType = 0;
		UploadingFile fileObject = getItem(position);

		if (fileObject == null) {
			// A missing entry falls back to type 0, the image layout.
			viewType = 0;
		} else {
			viewType = fileObject.mFileType;
		}
		return viewType;
	}

	public ArrayList<UploadingFile> getUploadingImages() {
		return mUploadingImages;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemType = getItemViewType(position);
		ImageViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_item_image_add, null);
			holder = new ImageViewHolder();
			holder.fileImage = (ImageView) convertView.findViewById(R.id.file_image);
			holder.progressbar = (ProgressLoader) convertView.findViewById(R.id.progressbar);
			holder.delete = (FrameLayout) convertView.findViewById(R.id.file_image_delete);
			// The tag is set again below on every bind, because a reused cell can show a different
			// position.
			holder.delete.setTag(position);
			holder.delete.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ImageViewHolder) convertView.getTag();
		}

		// Sets a tag on the delete button with the position so we have that in
		// the onClick method.
		holder.delete.setTag(position);

		UploadingFile fileObject = getItem(position);
		if (fileObject != null) {

			// Check that the file hasn't failed
			if (fileObject.failed) {
				// The failed entry is removed by position during the bind itself, and the change
				// notice makes the grid lay out again without it.
				mUploadingImages.remove(position);
				notifyDataSetChanged();
			} else {

				// Check if the image was uploaded
				if (fileObject.mFileId > 0) {
					holder.delete.setVisibility(View.VISIBLE);
					switch (itemType) {
					case 0:
						holder.fileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
						String thumb = fileObject.thumbnailUrl;
						if (thumb != null) {
							// The loader is hidden only when a thumbnail URL exists; otherwise it
							// keeps its previous visibility.
							holder.progressbar.setVisibility(View.INVISIBLE);
							// "/badge" is appended to the thumbnail URL, and the result is signed
							// by the API before the fetcher loads it into the cell.
							String url = mApi.getSignedLink(thumb + "/badge");
							mImageFetcher.loadImage(url, holder.fileImage);
						}
						break;
					case 1:
						holder.fileImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						holder.progressbar.setVisibility(View.INVISIBLE);
						holder.fileImage.setImageResource(R.drawable.video_icon);
						break;
					}
				} else {

					// Show the loading circle because we do not yet have a file
					// id for this object, meaning it is being uploaded.
					holder.fileImage.setImageDrawable(mColorDrawable);
					holder.progressbar.setVisibility(View.VISIBLE);
					holder.delete.setVisibility(View.GONE);
				}
			}
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_VIEW_COUNT;
	}

	@Override
	public void onClick(View v) {
		deleteImage((Integer) v.getTag());
	}

	/**
	 * Will set a new UploadingFiles list to the adapter. Use this to retain the
	 * state of the this adapter.
	 */
	public void recreateImageAdderState(ArrayList<UploadingFile> uploadingImages) {
		// Keeps the given list reference, so the caller's list and the adapter change together.
		mUploadingImages = uploadingImages;
		notifyDataSetChanged();
	}
}
