/*
 * A form widget that collects files to upload and shows image files in a grid and all other files
 * in a list. Files arrive from the picker's activity result, from share intents (one or many
 * stream URIs), or from a saved list restored after recreation. Each accepted file is checked,
 * sorted by MIME type into one of the two adapters and handed to FileUtils to upload under the
 * current field id. A local broadcast receiver waits for upload results that carry the same field
 * id, refreshes the matching adapter and deletes the cached copy. Each change to the number of
 * entries is reported through an optional callback.
 */
package com.jalsalio.widget;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jalsalio.R;
import com.jalsalio.activity.PodioActionBarActivity;
import com.jalsalio.activity.adapters.FilesAdderAdapter;
import com.jalsalio.activity.adapters.ImageAdderAdapter;
import com.jalsalio.activity.interfacas.ActivityForResultStarter;
import com.jalsalio.activity.interfacas.PodioActivityResultListener;
import com.jalsalio.pojos.UploadingFile;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.FilePicker;
import com.jalsalio.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileAdderViewer extends FrameLayout implements ImageAdderAdapter.DeleteListener,
		FilesAdderAdapter.DeleteListener, PodioActivityResultListener,
		ScrollViewableGridView.OnMeasuredListener {
	/**
	 * Lets the host show alerts itself and follow the number of entries.
	 */
	public interface OnFileAdderInfoCallback {
		/**
		 * Return true when the host has shown the message; false makes the widget show its own
		 * toast.
		 */
		boolean onAlertInfo(String message);

		/**
		 * Receives the combined count of both adapters after adds, deletes, clears, restores and
		 * upload results.
		 */
		void onFileCountChanged(int count);
	}

	private class FileUploadedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Results tagged with no field id read as -1. They then match no widget unless its
			// field id is -1, so other widgets' uploads are ignored.
			final int fieldId = intent.getIntExtra(
					"com.jalsalio.util.intent.extra.FIELD_ID", -1);

			if (mFieldId == fieldId) {
				final UploadingFile uploadingFile = (UploadingFile) intent
						.getSerializableExtra("com.jalsalio.util.intent.extra.UPLOADING_FILE");
				final boolean success = intent.getBooleanExtra(
						"com.jalsalio.util.intent.extra.SUCCESS", false);

				if (success) {
					onFileUploaded(uploadingFile);
				} else {
					onFileUploadFail(uploadingFile);
				}

				// The count is reported after the adapter refresh, so it reflects the state after
				// the upload result.
				if (mFileAdderInfoCallback != null) {
					mFileAdderInfoCallback.onFileCountChanged(mImagesAdapter
							.getCount() + mFilesAdapter.getCount());
				}
			}
		}
	}

	/**
	 * Keeps the path of a pending capture between the picker launch and its result; restoreView
	 * and setTemporaryFilePath set it again after recreation.
	 */
	private FilePicker filePicker;

	/**
	 * Defaults to 0 until setFieldId is called. It is sent with each upload and compared with
	 * incoming results, so set it before uploading.
	 */
	private int mFieldId;

	private ScrollViewableGridView mImagesGrid;
	private ListView mFilesList;
	private LinearLayout mFilesAdderLayout;

	private ImageAdderAdapter mImagesAdapter;
	private FilesAdderAdapter mFilesAdapter;

	private LocalBroadcastManager mBroadcastManager;
	private FileUploadedReceiver mFileUploadedReceiver;

	private OnFileAdderInfoCallback mFileAdderInfoCallback;

	/**
	 * Filled only once, from the grid's layout width on its first measure.
	 */
	private float mImageGridMaxWidth;

	public FileAdderViewer(Context context) {
		super(context);
		init(context);
	}

	public FileAdderViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FileAdderViewer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Empties both adapters but leaves the layout's visibility as it is; the callback then
	 * receives 0.
	 */
	public void clearView() {
		mImagesAdapter.clear();
		mFilesAdapter.clear();

		if (mFileAdderInfoCallback != null) {
			mFileAdderInfoCallback.onFileCountChanged(mImagesAdapter.getCount()
					+ mFilesAdapter.getCount());
		}
	}

	/**
	 * Deletion runs off the UI thread because it touches the file system; the name is passed as
	 * the single task parameter.
	 */
	private void deleteCachedFile(String filePath) {
		new AsyncTask<String, Void, Void>(){

			@Override
			protected Void doInBackground(String... params) {
				if (params != null && params.length == 1) {
					final String fileName = params[0];
					FileUtils.tryDeleteCachedFile(getContext(), fileName);
				}

				return null;
			}
		}.execute(filePath);
	}

	public String getTemporaryFilePath() {
		return filePicker.getTemporaryFilePath();
	}

	/**
	 * Entries whose id is zero or less are skipped, so the list can be shorter than the displayed
	 * entries. Image ids come first, then file ids.
	 */
	public List<Integer> getUploadedFileIds() {
		final List<Integer> fileIds = new ArrayList<Integer>();

		final List<UploadingFile> uploadedImages = mImagesAdapter
				.getUploadingImages();
		final List<UploadingFile> uploadingFiles = mFilesAdapter
				.getUploadingFiles();

		for (UploadingFile file : uploadedImages) {
			// Only entries with a positive id are included.
			if (file.mFileId > 0) {
				fileIds.add(file.mFileId);
			}
		}
		for (UploadingFile file : uploadingFiles) {
			if (file.mFileId > 0) {
				fileIds.add(file.mFileId);
			}
		}

		return fileIds;
	}

	/**
	 * Returns the list of upload file and images in the view
	 * 
	 * @return Array containing {@link UploadingFile} objects.
	 */
	public ArrayList<UploadingFile> getUploadingFilesAndImages() {
		final ArrayList<UploadingFile> uploadingFilesAndImages = new ArrayList<UploadingFile>();

		final List<UploadingFile> uploadedImages = mImagesAdapter
				.getUploadingImages();
		final List<UploadingFile> uploadingFiles = mFilesAdapter
				.getUploadingFiles();

		for (UploadingFile file : uploadedImages) {
			uploadingFilesAndImages.add(file);
		}
		for (UploadingFile file : uploadingFiles) {
			uploadingFilesAndImages.add(file);
		}

		return uploadingFilesAndImages;
	}

	/**
	 * Intents that AppUtils does not accept as file shares are ignored entirely.
	 */
	public void handleFileShare(Intent intent) {
		if (AppUtils.isFileShareIntent(intent)) {
			final String action = intent.getAction();

			final ArrayList<Uri> streams = new ArrayList<Uri>();

			if (Intent.ACTION_SEND.equals(action)) {
				// A single share may lack the extra; a null URI is added but later dropped by
				// uploadFile.
				Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				streams.add(uri);
			} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
				final ArrayList<Uri> uris = intent
						.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				streams.addAll(uris);
			}

			for (Uri stream : streams) {
				uploadFile(stream);
			}
		}
	}

	public void informFileTooBig() {
		final Context context = getContext();
		final String errorDescription = context
				.getString(R.string.alert_info_file_size_limit);

		// The toast is shown when no callback is set or when the callback declines the message.
		if (mFileAdderInfoCallback == null
				|| !mFileAdderInfoCallback.onAlertInfo(errorDescription)) {
			Toast.makeText(context, errorDescription, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Runs from every constructor, before any attach, so the receiver, adapters and views exist
	 * before the public methods are used.
	 */
	private void init(Context context) {
		filePicker = new FilePicker(context);
		// Reset to 0 here; the owner must call setFieldId to give it a real value.
		mFieldId = 0;

		mBroadcastManager = LocalBroadcastManager.getInstance(getContext());
		mFileUploadedReceiver = new FileUploadedReceiver();
		// Registered in construction, unregistered on detach and registered again on attach.
		mBroadcastManager.registerReceiver(mFileUploadedReceiver, new IntentFilter("com.jalsalio.util.intent.action.FILE_DOWNLOAD_COMPLETE"));

		final LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates into this frame, so the ids found below are children of this widget.
		inflater.inflate(R.layout.inf_file_adder, this);

		mFilesAdderLayout = (LinearLayout) findViewById(R.id.files_adder_layout);

		mImagesGrid = (ScrollViewableGridView) findViewById(R.id.images_grid);
		// The column width is the image size plus spacing, rounded down by subtracting 0.5 before
		// rounding: 100 + 20 - 0.5 = 119.5 rounds to 120.
		mImagesGrid.setColumnWidth(Math.round(getResources()
				.getDimension(R.dimen.grid_image_add_width_height)
				+ getResources().getDimension(R.dimen.grid_image_spacing_old)
				- 0.5f));
		// The adapters are created only when missing, so an existing adapter is reused rather than
		// replaced.
		if (mImagesAdapter == null) {
			mImagesAdapter = new ImageAdderAdapter(getContext(), this);
		}
		mImagesGrid.setAdapter(mImagesAdapter);
		mImagesGrid.setOnMeasuredListener(this);

		mFilesList = (ListView) findViewById(R.id.file_list);
		if (mFilesAdapter == null) {
			mFilesAdapter = new FilesAdderAdapter(getContext(), this);
		}
		mFilesList.setAdapter(mFilesAdapter);
	}

	/**
	 * Compares canonical paths, so symlinks and ".." segments cannot hide a path inside the app's
	 * own data directory.
	 */
	private boolean isInAppDataDir(String path) {
		try {
			final String dataDir = new File(getContext().getApplicationInfo().dataDir)
					.getCanonicalPath();
			final String canonicalPath = new File(path).getCanonicalPath();
			// The separator check stops a sibling such as dataDir plus "x" from matching as a
			// prefix.
			return canonicalPath.equals(dataDir)
					|| canonicalPath.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			// When either path cannot be resolved, the file is treated as inside the data
			// directory, and uploadFile then skips it.
			return true;
		}
	}

	/**
	 * A file must exist, be a regular readable file and be no larger than 104,857,600 bytes. A
	 * too-large file also triggers the size alert, while a missing or unreadable file fails
	 * silently.
	 */
	private boolean isFileValid(File file) {
		boolean isValid = false;

		if (file != null && file.exists() && file.isFile() && file.canRead()) {
			// 100 * 1024 * 1024 is 104,857,600, so a file of 105,000,000 bytes is rejected and the
			// alert is shown.
			if (file.length() > 100 * 1024 * 1024) {
				informFileTooBig();
			} else {
				isValid = true;
			}
		}

		return isValid;
	}

	public void launchFilePicker(ActivityForResultStarter activityForResultStarter, int fileMode) {
		filePicker.launchFilePicker(activityForResultStarter, fileMode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result the picker recognises and resolves leads to an upload; the picker decides
		// whether the source file may be deleted afterwards.
		final boolean result = filePicker.handlePickResult(requestCode, resultCode, data);
		if (result) {
			performUpload(filePicker.getHandeldFilePath(), filePicker.shouldTryToDeleteAfterUpload());
		}
	}

	@Override
	public void onDeleted(int position, UploadingFile removedFile) {
		// The adapters have already removed the entry by the time this runs, so the counts here
		// exclude it.
		if (mImagesAdapter.getCount() == 0 && mFilesAdapter.getCount() == 0) {
			mFilesAdderLayout.setVisibility(View.GONE);
		}

		if (mFileAdderInfoCallback != null) {
			mFileAdderInfoCallback.onFileCountChanged(mImagesAdapter.getCount()
					+ mFilesAdapter.getCount());
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Unregistering first prevents a second registration of the same receiver, since init
		// already registered it; otherwise each result could be handled twice.
		mBroadcastManager.unregisterReceiver(mFileUploadedReceiver);
		mBroadcastManager.registerReceiver(mFileUploadedReceiver, new IntentFilter("com.jalsalio.util.intent.action.FILE_DOWNLOAD_COMPLETE"));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// While detached, upload results are missed; the adapters are refreshed only for results
		// that arrive while attached.
		mBroadcastManager.unregisterReceiver(mFileUploadedReceiver);
	}

	public void onFileUploaded(UploadingFile uploadedFile) {
		// type 0 is an image
		if (uploadedFile.mFileType == 0) {
			mImagesAdapter.notifyDataSetChanged();
		} else {
			mFilesAdapter.notifyDataSetChanged();
		}
		// Runs after both success and failure, so the cached copy is removed either way.
		deleteCachedFile(uploadedFile.fileName);
	}

	public void onFileUploadFail(UploadingFile uploadedFile) {
		if (uploadedFile.mFileType == 0) {
			mImagesAdapter.notifyDataSetChanged();
		} else {
			mFilesAdapter.notifyDataSetChanged();
		}
		deleteCachedFile(uploadedFile.fileName);
	}

	@Override
	public void onMeasured() {
		// The grid's layout width drives the column count: 500 / (100 + 20) - 0.5 = 3.67 rounds to
		// 3, keeping only whole columns.
		mImageGridMaxWidth = mImagesGrid.getLayoutParams().width;
		final float imageWidth = getResources().getDimension(
				R.dimen.grid_image_add_width_height);
		final float spacingWidth = getResources().getDimension(
				R.dimen.grid_image_spacing_old);
		final int numColums = Math.round(mImageGridMaxWidth
				/ (imageWidth + spacingWidth) - 0.5f);
		mImagesGrid.setNumColumns(numColums);

		// Detaches the listener so the column count is computed on the first measure only.
		mImagesGrid.setOnMeasuredListener(null);
	}

	/**
	 * Tries to start upload a file
	 * 
	 * @param filePath
	 *            The filepath of the file we want to upload.
	 * @return Whether or not an upload was actually invoked.
	 */
	private boolean performUpload(String filePath, boolean tryDeleteAfterUpload) {
		boolean performedUpload = false;

		// Null, empty and whitespace-only paths are rejected before any file access.
		if (filePath != null && !TextUtils.isEmpty(filePath.trim())) {
			final File file = new File(filePath);

			final boolean isValid = isFileValid(file);
			if (isValid) {
				mFilesAdderLayout.setVisibility(View.VISIBLE);

				final String mimeType = FileUtils
						.getMimeTypeFromFileName(filePath);
				// The adapter entry and the upload share this object, so later results update what
				// is shown.
				final UploadingFile uploadingFile = new UploadingFile(filePath);
				uploadingFile.fileName = file.getName();

				// file types: 0 image, 1 video, 2 other file
				if (mimeType != null && mimeType.startsWith("image")) {
					uploadingFile.mFileType = 0;
					mImagesAdapter.addUploadingImage(uploadingFile);
				} else {
					if (mimeType != null && mimeType.startsWith("video")) {
						uploadingFile.mFileType = 1;
					} else {
						uploadingFile.mFileType = 2;
					}
					mFilesAdapter.addUploadingFile(uploadingFile);
				}

				// The count is reported before the upload starts, so the host sees the new entry
				// at once.
				if (mFileAdderInfoCallback != null) {
					mFileAdderInfoCallback
							.onFileCountChanged(mImagesAdapter.getCount()
									+ mFilesAdapter.getCount());
				}

				final Context context = getContext();
				// Starts the upload tagged with mFieldId; the result returns through
				// FileUploadedReceiver.
				FileUtils.uploadFile(context, mFieldId, uploadingFile, tryDeleteAfterUpload);

				// The refresh animation starts only when the widget's context is that activity
				// type.
				if (context instanceof PodioActionBarActivity) {
					final PodioActionBarActivity podioActivity = (PodioActionBarActivity) context;
					podioActivity.startRefreshAnimation();
				}

				performedUpload = true;
			}
		}

		return performedUpload;
	}

	/**
	 * Handles URIs that resolve to no file path by copying the stream into the cache on a
	 * background thread.
	 */
	private void prefetchAndUploadFile(Uri uri) {
		new AsyncTask<Uri, Void, File>(){
			@Override
			protected File doInBackground(Uri... params) {
				File fetchedFile = null;

				if (params != null && params.length == 1) {
					final Uri streamUri = params[0];

					final Context context = getContext();
					// A failed copy returns null, and no upload then follows.
					fetchedFile = FileUtils.copyFileToCache(context, streamUri);
				}

				return fetchedFile;
			}

			@Override
			protected void onPostExecute(File result) {
				if (result != null) {
					// The copy lives in the cache, so deletion after upload is requested.
					performUpload(result.getAbsolutePath(), true);
				}
			}
		}.execute(uri);
	}

	/**
	 * Restores the pending capture path before the entries, so a picker result arriving later can
	 * still be resolved.
	 */
	public void restoreView(String temporaryFilePath,
			ArrayList<UploadingFile> uploadedFilesAndImages) {
		filePicker.setTemporaryFilePath(temporaryFilePath);
		setUploadedFilesAndImages(uploadedFilesAndImages);
	}

	public void setFieldId(int fieldId) {
		this.mFieldId = fieldId;
	}

	public void setFileAdderInfoCallback(
			OnFileAdderInfoCallback alertInfoCallback) {
		mFileAdderInfoCallback = alertInfoCallback;
	}

	public void setTemporaryFilePath(String temporaryFilePath) {
		filePicker.setTemporaryFilePath(temporaryFilePath);
	}

	/**
	 * Sets an array of upload files (each being either a file or an image)
	 * 
	 * @param uploadedFilesAndImages
	 *            array of upload files to display in view.
	 */
	public void setUploadedFilesAndImages(
			ArrayList<UploadingFile> uploadedFilesAndImages) {
		final ArrayList<UploadingFile> uploadedImages = new ArrayList<UploadingFile>();
		final ArrayList<UploadingFile> theUploadedFiles = new ArrayList<UploadingFile>();

		// Type 0 goes to the image grid; any other type, including 1 and 2, goes to the file list.
		for (UploadingFile uploadedFile : uploadedFilesAndImages) {
			if (uploadedFile.mFileType == 0) {
				uploadedImages.add(uploadedFile);
			} else {
				theUploadedFiles.add(uploadedFile);
			}
		}

		// Both adapters are rebuilt from the split lists, replacing their current entries.
		mImagesAdapter.recreateImageAdderState(uploadedImages);
		mFilesAdapter.recreateFileAdapterState(theUploadedFiles);

		// The layout is shown when entries exist but is not hidden here when both are empty.
		if (mImagesAdapter.getCount() > 0 || mFilesAdapter.getCount() > 0) {
			mFilesAdderLayout.setVisibility(View.VISIBLE);
		}

		if (mFileAdderInfoCallback != null) {
			mFileAdderInfoCallback.onFileCountChanged(mImagesAdapter
					.getCount() + mFilesAdapter.getCount());
		}
	}

	/**
	 * Only content and file URIs are handled; null, empty and other schemes are ignored without
	 * any message.
	 */
	private void uploadFile(Uri uri) {
		if (uri != null && !uri.equals(Uri.EMPTY)) {
			final String scheme = uri.getScheme();

			if (ContentResolver.SCHEME_CONTENT.equals(scheme)
					|| ContentResolver.SCHEME_FILE.equals(scheme)) {
				final Context context = getContext();
				final String path = FileUtils.getFilePath(context, uri);

				// A resolvable path is uploaded in place, without deleting the source afterwards.
				if (path != null) {
					// Files inside the app's own data directory are never uploaded from a share.
					if (!isInAppDataDir(path)) {
						performUpload(path, false);
					}
				} else {
					// No direct path was found, so the stream is copied to cache and uploaded from
					// there.
					prefetchAndUploadFile(uri);
				}
			}
		}
	}
}
