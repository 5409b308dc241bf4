/*
 * Hosts a FileAdderViewer as its whole view and forwards file picking, sharing and results to it.
 * Activity results that arrive while no viewer exists are queued as PendingActivityResult entries.
 * onSaveInstanceState saves the viewer's temporary file path, its uploading files and the queue,
 * and onCreateView restores them into a new viewer and replays the queued results. Apart from
 * onActivityResult, the public methods call the viewer directly, so they need onCreateView to have
 * run first.
 */
package com.jalsalio.activity.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsalio.pojos.PendingActivityResult;
import com.jalsalio.pojos.UploadingFile;
import com.jalsalio.widget.FileAdderViewer;

import java.util.ArrayList;
import java.util.List;

public class FileAdderFragment extends PodioFragment {
	
	private static final String UPLOADING_FILES_AND_IMAGES_ARRAY_KEY = "uploading_files_and_images_array_key";
	private static final String TEMPORARY_FILE_PATH_KEY = "temporary_file_path_key";
	private static final String PENDING_ACTIVITY_RESULT_KEYS = "pending_activity_result_keys";

	private FileAdderViewer mFileAdderViewer;
	/**
	 * Results received while the viewer is null; created empty in onCreate, replaced by the saved
	 * list on restore and emptied after replay.
	 */
	private ArrayList<PendingActivityResult> mPendingActivityResults;

	public List<Integer> getUploadedFileIds() {
		return mFileAdderViewer.getUploadedFileIds();
	}
	
	public void handleFileShare(Intent intent) {
		mFileAdderViewer.handleFileShare(intent);
	}
	
	public void launchFilePicker() {
		mFileAdderViewer.launchFilePicker(this, 0);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		// With no viewer the result is queued, and onCreateView replays the queue only when it
		// restores from saved state.
		if (mFileAdderViewer != null) {
			mFileAdderViewer.onActivityResult(requestCode, resultCode, data);
		}
		else {
			mPendingActivityResults.add(new PendingActivityResult(0, requestCode, resultCode, data));
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mPendingActivityResults = new ArrayList<PendingActivityResult>();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new viewer is built on each view creation, so earlier state reaches it only through
		// the saved bundle.
		mFileAdderViewer = new FileAdderViewer(getActivity());

		if (savedInstanceState != null) {
			String temporaryFilePath = savedInstanceState.getString(TEMPORARY_FILE_PATH_KEY);
			ArrayList<UploadingFile> uploadingFilesAndImages = savedInstanceState
					.getParcelableArrayList(UPLOADING_FILES_AND_IMAGES_ARRAY_KEY);

			// The saved queue replaces the current list; each entry is replayed after restoreView
			// so it applies to the restored files, then the list is cleared.
			mPendingActivityResults = savedInstanceState
					.getParcelableArrayList(PENDING_ACTIVITY_RESULT_KEYS);

			mFileAdderViewer.restoreView(temporaryFilePath, uploadingFilesAndImages);

			for (PendingActivityResult pendingActivityResult : mPendingActivityResults) {
				mFileAdderViewer.onActivityResult(pendingActivityResult.requestCode,
						pendingActivityResult.resultCode, pendingActivityResult.data);
			}
			mPendingActivityResults.clear();
		}

		return mFileAdderViewer;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Reads from the viewer, so it needs onCreateView to have run.
		outState.putString(TEMPORARY_FILE_PATH_KEY, mFileAdderViewer.getTemporaryFilePath());
		outState.putParcelableArrayList(UPLOADING_FILES_AND_IMAGES_ARRAY_KEY, mFileAdderViewer.getUploadingFilesAndImages());
		outState.putParcelableArrayList(PENDING_ACTIVITY_RESULT_KEYS, mPendingActivityResults);

		super.onSaveInstanceState(outState);
	}
	
	public void resetView() {
		mFileAdderViewer.clearView();
	}
	
	public void setFileAdderInfoCallback(FileAdderViewer.OnFileAdderInfoCallback fileAdderInfoCallback) {
		mFileAdderViewer.setFileAdderInfoCallback(fileAdderInfoCallback);
	}

	public void setUploadedFilesAndImages(ArrayList<UploadingFile> uploadedFilesAndImages) {
		mFileAdderViewer.setUploadedFilesAndImages(uploadedFilesAndImages);
	}
}
