package com.jalsalio.activity.datahelpers;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import view.PagingCallbacks;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.ActivityHost;
import com.jalsalio.mvvm.DataListener;
import com.jalsalio.mvvm.files.FileAttachment;
import com.jalsalio.mvvm.files.FileErrorEvent;
import com.jalsalio.mvvm.files.FilesAdder;

/**
 * Drives an avatar picker: a tap on the empty avatar starts a file choice, the remove button
 * resets to the default image, and upload events from the FilesAdder switch between the progress
 * view and the avatar.
 */
public class AvatarUploadHelper implements View.OnClickListener, DataListener<FileErrorEvent> {
    
    // =========================================================================
    // Fields
    // =========================================================================
    // Tag for defining logs
    private static final String TAG = "com.jalsalio.activity.datahelpers.a";
  
    // State member variables
    private boolean uploading = false;
    private int avatarId = 0;
    private String avatarUrl = null;
    private ImageView avatarView;
    private ImageView removeButton;
    private View progressView;
    private int defaultAvatarRes;
    
    // Communication
    private PagingCallbacks listener;
    private Activity activity;
    private Fragment fragment;
    private LocalBroadcastManager broadcastManager;
    private FilesAdder uploadManager;
    private ActivityHost uploadTarget;
   
    // =========================================================================
    // Constructor
    // =========================================================================
    
    /**
    * @param avatarView the image view for the avatar.
    * @param removeButton the button to remove the avatar.
    * @param progressView the progress view to display during uploads.
    * @param listener the listener to notify about avatar changes.
    * @param activity the activity that owns this view.
    * @param fragment the owning fragment.
    * @param defaultAvatarRes the default avatar image to use when no avatar is specified.
    * @param uploadManager the avatar upload manager.
    * @param uploadTarget the host passed on when a new avatar is chosen.
    */
    public AvatarUploadHelper(
            ImageView avatarView,
            ImageView removeButton,
            View progressView,
            PagingCallbacks listener,
            Activity activity,
            Fragment fragment,
            int defaultAvatarRes,
            FilesAdder uploadManager,
            ActivityHost uploadTarget) {
        // Init fields
        this.activity = activity;
        this.fragment = fragment;
        this.listener = listener;
        this.defaultAvatarRes = defaultAvatarRes;
        // Init views and listeners
        avatarView.setOnClickListener(this);
        removeButton.setOnClickListener(this);
        this.avatarView = avatarView;
        this.removeButton = removeButton;
        this.progressView = progressView;
        // Prepare broadcasts
        broadcastManager = LocalBroadcastManager.getInstance(activity);
        this.uploadManager = uploadManager;
        this.uploadTarget = uploadTarget;
        // Registers this helper for upload events; from here on onUploadEvent can change the
        // views.
        this.uploadManager.addListener(this);
    }
    
    // =========================================================================
    // Getters/Setters
    // =========================================================================
    
    public boolean isUploading() {
        return uploading;
    }
    
    // =========================================================================
    // Public Methods
    // =========================================================================
    
    public void retryUpload() {
        uploadManager.retryFailedFiles();
    }
    
    public void cancelPhotoUpload() {
        Log.v(TAG, "cancelPhotoUpload()");
        // Only the local flag and the views are reset; nothing here tells the upload manager to
        // stop.
        setUploading(false);
    }
    
    /**
     * Any non-positive id is reported as "0", so callers never see a negative id.
     */
    public String getAvatarId() {
        if (avatarId > 0) {
            return String.valueOf(avatarId);
        } else {
            return "0";
        }
    }
    
    /**
     * A null id counts as 0; a non-numeric string makes Integer.parseInt throw before any field
     * changes.
     */
    public void setAvatar(String avatarId, String avatarURL) {
        Log.v(TAG, "setAvatar(avatarId:" + avatarId + ",URL:" + avatarURL + ")");
        String avatarId_str = avatarId;
        int avatarId_int = (avatarId_str == null) ? 0 : Integer.parseInt(avatarId_str);
        this.avatarId = avatarId_int;
        this.avatarUrl = avatarURL;
        // Either a zero id or a null URL falls back to the default image, while the id and URL
        // fields keep what was passed in.
        if (avatarId_int == 0 || avatarURL == null) {
            setDefaultAvatarImage();
        } else {
            PodioApplication.getDataStore().loadImage(avatarURL, avatarView);
            avatarView.setVisibility(View.VISIBLE);
            removeButton.setVisibility(View.VISIBLE);
        }
    }
    
    public void clearDataAndSetDefaultAvatar() {
        Log.v(TAG, "clearDataAndSetDefaultAvatar()");
        this.avatarId = 0;
        this.avatarUrl = null;
        setDefaultAvatarImage();
        // The listener gets the cleared values, so it is always called with a null URL and id 0.
        this.listener.onEntryClicked(this.avatarUrl,
                this.avatarId);
    }
    
    public void setDefaultAvatarImage() {
        Log.v(TAG, "setDefaultAvatarImage()");
        avatarView.setImageResource(defaultAvatarRes);
        avatarView.setVisibility(View.VISIBLE);
        removeButton.setVisibility(View.GONE);
    }
    
    // =========================================================================
    // Click listener
    // =========================================================================
    
    @Override
    public void onClick(View v) {
        // Avatar pressed while no avatar is set
        if (v.getId() == avatarView.getId() && avatarId == 0) {
            // Start choosing a new avatar
            uploadManager.pickFile(uploadTarget);
        // Remove the avatar pressed
        } else if (v.getId() == removeButton.getId()) {
            // Reset to the default avatar
            clearDataAndSetDefaultAvatar();
            // Leave the uploading state
            cancelPhotoUpload();
        }
    }
    
    // =========================================================================
    // Upload Listener
    // =========================================================================
    
    @Override
    public void onDataChanged(FileErrorEvent event) {
        switch (event.getType()) {
            case FILE_COMPLETE:
                onUploadComplete(event);
                break;
            case FILE_FAILED:
                onUploadFailed(event);
                break;
            case FILE_ADDED:
                // Upload started
                setUploading(true);
                break;
            default:
                // ignore
                break;
        }
    }
    
    private void onUploadComplete(FileErrorEvent event) {
        // Show the uploaded file as the new avatar
        FileAttachment file = event.getFile();
        // The file id is narrowed from its getter type to int; the URL is built from the same id
        // as a string.
        updateAvatar((int) file.getId(), PodioApplication.getService().getMediumImageUrl(String.valueOf(file.getId())));
        // Reads the fields that setAvatar just updated, so this must stay after updateAvatar.
        listener.onEntryLongClicked(avatarUrl, avatarId);
        // No longer uploading
        setUploading(false);
    }
    
    private void onUploadFailed(FileErrorEvent event) {
        String errorMsg = event.getMessage();
        if (errorMsg != null) {
            // Display error message
            Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
        }
        // Show the default avatar again
        setDefaultAvatarImage();
        // The stored id and URL are left as they were; only the image is reset before the list
        // refresh.
        listener.refreshList();
        // No longer uploading
        setUploading(false);
    }
    
    private void updateAvatar(int avatarId, String tumbnailUrl) {
        this.setAvatar(String.valueOf(avatarId), tumbnailUrl);
    }
    
    /**
     * The avatar is made INVISIBLE rather than GONE while uploading, so it keeps its layout space
     * under the progress view.
     */
    private void setUploading(boolean isUploading) {
        Log.v(TAG, "setIsUploading()");
        uploading = isUploading;
        if (isUploading) {
            // Show progress circle
            progressView.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.INVISIBLE);
        } else {
            // Hide progress circle
            progressView.setVisibility(View.GONE);
            avatarView.setVisibility(View.VISIBLE);
        }
    }
    
}
