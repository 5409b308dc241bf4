/*
 * Renders a list of file records from JSON as a grid of image thumbnails plus a list of other
 * files, and handles taps on either. createFilesLayout splits the parsed files and shows only the
 * non-empty parts. It also registers layout callbacks: onMeasured records the grid's full width,
 * then onGlobalLayout picks a column count and narrows the grid. A tap opens a link, opens the
 * image viewer, or enqueues a DownloadManager request. The request id is stored in a map shared
 * with a receiver that is registered while the view is attached and that registers each finished
 * download.
 */
package com.jalsalio.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jalsalio.AppBuildConfig;
import com.jalsalio.R;
import com.jalsalio.activity.ImageDetailActivity;
import com.jalsalio.activity.adapters.FilesAdapter;
import com.jalsalio.activity.adapters.ImagesAdapter;
import com.jalsalio.auth.UserAccount;
import com.jalsalio.pojos.File;
import com.jalsalio.utils.DownloadAndShowFile;
import com.jalsalio.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

public class FileViewer extends LinearLayout implements AdapterView.OnItemClickListener,
		ScrollViewableGridView.OnMeasuredListener, ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * Passed unchanged to the images and files adapters.
	 */
	public final static int FILE_MODE_NORMAL = 0;
	public final static int FILE_MODE_STREAM = 1;

	/**
	 * Click types read back from each clicked item's view tag in onItemClick.
	 */
	public final static int LIST_ITEM_CLICK_TYPE_DOWNLOAD_FILE = 0;
	public final static int LIST_ITEM_CLICK_TYPE_SHOW_MORE_IMAGES = 1;
	public final static int LIST_ITEM_CLICK_TYPE_SHOW_MORE_FILES = 2;

	private ScrollViewableGridView mImagesGrid;
	private ListView mFileList;

	private ImagesAdapter mImagesAdapter;
	private FilesAdapter mFilesAdapter;

	/**
	 * Full measured width of the grid, captured once in onMeasured before the grid is narrowed.
	 */
	private float mImageGridMaxWidth;
	private int mFileMode;

	private static final String HOSTED_BY_PODIO = "podio";

	/**
	 * Thumbnail URLs in the same order as mImages, handed to the image detail screen.
	 */
	private ArrayList<String> mImageUrls;
	ArrayList<File> mImages;
	ArrayList<File> mOtherFiles;

	private DownloadManager mManager;
	private DownloadCompleteListener mDownloadCompleteListener;
	/**
	 * Maps DownloadManager request ids to the file saved under that id; it is only created on API
	 * 12 and above, and the receiver gets the same map object.
	 */
	private Map<Long, File> mRequestMap;

	public FileViewer(Context context) {
		super(context);
		init();
	}

	public FileViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Returns true when at least one file was parsed, in which case the view is made visible;
	 * otherwise it hides itself and returns false.
	 */
	public boolean createFilesLayout(JsonNode filesNode,
			boolean isImageFieldValues, int fileMode, int backgroundColor) {
		boolean showing = false;
		this.mFileMode = fileMode;

		mImagesGrid.setVisibility(View.GONE);
		mFileList.setVisibility(View.GONE);

		// Resetting the width to MATCH_PARENT before the next measure lets onMeasured capture the
		// full available width, not the narrowed width from a previous call.
		mImagesGrid.getLayoutParams().width = LayoutParams.MATCH_PARENT;
		mImagesGrid.setOnMeasuredListener(this);
		mImagesGrid.requestLayout();

		ArrayList<File> files = FileUtils.parseFilesToFileList(filesNode,
				isImageFieldValues);
		mImageUrls.clear();

		if (files.size() > 0) {
			mImages = new ArrayList<File>();
			mOtherFiles = new ArrayList<File>();

			for (File file : files) {
				// A file counts as an image only if its type is 0 and it matches the hosting
				// constant; everything else, including images hosted elsewhere, goes to the file
				// list.
				if (file.mFileType == 0 && file.mHostedBy.equals(HOSTED_BY_PODIO)) {
					mImages.add(file);
					mImageUrls.add(file.mThumbnailUrl);
					continue;
				} else {
					mOtherFiles.add(file);
				}
			}

			boolean hasImages = false;
			if (!mImages.isEmpty()) {
				// Column sizing is deferred to onGlobalLayout, since the grid's width is only
				// known after layout.
				mImagesGrid.getViewTreeObserver().addOnGlobalLayoutListener(this);
				mImagesGrid.setVisibility(View.VISIBLE);
				hasImages = true;
			} else {
				mImagesGrid.setVisibility(View.GONE);
			}

			boolean hasOtherFiles = false;
			if (!mOtherFiles.isEmpty()) {
				mFilesAdapter = new FilesAdapter(getContext(), this.mFileMode,
						mOtherFiles, backgroundColor);

				mFileList.setAdapter(mFilesAdapter);
				mFileList.setVisibility(View.VISIBLE);

				hasOtherFiles = true;
			} else {
				mFileList.setVisibility(View.GONE);
			}

			if (hasImages && hasOtherFiles) {
				LayoutParams fileListLayoutParams = (LayoutParams) mFileList.getLayoutParams();
				// The 0.5f rounds the pixel dimension to the nearest int instead of truncating it.
				fileListLayoutParams.topMargin = (int) (getResources().getDimension(R.dimen.margin_outside) + 0.5f);
				mFileList.setLayoutParams(fileListLayoutParams);
			}
			setVisibility(View.VISIBLE);
			showing = true;

		} else {
			setVisibility(View.GONE);
		}

		return showing;
	}

	private void init() {
		// The view starts hidden until createFilesLayout finds files.
		setVisibility(View.GONE);
		setOrientation(LinearLayout.VERTICAL);
		
		if (Build.VERSION.SDK_INT >= 12) {
			mManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
			mRequestMap = new HashMap<Long, File>();
		}

		mImageUrls = new ArrayList<String>();

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.inf_file_grid_images_viewer, this);
		inflater.inflate(R.layout.inf_file_list_file_viewer, this);

		mImagesGrid = (ScrollViewableGridView) this.findViewById(R.id.image_grid);
		mImagesGrid.setOnItemClickListener(this);

		mFileList = (ListView) this.findViewById(R.id.file_list);
		mFileList.setOnItemClickListener(this);
	}
	
	@Override
	protected void onAttachedToWindow() {
		if (Build.VERSION.SDK_INT >= 12) {
			// The receiver shares mRequestMap with onItemClick, so ids enqueued there are visible
			// here; it is unregistered on detach.
			mDownloadCompleteListener = new DownloadCompleteListener(mManager, mRequestMap); 
			getContext().registerReceiver(mDownloadCompleteListener, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if (Build.VERSION.SDK_INT >= 12) {
			getContext().unregisterReceiver(mDownloadCompleteListener);
		}
		super.onDetachedFromWindow();
	}

	@TargetApi(12)
	private static class DownloadCompleteListener extends BroadcastReceiver {
		
		private DownloadManager mManager;
		private Map<Long, File> mRequestMap;
		
		public DownloadCompleteListener(DownloadManager manager, Map<Long, File> requestMap) {
			this.mManager = manager;
			this.mRequestMap = requestMap;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Looking up the id in the map ignores downloads this view did not start. Removing it
			// makes each id handled once; a missing extra defaults to 0.
			if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				long requestId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				File file = this.mRequestMap.remove(requestId);
				if (file != null) {
					// Registers the finished file with the system downloads list. The path is
					// rebuilt from the same public Downloads directory and the deduplicated name
					// used as the request destination.
					this.mManager.addCompletedDownload(file.mFileName, file.mHostedByHumanizedName, true, file.mMimeType, 
							Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsoluteFile()
								+ "/" + file.mFileName, file.mFileSize, true);
				}
			}
		}
	}

	@Override
	public void onGlobalLayout() {
		if (mImagesGrid.getVisibility() == View.VISIBLE) {
			float imageWidth = getResources().getDimension(
					R.dimen.grid_image_width_height);
			float spacingWidth = getResources().getDimension(
					R.dimen.grid_image_spacing);
			// Fits as many images as the measured width allows, counting at least two. For
			// example, width 400, image 80 and spacing 10 give (400 - 170) / 90 = 2.56, minus 0.5
			// rounds to 2, plus 2 gives 4 columns.
			int numColums = Math.round((mImageGridMaxWidth - ((spacingWidth / 2) + imageWidth) * 2)
					/ (imageWidth + spacingWidth) - 0.5f) + 2;
			mImagesGrid.setNumColumns(numColums);

			// Narrows the grid to the columns actually filled. With 4 columns and 3 images, the
			// width becomes 3 * 80 + 2 * 10 = 260.
			int widthMultiplier = numColums < mImages.size() ? numColums
					: mImages.size();
			mImagesGrid.getLayoutParams().width = (int) (imageWidth * widthMultiplier + (widthMultiplier - 1)
					* spacingWidth);
			// The listener removes itself, so columns and the adapter are set up once per
			// createFilesLayout call.
			mImagesGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			mImagesAdapter = new ImagesAdapter(getContext(), this.mFileMode, numColums,
					mImages);
			mImagesGrid.setAdapter(mImagesAdapter);
			mImagesGrid.requestLayout();
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The tag keys are fixed integers that the adapters must use when they tag item views.
		int listItemClickType = (Integer) view
				.getTag(-23);
		if (listItemClickType == LIST_ITEM_CLICK_TYPE_SHOW_MORE_IMAGES) {
			mImagesAdapter.showMore();

		} else if (listItemClickType == LIST_ITEM_CLICK_TYPE_SHOW_MORE_FILES) {
			mFilesAdapter.showMore();

		} else {
			File file = (File) view.getTag(-21);

			if (!file.mHostedBy.equals(HOSTED_BY_PODIO)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(file.mLink));
				getContext().startActivity(intent);
			} else if (file.mFileType == 0) {
				Intent intent = new Intent(getContext(), ImageDetailActivity.class);
				// The clicked position is passed as the start index into mImageUrls.
				intent.putStringArrayListExtra(
						"image_detail_array", this.mImageUrls);
				intent.putExtra("current_image_detail_index",
						position);
				getContext().startActivity(intent);
			} else {
				if (Build.VERSION.SDK_INT >= 12) {
					// Using the new DownloadManager API
					String downloadUrl = AppBuildConfig.getAPIHostWithScheme() + "file/" + file.mFileId + "/raw?oauth_token=" + UserAccount.getInstance().peekLoggedInUserAccountToken(null);
					// Deduplication uses the sanitized name. It tries "report.pdf", then "report
					// (1).pdf", then "report (2).pdf", and so on until no file with that name
					// exists. The suffix goes before the first dot, so "a.tar.gz" becomes "a
					// (1).tar.gz", and a name with no dot becomes "notes (1)".
					String baseFileName = downloadFileName(file.mFileName);
					String fileName = baseFileName;
					if (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).exists()) {
						int index = baseFileName.indexOf(".");
						String fileEnding = baseFileName.substring(index + 1);
						java.io.File f;
						int fileDublicateIndex = 1;
						do {
							f = new java.io.File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
										.getAbsoluteFile() + "/" + fileName);
							if (f != null && f.exists()) {
								if (index < 0) {
									fileName = baseFileName + " (" + (fileDublicateIndex++) + ")";
								} else {
									String newFileName = baseFileName.substring(0, index);
									fileName = newFileName + " (" + (fileDublicateIndex++) + ")." + fileEnding;
								}
							}
						} while (f != null && f.exists());
					}
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
					request.setMimeType(file.mMimeType);
					// The copy carries the deduplicated name, so the completion receiver registers
					// the name actually written to disk.
					File fileToDownload = new File(file.mFileType, file.mMimeType, file.mFileId, fileName,file.mFileSize, file.mHostedBy, file.mHostedByHumanizedName, file.mThumbnailUrl, file.mLink);
					request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileToDownload.mFileName);
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
					// The file is hidden from the downloads UI here; the receiver adds it there
					// once it completes.
					request.setVisibleInDownloadsUi(false);
					long requestId = mManager.enqueue(request);
					this.mRequestMap.put(requestId, fileToDownload);
					Toast.makeText(getContext(), R.string.download_started_dot, Toast.LENGTH_SHORT).show();
				} else {
					// Downloading and opening the file on your own
					new DownloadAndShowFile(getContext()).execute(file);
				}
			}
		}
	}

	/**
	 * Keeps only the last path segment, so "dir/x.txt" becomes "x.txt". "." and ".." become "_"
	 * and "__", so the name cannot point at a directory.
	 */
	private static String downloadFileName(String name) {
		String baseName = new java.io.File(name).getName();
		if (baseName.equals(".") || baseName.equals("..")) {
			baseName = baseName.replace('.', '_');
		}
		return baseName;
	}

	@Override
	public void onMeasured() {
		// The listener is cleared after the first measure, so later measures of the narrowed grid
		// do not overwrite the maximum width.
		mImageGridMaxWidth = mImagesGrid.getMeasuredWidth();
		mImagesGrid.setOnMeasuredListener(null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves touches on the container itself unconsumed, so they pass on to
		// parent views.
		return false;
	}
}
