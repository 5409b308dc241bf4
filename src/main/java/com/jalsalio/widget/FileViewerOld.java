/*
 * Shows parsed file entries: images go in a grid and all other entries go in a list below it.
 * showFiles splits the entries and builds a fresh adapter for each part. Item clicks first pass
 * through a permission request, then either open an external link, open the image detail screen,
 * or start a DownloadManager download. Each download id is kept in pendingDownloads, a map shared
 * with a receiver that is registered on attach and unregistered on detach. When a download
 * completes, the receiver removes its entry and adds the finished file to the system downloads
 * list.
 */
package com.jalsalio.widget;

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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jalsalio.R;
import com.jalsalio.activity.ImageDetailActivity;
import com.jalsalio.activity.adapters.FileListAdapter;
import com.jalsalio.activity.adapters.ImageGridAdapter;
import com.jalsalio.auth.AccountSession;
import com.jalsalio.permissions.PermissionRequestCodes;
import com.jalsalio.permissions.PermissionSeeker;
import com.jalsalio.pojos.ActivityEntry;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.FileItemParser;

import app.config.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

/**
 * Shows images in a grid and other files in a list.
 */
public class FileViewerOld extends LinearLayout implements AdapterView.OnItemClickListener {

	/**
	 * Link value that marks entries handled in-app; any other link opens entry.extra as a URI.
	 */
	private static final String PODIO_SOURCE = "podio";

	private ImageGridAdapter imageAdapter;
	private FileListAdapter fileAdapter;
	private ScrollViewableGridView imageGrid;
	private ListView fileList;

	private int columnCount;

	private DownloadManager downloadManager;
	private DownloadCompleteReceiver downloadReceiver;
	/**
	 * Download id to entry, filled by handleItemClick and drained by the receiver, which holds the
	 * same map instance.
	 */
	private Map<Long, ActivityEntry> pendingDownloads;

	/**
	 * File ids of the grid images, in grid order, so a grid position indexes straight into this
	 * list for the detail screen.
	 */
	private ArrayList<String> imageDetailIds;

	/**
	 * Lets onMeasure size the grid only once; later width changes keep the first column count.
	 */
	private boolean gridMeasured;

	private int spaceId;

	public static final int TYPE_FILE = 0;
	public static final int TYPE_FOLDER = 1;

	public static final int MODE_ALL = 0;
	public static final int MODE_IMAGES = 1;
	public static final int MODE_FILES = 2;

	public FileViewerOld(Context context) {

		super(context);
		initViews();

	}

	public FileViewerOld(Context context, AttributeSet attrs) {

		super(context, attrs);
		initViews();

	}

	public FileViewerOld(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		initViews();

	}

	/**
	 * Fits the number of image grid columns to the measured width.
	 */
	private void updateGridColumns() {

		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

		float imageEdgeSize = getResources().getDimension(R.dimen.grid_image_width_height);
		float imageSpacing = getResources().getDimension(R.dimen.grid_image_spacing_view);

		// Worked example with width 1000, edge 200 and spacing 20: (1000 - 2*210)/220 - 0.5 =
		// 2.14, which rounds to 2; adding 2 gives 4 columns.
		int colCount = Math.round((width - 2 * (imageEdgeSize + imageSpacing / 2)) / (imageEdgeSize + imageSpacing)
				- 0.5f);

		colCount += 2;
		imageGrid.setNumColumns(colCount);
		columnCount = imageGrid.getNumColumns();

		// The grid is narrowed to exactly fit its columns; for 4 columns that is 4*200 + 3*20 =
		// 860.
		imageGrid.getLayoutParams().width = (int) (colCount * imageEdgeSize + (colCount - 1) * imageSpacing);

		if (imageAdapter != null) {
			imageAdapter.setColumns(columnCount);
		}

		gridMeasured = true;

	}

	/**
	 * Handles a click on a grid or list item. It has to consider the action associated with the view.
	 */
	private void handleItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

		// Tag 1 or 2 marks the footer of the grid or the list; any other value means a real entry
		// is stored under the second tag.
		int type = (int) view.getTag(-23);
		if (type == 1) {

			// Click happened on footer
			imageAdapter.collapse();

		} else if (type == 2) {

			// Click happened on footer
			fileAdapter.collapse();

		} else {

			final ActivityEntry entry = (ActivityEntry) view.getTag(-21);

			// Handle item click
			if (!entry.link.equals(PODIO_SOURCE)) {

				Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(entry.extra));
				getContext().startActivity(viewIntent);

			} else {

				// Image case
				if (entry.id == 0) {

					Intent detailIntent = new Intent(getContext(), ImageDetailActivity.class);
					// position is the grid position, which matches an index in imageDetailIds
					// because both were filled in the same order.
					detailIntent.putStringArrayListExtra("image_detail_array", imageDetailIds);
					detailIntent.putExtra("current_image_detail_index", position);
					getContext().startActivity(detailIntent);

					// File case
				} else {

					// The access token travels in the query string, so the download request itself
					// needs no auth header.
					String url = AppConfig.getApiBaseUrl() + "file/" + entry.kind + "/raw" + "?oauth_token="
							+ AccountSession.getInstance().getAccessToken(null);

					int count = 1;

					/*
					 * We need to check if the file already exists in the downloads folder
					 */
					String fileSummary = entry.summary;
					if (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).exists()) {

						// Splits at the first dot, so "a.b.pdf" keeps "b.pdf" as its tail and a
						// copy is named "a (1).b.pdf".
						int end = fileSummary.indexOf(".");
						String leftPart = ".";
						String rightPart = "";
						/*
						 * If there is no file extension, the "." and the extension stay empty
						 */
						if (end < 0) {
							end = fileSummary.length();
							leftPart = "";
						} else {
							rightPart = entry.summary.substring(end + 1);
						}
						// Probes numbered names until one is free, e.g. "report.pdf" exists, then
						// try "report (1).pdf", then "report (2).pdf"; a name without a dot
						// becomes "notes (1)".
						while (new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
								.getAbsoluteFile() + "/" + fileSummary).exists()) {
							fileSummary = entry.summary.substring(0, end) + " (" + count + ")" + leftPart + rightPart;
							count++;
						}
					}
					// Start download
					DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
					// The entry's title field carries the MIME type, and the receiver later reuses
					// it in the same role.
					req.setMimeType(entry.title);
					fileSummary = AppUtils.limitLength(fileSummary);
					// A copy carries the final, shortened file name, so the destination and the
					// completion handler both use the name actually written.
					final ActivityEntry downloadEntry = new ActivityEntry(entry.id, entry.title, entry.kind, fileSummary,
							entry.timestamp, entry.link, entry.thumbnail, entry.source, entry.extra);
					req.setDestinationUri(AppUtils.downloadsUri(downloadEntry.summary));
					req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
					req.setVisibleInDownloadsUi(false);

					long downloadId = downloadManager.enqueue(req);
					// Must be stored under the id returned by enqueue, because the completion
					// broadcast only carries that id.
					pendingDownloads.put(downloadId, downloadEntry);

					Toast.makeText(getContext(), R.string.download_started_dot,
							Toast.LENGTH_SHORT).show();

				}

			}

		}

	}

	private void initViews() {
		// Hidden until showFiles finds something to show.
		setVisibility(GONE);
		setOrientation(VERTICAL);

		downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
		pendingDownloads = new HashMap<Long, ActivityEntry>();

		imageDetailIds = new ArrayList<String>();

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both layouts go into this vertical layout in this order, which places the grid above the
		// list.
		inflater.inflate(R.layout.inf_file_grid_images_viewer_old, this);
		inflater.inflate(R.layout.inf_file_list_file_viewer_old, this);

		imageGrid = (ScrollViewableGridView) findViewById(R.id.image_grid);
		imageGrid.setOnItemClickListener(this);

		fileList = (ListView) findViewById(R.id.file_list);
		fileList.setOnItemClickListener(this);

		// Default column count until the first measure replaces it.
		columnCount = 3;
		gridMeasured = false;

	}

	/*
	 * mode:: codeMode:: 0 mix 1 just images 2 just files
	 */
	public boolean showFiles(JsonNode fileResponse, boolean createFolders, int spaceId, int mode) {
		// Every call first hides everything and clears the image ids, so nothing from a previous
		// result survives a null or empty response.
		this.spaceId = spaceId;

		imageGrid.setVisibility(GONE);
		fileList.setVisibility(GONE);
		setVisibility(GONE);

		imageDetailIds.clear();

		if (fileResponse == null) {

			setVisibility(GONE);
			return false;

		} else {

			ArrayList<ActivityEntry> entries = FileItemParser.parse(fileResponse, createFolders);

			/*
			 * Check if there is data to show
			 */
			if (entries.size() > 0) {

				ArrayList<ActivityEntry> images = new ArrayList<ActivityEntry>();
				ArrayList<ActivityEntry> files = new ArrayList<ActivityEntry>();

				{
					/*
					 * Separate file and image entries
					 */
					for (ActivityEntry anEntry : entries) {
						/*
						 * is an IMAGE
						 */
						if ((anEntry.id == 0) && (anEntry.link.equals(PODIO_SOURCE))) {
							// Only the file id in source is passed to the detail screen, not the
							// whole entry.
							images.add(anEntry);
							/*
							 * hand over the fileId only
							 */
							imageDetailIds.add(anEntry.source);
						} else {

							files.add(anEntry);
						}
					}
				}
				boolean grid = false;
				/* SHOW IMAGES */
				if (!images.isEmpty()) {
					/*
					 * If there are images to handle show the grid
					 */
					grid = true;
					// Adapters are rebuilt on each call with the current column count, which may
					// still be the default of 3 before the first measure.
					imageAdapter = new ImageGridAdapter(getContext(), this.spaceId, columnCount, images);
					imageGrid.setAdapter(imageAdapter);
					imageGrid.setVisibility(View.VISIBLE);

				} else {

					imageGrid.setVisibility(View.GONE);
				}

				boolean filelist = false;
				/* SHOW FILES */
				if (!files.isEmpty()) {
					/* 
					 * if we have files to show we show the list area
					 */
					filelist = true;
					fileAdapter = new FileListAdapter(getContext(), this.spaceId, files, mode);
					fileList.setAdapter(fileAdapter);
					fileList.setVisibility(View.VISIBLE);
				} else {
					fileList.setVisibility(View.GONE);
				}
				
				/*
				 * in case of images and files exists add top margin for the fileList to split the 
				 * two kinds of files
				 */
				if ((grid) && (filelist)) {
					/*
					 * if we have images and files display a gap to separate the two
					 */

					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fileList.getLayoutParams();

					// Adding 0.5 before the int cast rounds the dimension to the nearest pixel.
					int sepMargin = (int) (getResources().getDimension(R.dimen.margin_outside) + 0.5f);

					params.topMargin = sepMargin;

					fileList.setLayoutParams(params);
				}
				/*
				 * eventually show file and grid view area
				 */
				setVisibility(VISIBLE);
				// Returns true whenever parsing produced at least one entry; callers can use the
				// result to decide whether to show an empty state.
				return true;

			}

			setVisibility(GONE);
			return false;

		}

	}

	@Override
	protected void onAttachedToWindow() {
		int sdk = Build.VERSION.SDK_INT;
		// A new receiver is made on each attach, but it shares the same pendingDownloads map, so
		// downloads started earlier are still matched.
		downloadReceiver = new DownloadCompleteReceiver(downloadManager, pendingDownloads);
		// From Tiramisu on, the receiver must declare whether it is exported; it is exported
		// because the completion broadcast comes from the download provider's process.
		if (sdk < Build.VERSION_CODES.TIRAMISU) {
			/*
			 * Register receiver for download complete events
			 */
			getContext().registerReceiver(downloadReceiver,
					new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		} else {
			getContext().registerReceiver(downloadReceiver,
					new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pairs with the registration in onAttachedToWindow, so the receiver is unregistered
		// whenever the view leaves the window.
		getContext().unregisterReceiver(downloadReceiver);
		super.onDetachedFromWindow();
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		int sdk = Build.VERSION.SDK_INT;
		// On Tiramisu and later, media permissions are requested instead of the storage
		// permissions.
		boolean storage = sdk >= Build.VERSION_CODES.TIRAMISU;
		new PermissionSeeker.PermissionSeekerBuilder()
						.setPermissions(storage ? PermissionRequestCodes.MEDIA_PERMISSIONS : PermissionRequestCodes.STORAGE_PERMISSIONS)
						.setRequestCode(126)
						.setGrantedSupplier(() -> {
									// Runs only once the permission is granted, so no click is
									// acted on without storage or media access.
									handleItemClick(parent, view, position, id);
							return null;
						})
				.setDeniedSupplier(strings -> {
								// On denial the click is dropped and only a short message is
								// shown.
								Toast.makeText(getContext(),
										R.string.need_storage_permissions,
										Toast.LENGTH_SHORT)
										.show();
							return null;
						})
				.build()
				.runAsync();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (!gridMeasured) {
			// Runs after super.onMeasure so getMeasuredWidth already holds the real width.
			updateGridColumns();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This layout never consumes touches itself; children still get theirs through normal
		// dispatch.
		return false;
	}

	@TargetApi(12)
	private static class DownloadCompleteReceiver extends BroadcastReceiver {

		private DownloadManager downloadManager;
		private Map<Long, ActivityEntry> pendingDownloads;

		public DownloadCompleteReceiver(DownloadManager downloadManager, Map<Long, ActivityEntry> pendingDownloads) {
			super();
			this.downloadManager = downloadManager;
			this.pendingDownloads = pendingDownloads;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Removing the id first means each download is handled at most once, and downloads not
			// started here find no entry and are ignored.
			if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

				ActivityEntry activityEntry = pendingDownloads.remove(downloadId);
				if (activityEntry != null) {
					if (AppUtils.downloadExists(activityEntry.summary)) {
						// Adds the finished file to the system downloads list, using the entry's
						// summary as the file name and its title as the MIME type, with a
						// notification, but only if the file is really present.
						downloadManager.addCompletedDownload(activityEntry.summary, activityEntry.thumbnail, true,
								activityEntry.title, Environment.getExternalStoragePublicDirectory(
										Environment.DIRECTORY_DOWNLOADS).getAbsoluteFile()
										+ "/" + activityEntry.summary, activityEntry.timestamp, true);
					}
				}

			}
		}

	}

}
