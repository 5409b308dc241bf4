/*
 * Adapts a list of image files to a grid. In one file mode it caps the grid at two rows and turns
 * the last visible cell into a "show more" tile until showMore() is called; any other mode shows
 * every image. getCount, getItem and getItemViewType each recompute the cap from the column count
 * and the showMore flag, so they always agree on which position holds the tile. getView binds
 * either a thumbnail, fetched through a signed link, or the count of hidden images.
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
import com.jalsalio.pojos.File;
import com.jalsalio.service.API;
import com.jalsalio.utils.imagefetcher.ImageFetcher;

import java.util.ArrayList;

public class ImagesAdapter extends BaseAdapter {

	/**
	 * Holds the views of one inflated cell; an image cell fills image and a show-more cell fills
	 * moreAmount.
	 */
	public static class ViewHolder {
		private ImageView image;
		private TextView moreAmount;
	}

	private static final int VIEW_TYPE_IMAGE = 0;

	private static final int VIEW_TYPE_IMAGES_SHOW_MORE = 1;

	private final API mApi;

	private Context mContext;

	/**
	 * Mode 1 enables the two-row cap with a show-more tile; any other value shows all images.
	 */
	private int mFileMode;

	private ImageFetcher mImageFetcher;

	private ArrayList<File> mImages;

	private int mNumColumns;

	/**
	 * Once set by showMore() it is never cleared here, so the grid stays expanded until the
	 * adapter is replaced.
	 */
	private boolean mShowMore;

	private static final int MAXIMUM_IMAGE_ROWS_NOT_SHOWING_MORE = 2;

	public ImagesAdapter(Context aContext, int aFileMode, int aNumColumns, ArrayList<File> aImages) {
		mContext = aContext;
		mFileMode = aFileMode;
		mNumColumns = aNumColumns;
		mImages = aImages;
		mImageFetcher = PodioApplication.getImageFetcher();
		mApi = PodioApplication.getAPI();
	}

	/**
	 * Appends to the backing list and refreshes the grid, returning the new size; in capped mode
	 * the new image may land behind the show-more tile.
	 */
	public int addImage(File aImage) {
		mImages.add(aImage);
		notifyDataSetChanged();
		return mImages.size();
	}

	@Override
	public int getCount() {
		int count;
		switch (mFileMode) {
		case 1:
			// Cap is rows times columns, e.g. 2 * 3 = 6 cells for a three-column grid.
			int maximumNotShowingMoreVisibles = MAXIMUM_IMAGE_ROWS_NOT_SHOWING_MORE * mNumColumns;
			if (isShowMoreButtonVisible(maximumNotShowingMoreVisibles)) {
				// With 10 images and a cap of 6, only 6 cells are shown: five images plus the
				// show-more tile in the sixth.
				count = maximumNotShowingMoreVisibles;
			} else {
				count = mImages.size();
			}
			break;

		default:
			count = mImages.size();
			break;
		}
		return count;
	}

	@Override
	public File getItem(int aPosition) {
		File file;
		switch (mFileMode) {
		case 1:
			int maximumNotShowingMoreVisibles = MAXIMUM_IMAGE_ROWS_NOT_SHOWING_MORE * mNumColumns;
			// The last capped position is the show-more tile, which has no file, so callers must
			// handle null there.
			if (isShowMoreButtonVisible(maximumNotShowingMoreVisibles)
					&& aPosition == maximumNotShowingMoreVisibles - 1) {
				file = null;
			} else {
				file = mImages.get(aPosition);
			}
			break;

		default:
			file = mImages.get(aPosition);
			break;
		}
		return file;
	}

	@Override
	public long getItemId(int aPosition) {
		return aPosition;
	}

	@Override
	public int getItemViewType(int aPosition) {
		int viewType;
		switch (mFileMode) {
		case 1:
			int maximumNotShowingMoreVisibles = MAXIMUM_IMAGE_ROWS_NOT_SHOWING_MORE * mNumColumns;
			if (isShowMoreButtonVisible(maximumNotShowingMoreVisibles)
					&& aPosition == maximumNotShowingMoreVisibles - 1) {
				viewType = VIEW_TYPE_IMAGES_SHOW_MORE;
			} else {
				viewType = VIEW_TYPE_IMAGE;
			}
			break;

		default:
			viewType = VIEW_TYPE_IMAGE;
			break;
		}
		return viewType;
	}

	/**
	 * Returns the live backing list, so changes made through it show up in the adapter without a
	 * copy.
	 */
	public ArrayList<File> getUploadingImages() {
		return mImages;
	}

	@Override
	public View getView(int aPosition, View aView, ViewGroup aParent) {
		ViewHolder holder;

		// The type is read before inflation so a recycled cell is reused only for the same type,
		// which the two-type count in mode 1 guarantees.
		int type = getItemViewType(aPosition);
		if (aView == null) {
			holder = new ViewHolder();
			switch (type) {
			case VIEW_TYPE_IMAGES_SHOW_MORE:
				aView = View.inflate(mContext, R.layout.grid_item_image_show_more, null);
				holder.moreAmount = (TextView) aView.findViewById(R.id.more_amount);
				break;

			default:
				aView = View.inflate(mContext, R.layout.grid_item_image, null);
				holder = new ViewHolder();
				holder.image = (ImageView) aView.findViewById(R.id.file_image);
				break;
			}
			aView.setTag(holder);
		} else {
			holder = (ViewHolder) aView.getTag();
		}

		switch (type) {
		case VIEW_TYPE_IMAGE:
			File image = getItem(aPosition);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String thumbnailLink = image.mThumbnailUrl;
			if (thumbnailLink != null) {
				// Requests the "/large" variant of the thumbnail through a signed link; nothing is
				// loaded when the file has no thumbnail link.
				String imageUrl = mApi.getSignedLink(thumbnailLink + "/large");
				mImageFetcher.loadImage(imageUrl, holder.image);
			}
			// Stores the file and the cell type on the view so code holding only the clicked view
			// can recover both.
			aView.setTag(R.id.model, image);
			aView.setTag(R.id.view_type, VIEW_TYPE_IMAGE);
			break;

		case VIEW_TYPE_IMAGES_SHOW_MORE:
			int maximumNotShowingMoreVisibles = MAXIMUM_IMAGE_ROWS_NOT_SHOWING_MORE * mNumColumns;
			// The tile stands in for one image plus all images beyond the cap: 10 images with a
			// cap of 6 gives 10 - 6 + 1 = 5.
			int moreAmount = mImages.size() - maximumNotShowingMoreVisibles + 1;
			holder.moreAmount.setText(moreAmount + "");
			aView.setTag(R.id.view_type, VIEW_TYPE_IMAGES_SHOW_MORE);
			break;
		}

		return aView;
	}

	@Override
	public int getViewTypeCount() {
		int count;
		switch (mFileMode) {
		case 1:
			count = 2;
			break;

		default:
			count = 1;
			break;
		}
		return count;
	}

	private boolean isShowMoreButtonVisible(int maximumNotShowingMoreVisibles) {
		// True only while not expanded and when there are more images than the cap; an exact fit
		// of 6 images in 6 cells shows no tile.
		return !mShowMore && mImages.size() > maximumNotShowingMoreVisibles;
	}

	/**
	 * Replaces the backing list wholesale, e.g. when restoring saved state, and redraws the grid.
	 */
	public void recreateImageAdderState(ArrayList<File> mImages) {
		this.mImages = mImages;
		notifyDataSetChanged();
	}

	public void showMore() {
		mShowMore = true;
		notifyDataSetChanged();
	}

}
