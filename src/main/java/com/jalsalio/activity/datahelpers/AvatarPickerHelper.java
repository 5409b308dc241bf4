/*
 * Manages an avatar image view with a delete button and a progress indicator. A click on the
 * avatar while no avatar is set opens a file picker, and the host then hands the activity result
 * to handlePickedFile. uploadPhoto registers a local broadcast receiver and starts the upload. On
 * the first result the receiver unregisters itself, sets the new avatar id and URL or falls back
 * to the default image, notifies the listener and ends the uploading state. Avatar id 0 means no
 * avatar throughout.
 */
package com.jalsalio.activity.datahelpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;

import com.jalsalio.PodioLog;
import com.jalsalio.activity.interfacas.ActivityForResultStarter;
import com.jalsalio.activity.interfacas.OnAvatarUploadListener;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.pojos.UploadingFile;
import com.jalsalio.utils.FilePicker;
import com.jalsalio.utils.FileUtils;

import java.io.File;

public class AvatarPickerHelper implements View.OnClickListener{
	private static final String TAG = AvatarPickerHelper.class.getName();
	private Context context;
	private OnAvatarUploadListener listener;
	private ActivityForResultStarter parent;
	private boolean isUploading = false;
	private ImageView avatar;
	private ImageView deleteButton;
	private View progressLoader;
	private FileUploadedReceiver mFileUploadedReceiver;
	private FilePicker filePicker;
	private int defaultAvatarResource;

	private LocalBroadcastManager mBroadcastManager;
	/**
	 * 0 means no avatar, and only in that state does a click on the avatar open the picker.
	 */
	private int avatarId = 0;
	private String avatarImageURL = null;

	public AvatarPickerHelper(Context context, ImageView avatar, ImageView deleteButton, View progressLoader, OnAvatarUploadListener listener, ActivityForResultStarter parent, int defaultAvatarResource) {
		PodioLog.printInfo(TAG, "new AvatarPickerHelper()");
		this.context = context;
		this.listener = listener;
		this.parent = parent;
		this.defaultAvatarResource = defaultAvatarResource;
		
		// set click listeners
		avatar.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		// keep references to views
		this.avatar = avatar;
		this.deleteButton = deleteButton;
		this.progressLoader = progressLoader;
		
		mBroadcastManager = LocalBroadcastManager.getInstance(context);
		mFileUploadedReceiver = new FileUploadedReceiver();
		filePicker = new FilePicker(this.context);
	}
	/**
	 * Unregistering the receiver means a later result broadcast is no longer received; the loader
	 * is hidden and the avatar shown again.
	 */
	public void cancelPhotoUpload(){
		PodioLog.printInfo(TAG, "cancelPhotoUpload()");
		// no interest in this upload anymore
		mBroadcastManager.unregisterReceiver(mFileUploadedReceiver);
		setIsUploading(false);
	}
	private void uploadPhoto(String filePath) {
		PodioLog.printInfo(TAG, "uploadPhoto()");
		if (filePath != null) {
			// The receiver is registered before uploadFile is called, so a result broadcast sent
			// during or after the upload reaches it.
			mBroadcastManager.registerReceiver(mFileUploadedReceiver,
					new IntentFilter("com.jalsalio.util.intent.action.FILE_DOWNLOAD_COMPLETE"));
			setIsUploading(true);
			final UploadingFile uploadingFile = new UploadingFile(filePath);
			final File f = new File(filePath);
			// Clears the picker's stored path; the local filePath and File object are what get
			// uploaded.
			filePicker.setFilePath(null);
			uploadingFile.fileName = f.getName();
			FileUtils.uploadFile(context, 0, uploadingFile, filePicker.shouldTryToDeleteAfterUpload());
		}
	}
	/**
	 * Returns true only when the picker accepted the result; the avatar is then hidden and the
	 * upload is started.
	 */
	public boolean handlePickedFile(int requestCode, int resultCode, Intent data) {
		PodioLog.printInfo(TAG, "handlePickedFile()");
		boolean result = false;
		final boolean pickResult = filePicker.handlePickResult(requestCode, resultCode, data);
		if(pickResult){
            final String filePath = filePicker.getHandeldFilePath();
            avatar.setVisibility(View.INVISIBLE);
            uploadPhoto(filePath);
            result = true;
		}
		return result;
	}
	public String getAvatarId() {
		// Any id at or below 0 is reported as "0", while 42 becomes "42".
		return avatarId <= 0 ? "0" : String.valueOf(avatarId);
	}

	public boolean isUploading() {
		return isUploading;
	}

	private void setIsUploading(boolean value) {
		PodioLog.printInfo(TAG, "setIsUploading()");
		isUploading = value;
		if (value) {
			progressLoader.setVisibility(View.VISIBLE);
			avatar.setVisibility(View.INVISIBLE);
		} else {
			progressLoader.setVisibility(View.GONE);
			avatar.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		// With an avatar already set, a click on the avatar does nothing; only the delete button
		// acts.
		if (v.getId() == avatar.getId() && avatarId==0) {
			filePicker.launchFilePicker(parent, 1);
		} else if (v.getId() == deleteButton.getId()) {
			// user clicked to delete avatar, set default avatar
			clearDataAndSetDefaultAvatar();
			cancelPhotoUpload();
		}
	}
	private void setAvatar(int avatarId, String avatarImageURL) {
		setAvatar(String.valueOf(avatarId) , avatarImageURL);
	}
	public void setAvatar(String avatarId, String avatarImageURL) {
		PodioLog.printInfo(TAG, "setAvatar(avatarId:"+avatarId+",URL:"+avatarImageURL+")");
		// A null id counts as 0. Any other string must parse as an int, or parseInt throws
		// NumberFormatException.
		this.avatarId = avatarId == null ? 0 : Integer.parseInt(avatarId);
		this.avatarImageURL = avatarImageURL;
		// A zero id or a missing URL shows the default image and hides the delete button.
		if (this.avatarId == 0 || avatarImageURL == null) {
			setDefaultAvatarImage();
		} else {
			PodioApplication.getImageFetcher().loadImage(avatarImageURL, avatar);
			avatar.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
		}
	}
	public void setDefaultAvatarImage() {
		PodioLog.printInfo(TAG, "setDefaultAvatarImage()");
		avatar.setImageResource(defaultAvatarResource);
		avatar.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.GONE);
	}
	public void clearDataAndSetDefaultAvatar(){
		PodioLog.printInfo(TAG, "clearDataAndSetDefaultAvatar()");
		avatarId = 0;
		avatarImageURL = null;
		setDefaultAvatarImage();
		// Called after the reset, so the listener always receives a null URL and id 0.
		listener.onAvatarCleared(avatarImageURL, avatarId);
	}
	public String getAvatarUrl(){
		return avatarImageURL;
	}
	private class FileUploadedReceiver extends BroadcastReceiver {
		@Override
		public synchronized void onReceive(Context context, Intent intent) {
			PodioLog.printInfo(TAG, "onReceive()");
			final UploadingFile fileUploaded = (UploadingFile) intent
					.getSerializableExtra("com.jalsalio.util.intent.extra.UPLOADING_FILE");
			// Unregistering on the first broadcast ties one registration to one upload;
			// uploadPhoto registers the receiver again for the next upload.
			mBroadcastManager.unregisterReceiver(mFileUploadedReceiver);

			if (intent.getBooleanExtra(
					"com.jalsalio.util.intent.extra.SUCCESS", false)) {
				// The medium image link is built from the uploaded file's id, and setAvatar stores
				// both fields before the listener reads them back.
				setAvatar(fileUploaded.mFileId, PodioApplication.getAPI().getAvatarImageMediumLink(String.valueOf(fileUploaded.mFileId)));
				listener.onAvatarUploadSuccess(avatarImageURL, avatarId);
			} else {
				setDefaultAvatarImage();
				listener.onAvatarUploadFailure();
			}
			// Runs on both success and failure, hiding the loader and showing the avatar view
			// again.
			setIsUploading(false);
		}
	}

	
}
