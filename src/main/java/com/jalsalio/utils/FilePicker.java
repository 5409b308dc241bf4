/*
 * Lets the user pick or capture an image or video, then resolves the result to a readable local
 * file path. launchFilePicker shows a source dialog and starts the chosen intent with request code
 * 992, remembering an output path for captures. The host must pass its result to handlePickResult,
 * which tries the returned uri, then a cache copy, then that remembered path. getHandeldFilePath
 * then returns the resolved path, and shouldTryToDeleteAfterUpload reports whether it is a cache
 * copy.
 */
package com.jalsalio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsalio.R;
import com.jalsalio.activity.adapters.SectionItemDialogAdapter;
import com.jalsalio.activity.interfacas.ActivityForResultStarter;
import com.jalsalio.application.PodioApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilePicker {
	
	/**
	 * Output path set when a capture intent is launched; handlePickResult falls back to it when
	 * neither the returned uri nor a cache copy gives a path.
	 */
	private String temporaryFilePath;
	private String filePath = null;
	private SingleMediaScanner singleMediaScanner;
	/**
	 * True only when the path points to a copy made by FileUtils.copyFileToCache; it is reset on
	 * each result and reported by shouldTryToDeleteAfterUpload.
	 */
	private boolean shouldTryToDeletePickedFile;
	
	public static final int FILE_MODE_ALL = 0;
	public static final int FILE_MODE_IMAGES = 1;
	public static final int FILE_MODE_VIDEOS = 2;
	
	private Context context;
	
	public FilePicker(Context context) {
		this.context = context;
		singleMediaScanner = new SingleMediaScanner();
	}

	/**
	 * Items built here get type 1, marking them selectable, and callers change it to 0 for section
	 * headers.
	 */
	private SectionItemDialogAdapter.SectionItem createSectionItem(int ressourceId) {
		SectionItemDialogAdapter.SectionItem item = new SectionItemDialogAdapter.SectionItem();
		item.name = context.getResources().getString(ressourceId);
		item.type = 1; // selectable item
		return item;
	}
	
	public String getHandeldFilePath() {
		return filePath;
	}
	
	public String getTemporaryFilePath() {
		return temporaryFilePath;
	}
	
	public boolean handlePickResult(int requestCode, int resultCode, Intent data) {
		boolean success = false;
		
		// This is reset first so that a result which is ignored or fails never reports a stale
		// cache copy.
		shouldTryToDeletePickedFile = false;
		
		// 992 is the request code that launchFilePicker uses; other requests and cancelled results
		// leave filePath untouched and return false.
		if (resultCode == Activity.RESULT_OK && requestCode == 992) {
			
			filePath = null;
			Uri uri = null;
			if (data != null) {
				uri = data.getData();
			}
			
			// Lets try to get the filaPath.
			// Some of the selected image result from an external program (ex: google photos)
			// do not support _DATA field. In this case filePath remain null after this operation ...
			// so lets try again using our custom getFilePath function ...
			if (uri != null) {
				filePath = FileUtils.getFilePath(context, uri);
			}
			
			// So, we still need to copy it to the local cache ....
			if (filePath == null) {
				File cachedFile = FileUtils.copyFileToCache(context, uri);
				if (cachedFile != null) {
					shouldTryToDeletePickedFile = true;
					filePath = cachedFile.getAbsolutePath();
				}
			}
			
			if (filePath == null) {
				// Lets try to load temp file (NB! It will work only using content provider ...)
				filePath = temporaryFilePath;
			}
			
			// Files copied to the cache are not scanned, so only files that already existed or
			// were just captured are added to the media store.
			if (isFilePathValid() == true) {
				if (shouldTryToDeletePickedFile == false) {
					// Scan the file to make it appear in the media-scanner 
					singleMediaScanner.startScan(context, filePath);
				}
				success = true;
			} else {
				showFileNotSupported();
			}
			
		}
		
		return success;
	}
	
	private void informFileTooBig() {
		Toast.makeText(context, context.getString(R.string.alert_info_file_size_limit), Toast.LENGTH_SHORT).show();
	}

	/**
	 * A path is valid when it names an existing, readable regular file of at most 100 MiB
	 * (104,857,600 bytes); a larger file triggers the size toast and is rejected.
	 */
	private boolean isFilePathValid() {
		boolean isValid = false;
		
		if (filePath != null && TextUtils.isEmpty(filePath.trim()) == false) {
			File file = new File(filePath);
			if (file.exists() && file.isFile() && file.canRead() == true) {
				if (file.length() > 100*1024*1024) { // 100 Mb
					informFileTooBig();
				} else {
					isValid = true;
				}
			}
		}
		
		return isValid;
	}
	
	public void launchFilePicker(final ActivityForResultStarter activityForResultStarter, final int fileMode) {
		// Clearing both paths keeps a later result from reusing a path left by an earlier pick.
		filePath = null;
		temporaryFilePath = null;
		
		// Create Dialog builder with a custom layout
		final Context themedContext = new ContextThemeWrapper(context, R.style.Dialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
		
		// Add the items
		final List<SectionItemDialogAdapter.SectionItem> fileSources = new ArrayList<SectionItemDialogAdapter.SectionItem>();
		// The row order built here must match the which indices handled in the click listener
		// below.
		switch (fileMode) {
			case FILE_MODE_IMAGES:
				builder.setTitle(R.string.images);
				fileSources.add(createSectionItem(R.string.take_photo));
				fileSources.add(createSectionItem(R.string.choose_from_library));
				break;
			case FILE_MODE_VIDEOS:
				builder.setTitle(R.string.videos);
				fileSources.add(createSectionItem(R.string.record_video));
				fileSources.add(createSectionItem(R.string.choose_from_library));
				break;
			// For FILE_MODE_ALL and any unknown mode, the list has six rows: images header, take
			// photo, image library, videos header, record video and video library.
			default:
				builder.setTitle(R.string.pick_a_source);
				SectionItemDialogAdapter.SectionItem imageSectionItem = createSectionItem(R.string.images);
				imageSectionItem.type = 0; // section header
				fileSources.add(imageSectionItem);
				fileSources.add(createSectionItem(R.string.take_photo));
				fileSources.add(createSectionItem(R.string.choose_from_library));
				SectionItemDialogAdapter.SectionItem videoSectionItem = createSectionItem(R.string.videos);
				videoSectionItem.type = 0; // section header
				fileSources.add(videoSectionItem);
				fileSources.add(createSectionItem(R.string.record_video));
				fileSources.add(createSectionItem(R.string.choose_from_library));
				break;
		}
		SectionItemDialogAdapter filePickerDialogAdapter = new SectionItemDialogAdapter(themedContext, fileSources);

		// Set the action to be preformed when a list item is pressed.
		builder.setAdapter(filePickerDialogAdapter, new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int which) {
			Intent intent = null;
			Uri outputFileUri = null;
			
			switch (fileMode) {
				case FILE_MODE_IMAGES:
					switch (which) {
						case 0:
							intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// Argument 1 is paired with photo capture and 2 with video capture
							// throughout this listener.
							outputFileUri = FileUtils.getOutputMediaFileUri(1);
							break;
						default:
							intent = new Intent(Intent.ACTION_PICK);
							intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							break;
					}
					break;
				case FILE_MODE_VIDEOS:
					switch (which) {
						case 0:
							intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
							outputFileUri = FileUtils.getOutputMediaFileUri(2);
							break;
						default:
							intent = new Intent(Intent.ACTION_PICK);
							intent.setDataAndType(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
							break;
					}
					break;
				default:
					// Indices follow the six-row list: 1 is photo capture, 2 the image library and
					// 4 video capture. Every other index, including the header rows 0 and 3 and
					// the library row 5, opens the video library.
					switch (which) {
						case 1:
							intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							outputFileUri = FileUtils.getOutputMediaFileUri(1);
							break;
						case 2:
							intent = new Intent(Intent.ACTION_PICK);
							intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							break;
						case 4:
							intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
							outputFileUri = FileUtils.getOutputMediaFileUri(2);
							break;
						default:
							intent = new Intent(Intent.ACTION_PICK);
							intent.setDataAndType(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
							break;
					}
					break;
			}
			
			// Only capture intents get an output uri, and its file path is kept in
			// temporaryFilePath for the last fallback in handlePickResult.
			if (outputFileUri != null) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
				String path = FileUtils.getFilePath(PodioApplication.getContext(), outputFileUri);
				temporaryFilePath = path;
			}
			
			activityForResultStarter.startActivityForResult(intent, 992);
		  }
		});
		
		// The dialog is shown only when external storage is mounted; otherwise a toast appears and
		// no intent is started.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// TODO: Make more sense out of calling the inflate method here? (And maybe move it up the stack?)
			View titleView = View.inflate(themedContext, R.layout.dialog_list_item_section, null);
			TextView imagesTitleTextView = (TextView) titleView.findViewById(R.id.li_section_name);
			imagesTitleTextView.setText(themedContext.getResources().getString(R.string.images));
			
			// Create & show the dialog
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			Toast.makeText(themedContext, R.string.no_sdcard_mounted, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Overwrites the resolved path; handlePickResult replaces it again on the next accepted
	 * result.
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	/**
	 * A temporary path set here is used by handlePickResult when the result gives no other path.
	 */
	public void setTemporaryFilePath(String temporaryFilePath) {
		this.temporaryFilePath = temporaryFilePath;
	}
	
	public boolean shouldTryToDeleteAfterUpload() {
		return shouldTryToDeletePickedFile;
	}
	
	private void showFileNotSupported() {
	  Toast.makeText(context, context.getString(R.string.google_plus_and_other_remote_sources_are_not_supported_yet), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Connects to the media scanner, scans one file once connected, and disconnects when the scan
	 * completes; startScan begins each cycle, and the state is held per instance.
	 */
	private class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

	    private MediaScannerConnection mediaScannerConnection;
	    private String absoluteFilePath;
	    
	    @Override
	    public void onMediaScannerConnected() {
	        // This runs only after connect() succeeds, so absoluteFilePath has already been set by
	        // startScan.
	        mediaScannerConnection.scanFile(absoluteFilePath, null);
	    }

	    @Override
	    public void onScanCompleted(String path, Uri uri) {
	        mediaScannerConnection.disconnect();
	    }

	    public void startScan(Context context, String absoluteFilePath) {
	    	this.absoluteFilePath = absoluteFilePath;
	    	mediaScannerConnection = new MediaScannerConnection(context, this);
	        mediaScannerConnection.connect();
	    }
	}
}
