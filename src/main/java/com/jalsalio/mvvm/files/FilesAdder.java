/*
 * Presenter that holds the attachments of one form and publishes FileErrorEvent updates for them.
 * Files come from existing remote infos through loadFiles, from the picker through pickFile, or
 * from share intents queued in pendingUris. Picker results arrive in onActivityResult and pass a
 * permission check before createFileItem sorts them into images or documents and starts the
 * upload. Upload outcomes come back through onFileUploaded and onFileFailed. Downloads go through
 * requestDownload, which asks for permission and then calls downloadFile.
 */
package com.jalsalio.mvvm.files;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.jalsalio.R;
import com.jalsalio.activity.ImageDetailActivity;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.auth.AccountSession;
import com.jalsalio.commons.files.FileSelectionUtils;
import com.jalsalio.mvvm.ActivityHost;
import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.mvvm.Event2;
import com.jalsalio.permissions.PermissionRequestCodes;
import com.jalsalio.permissions.PermissionSeeker;
import com.jalsalio.sdk.domain.DownloadableFileInfo;
import com.jalsalio.utils.AppUtils;

import app.config.AppConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Manages the files and images that the user selects.
 */
public class
FilesAdder
        extends BasePresenter<FileErrorEvent>
        implements FileAttachment.FileListener, ActivityHost.ActivityResultListener {

    /**
     * onFileRemoved fires only from removeFile. onCountChanged fires after adds, removals,
     * failures and clearFiles. onFileFinished fires when an upload ends for a file still held.
     */
    public interface FilesAdderListener {
        void onFileRemoved(FileAttachment removedFile);
        void onCountChanged(int newCount);
        void onFileFinished(FileAttachment finishedAttachment);
    }

    // Max is 100M
    private static final int MAX_FILE_SIZE = 100 * 1024 * 1024;

    /**
     * Package whose enabled state downloadFile checks; getAppDetailsIntent opens its settings
     * page.
     */
    private static final String DOWNLOADS_PROVIDER_PACKAGE = "com.android.providers.downloads";

    /**
     * Compared, together with DISABLED_UNTIL_USED, against the downloads provider's enabled
     * setting in downloadFile.
     */
    private static final int STATE_DISABLED = 2;
    private static final int STATE_DISABLED_USER = 3;

    /**
     * True on API 33 (Tiramisu) and later, where the media permission set is requested instead of
     * the storage set.
     */
    private static final boolean NEEDS_MEDIA_PERMISSION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;

    public enum AdderDisplayMode {
        /** Shows a limited number of files. */
        COLLAPSED,
        /** Shows all files. */
        EXPANDED,
    }

    public enum AdderColor {
        DARK_GRAY,
        LIGHT_GRAY,
    }

    public enum FileFilter {
        ALL,
        IMAGES
    }

    /**
     * images and documents split the held files by type, and together they make up getTotalCount
     * and isEmpty.
     */
    private List<FileAttachment> images;
    private List<FileAttachment> documents;
    /**
     * Holds loaded files, and picked files only after their upload succeeds; getFileIds reads ids
     * from here.
     */
    private List<FileAttachment> allFiles;

    /**
     * Queue of shared URIs that are opened one at a time. Only the constructors that take a
     * FileFilter create it.
     */
    private Queue<Uri> pendingUris;
    private AdderDisplayMode displayMode;
    private AdderColor itemTint;
    private FileFilter filter;
    private FilesAdderListener listener;
    /**
     * In collapsed mode, getDisplayedImages shows up to previewLimit * 2 cells.
     */
    private int previewLimit;
    private boolean filesExpanded;
    private boolean imagesExpanded;

    /**
     * Leaves the filter and listener null, so the picker allows any type and no callbacks fire.
     */
    public FilesAdder(
            AdderDisplayMode displayMode,
            AdderColor tint,
            List<DownloadableFileInfo> existingFiles) {
        this.displayMode = displayMode;
        this.itemTint = tint;

        this.images = new ArrayList<FileAttachment>();
        this.documents = new ArrayList<FileAttachment>();
        this.allFiles = new ArrayList<FileAttachment>();

        previewLimit = 3;
        filesExpanded = false;
        imagesExpanded = false;

        loadFiles(existingFiles);
    }

    public FilesAdder(
            FileFilter filter) {
        this.filter = filter;
        this.displayMode = AdderDisplayMode.EXPANDED;
        this.images = new ArrayList<FileAttachment>();
        this.documents = new ArrayList<FileAttachment>();
        this.allFiles = new ArrayList<FileAttachment>();
        this.pendingUris = new LinkedList<Uri>();
    }

    /**
     * Sets up an empty adder with the three collapse fields at their defaults.
     */
    public FilesAdder(
            AdderDisplayMode displayMode,
            FileFilter filter,
            AdderColor tint,
            @Nullable FilesAdderListener listener) {
        this(filter);
        this.itemTint = tint;
        this.displayMode = displayMode;
        this.listener = listener;

        previewLimit = 3;
        filesExpanded = false;
        imagesExpanded = false;
    }

    public FilesAdder(
            AdderDisplayMode displayMode,
            FileFilter filter,
            AdderColor tint,
            @Nullable FilesAdderListener listener,
            List<DownloadableFileInfo> existingFiles) {
        this(displayMode, filter, tint, listener);
        loadFiles(existingFiles);
    }

    /**
     * For code 984 (pickFile) or 983 (shared queue), an OK result first obtains the storage or
     * media permission and then adds and uploads the file. On denial, and on any non-OK result for
     * 983, the queue still moves on, so one failed share does not stall the rest.
     */
    @Override
    public void onActivityResult(final ActivityHost host, final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK
                && (requestCode == 984 || requestCode == 983)) {
            PermissionSeeker.PermissionSeekerBuilder psb = new PermissionSeeker.PermissionSeekerBuilder();
            PermissionSeeker toRun = psb
                    .setRequestCode(126)
                    .setPermissions(FilesAdder.NEEDS_MEDIA_PERMISSION ?
                            PermissionRequestCodes.MEDIA_PERMISSIONS :
                            PermissionRequestCodes.STORAGE_PERMISSIONS
                    )
                    .setGrantedSupplier(new PermissionSeeker.GrantedSupplier() {
                        @Override
                        public Void get() {
                            handleActivityResult(host, requestCode, resultCode, data);
                            return null;
                        }
                    }).setDeniedSupplier(new PermissionSeeker.DeniedSupplier() {
                        @Override
                        public Void resolve(ArrayList deniedPerms) {
                            Toast.makeText(PodioApplication.getAppContext(), R.string.need_storage_permissions, Toast.LENGTH_SHORT).show();
                            if (requestCode == 983) {
                                launchNextPending(host);
                            }
                            return null;
                        }
                    })
                    .build();
            toRun.runAsync();
        } else if (requestCode == 983) {
            // A cancelled or failed shared item still advances the queue.
            launchNextPending(host);
        } else if (resultCode == Activity.RESULT_CANCELED
                && requestCode == 984
                && data != null) {
            // A cancelled pick can carry a flag plus an exception. Only a FileNotFoundException
            // produces the cloud-file error event.
            if (data.getBooleanExtra("com.jalsalio.commons.INTENT_EXTRA_EXCEPTION_OCCURED", false)) {
                final IOException ex = (IOException) data.getSerializableExtra("com.jalsalio.commons.INTENT_EXTRA_EXCEPTION");
                if (ex != null && ex instanceof FileNotFoundException) {
                    publish(new FileErrorEvent(
                            null, PodioApplication.getAppContext().getString(R.string.file_failed_cloud_error_message)));
                }
            }
        }
    }

    /**
     * Adds the picked file without a permission check and without starting its upload, and never
     * advances the shared queue.
     */
    @Deprecated
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK
                && (requestCode == 984 || requestCode == 983)) {
            addFile(data.getData(), data.getBooleanExtra("com.jalsalio.commons.INTENT_EXTRA_DELETE_FILE_WHEN_DONE", false),
                    false);
        } else if (resultCode == Activity.RESULT_CANCELED
                && requestCode == 984
                && data != null) {
            if (data.getBooleanExtra("com.jalsalio.commons.INTENT_EXTRA_EXCEPTION_OCCURED", false)) {
                final IOException ex = (IOException) data.getSerializableExtra("com.jalsalio.commons.INTENT_EXTRA_EXCEPTION");
                if (ex != null && ex instanceof FileNotFoundException) {
                    publish(new FileErrorEvent(
                            null, PodioApplication.getAppContext().getString(R.string.file_failed_cloud_error_message)));
                }
            }
        }
    }

    /**
     * Removes all files from the adder and notifies about it.
     */
    public void clearFiles() {
        this.images.clear();
        this.documents.clear();
        this.allFiles.clear();
        // The listener then gets a count of 0.
        publish(new FileErrorEvent(Event2.EventType.FILES_CLEARED));

        if (this.listener != null) {
            listener.onCountChanged(getTotalCount());
        }
    }

    /**
     * Builds a raw-file URL authorised with the session's access token. It picks a name in
     * Downloads that does not clash with an existing file, enqueues the request in DownloadManager
     * and reports the download id to filesListener. If the downloads provider is disabled, it
     * publishes DOWNLOAD_MANAGER_DISABLED and enqueues nothing.
     */
    public void downloadFile(Context context, final DownloadManager manager, final FilesListener filesListener, FileAttachment file) {
        final int downloadManagerState = context.getPackageManager().getApplicationEnabledSetting(DOWNLOADS_PROVIDER_PACKAGE);
        if (downloadManagerState == STATE_DISABLED
                || downloadManagerState == STATE_DISABLED_USER
                || downloadManagerState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
            publish(new FileErrorEvent(Event2.EventType.DOWNLOAD_MANAGER_DISABLED, file));
            return;
        }

        String baseUrl = AppConfig.getApiBaseUrl();

        // For example: base URL + "file/42/raw?oauth_token=" + token.
        String filePath = baseUrl + "file/" + file.getId() + "/raw?oauth_token="
                + AccountSession.getInstance().getAccessToken(null);

        String name = toPlainFileName(file.getName());
        String path = name;

        // The clash check runs only when the public Downloads directory exists; otherwise the
        // sanitised name is used as is.
        if (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).exists()) {
            String extension;
            String separator;
            // The first dot splits the name, so "a.b.pdf" has extension "b.pdf" and its first
            // renamed form is "a (1).b.pdf".
            int dot = path.indexOf(".");
            if (dot < 0) {
                dot = path.length();
                extension = "";
                separator = "";
            } else {
                extension = name.substring(dot + 1);
                separator = ".";
            }
            int i = 1;
            File fileOrFolder;
            // add an incremental suffix if the file already exists so we never overwrite anything
            do {
                fileOrFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsoluteFile()
                        + "/" + path);

                if (fileOrFolder.exists()) {
                    // If "report.pdf" and "report (1).pdf" both exist, the loop tries "report
                    // (1).pdf" and then settles on "report (2).pdf". A name without a dot, such as
                    // "notes", becomes "notes (1)".
                    path = name.substring(0, dot) + " (" + (i++) + ")" + separator + extension;
                }
            } while (fileOrFolder.exists());
        }

        // Create file attachment with current display name
        FileAttachment fa = new FileAttachment(file.getRemoteFile(), this.itemTint);
        // The display name, after AppUtils.limitLength, is also what the destination URI is built
        // from.
        fa.setName(AppUtils.limitLength(path));

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(filePath));
        request.setMimeType(fa.getRemoteFile().getMimeType());
        request.setDestinationUri(AppUtils.downloadsUri(fa.getName()));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // The system notification is shown, but the entry is hidden from the downloads UI.
        request.setVisibleInDownloadsUi(false);

        final long downloadId = manager.enqueue(request);
        filesListener.queueDownload(downloadId, fa);

        Toast.makeText(context, R.string.download_started_dot, Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces both slash kinds with '_' so the name stays a single path segment, and turns "."
     * and ".." into "_" and "__". For example, "a/b\c.txt" becomes "a_b_c.txt".
     */
    private static String toPlainFileName(String name) {
        if (name == null) {
            return null;
        }
        String plain = name.replace('/', '_').replace('\\', '_');
        if (".".equals(plain) || "..".equals(plain)) {
            plain = plain.replace('.', '_');
        }
        return plain;
    }

    /**
     * Publishes FILE_ADDED only when createFileItem accepted the file.
     */
    private void addFile(Uri uri, boolean deleteSource, boolean startUpload) {
        final FileAttachment fileItem = this.createFileItem(uri, deleteSource, startUpload);
        if(null != fileItem) {
            publish(new FileErrorEvent(Event2.EventType.FILE_ADDED, fileItem));
        }
    }

    private Intent createPickerIntent() {
        final String imageMimeType = "image/*";
        final String allMimeType = "*/*";
        final String mimeType = this.filter == FileFilter.IMAGES ? imageMimeType : allMimeType;
        return FileSelectionUtils.createPickerIntent(PodioApplication.getAppContext(), mimeType);
    }

    /**
     * Wraps the shared URI in an Intent's data and hands it to createShareIntent with the filter's
     * MIME type.
     */
    private Intent createPickerIntentForUri(Uri uri) {
        final String imageMimeType = "image/*";
        final String allMimeType = "*/*";
        final String mimeType = this.filter == FileFilter.IMAGES ? imageMimeType : allMimeType;
        Intent toShare = new Intent();
        toShare.setData(uri);
        return FileSelectionUtils.createShareIntent(PodioApplication.getAppContext(), mimeType, toShare);
    }

    /**
     * Reached only after the permission is granted. It adds the file with its upload started,
     * then, for a shared item (983), opens the next queued URI.
     */
    private void handleActivityResult(final ActivityHost host, final int requestCode, int resultCode, final Intent data) {
        addFile(data.getData(), data.getBooleanExtra("com.jalsalio.commons.INTENT_EXTRA_DELETE_FILE_WHEN_DONE", false),
                true);
        if (requestCode == 983) {
            launchNextPending(host);
        }
    }

    /**
     * Existing remote files go into images or documents by type and straight into allFiles, since
     * they already have ids.
     */
    private void loadFiles(List<DownloadableFileInfo> infos) {
        for (DownloadableFileInfo info : infos) {
            FileAttachment file = new FileAttachment(info, itemTint);
            if (file.getType2() == FileAttachment.FileType.IMAGE) {
                this.images.add(file);
            } else {
                this.documents.add(file);
            }
            this.allFiles.add(file);
        }
    }

    /**
     * Takes the head of the queue and launches it with code 983. Its result comes back through
     * onActivityResult, which calls this again, so the URIs run in FIFO order and one at a time.
     * An empty queue does nothing.
     */
    private void launchNextPending(final ActivityHost host) {
        if(!this.pendingUris.isEmpty()) {
            host.launchForResult(this, createPickerIntentForUri(this.pendingUris.remove()), 983);
        }
    }

    private FileAttachment createFileItem(Uri fileUri, boolean deleteSource, boolean startUpload) {
        // Passing this as FileListener routes the upload result to onFileUploaded or onFileFailed.
        final FileAttachment fileItem = new FileAttachment(fileUri, deleteSource, this, this.itemTint);
        if(this.filter == FileFilter.IMAGES && fileItem.getType2() != FileAttachment.FileType.IMAGE) {
            fileItem.deleteLocalFile();
            publish(new FileErrorEvent(fileItem, PodioApplication.getAppContext().getString(R.string.file_not_image_message)));
            return null;
        } if(fileItem.getSize() > MAX_FILE_SIZE) {
            publish(new FileErrorEvent(fileItem, PodioApplication.getAppContext().getString(R.string.alert_info_file_size_limit)));
            return null;
        } else {
            // Accepted files join images or documents but not allFiles; they reach allFiles in
            // onFileUploaded.
            if(fileItem.getType2() == FileAttachment.FileType.IMAGE) {
                this.images.add(fileItem);
            } else {
                this.documents.add(fileItem);
            }
            if (null != this.listener) {
                listener.onCountChanged(getTotalCount());
            }
            // The count is reported before the upload starts, so the listener already counts an
            // uploading file.
            if (startUpload) {
                fileItem.upload();
            }
            return fileItem;
        }
    }

    public Intent getManageAppsIntent() {
        return new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
    }

    /**
     * Opens the system app-details screen of the downloads provider.
     */
    public Intent getAppDetailsIntent() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + DOWNLOADS_PROVIDER_PACKAGE));
        return intent;
    }

    /**
     * Expanded mode or filesExpanded shows every document. Otherwise at most three cells are
     * shown, using a fixed 3 rather than previewLimit.
     */
    public List<FileItem> getDisplayedFiles() {
        if (displayMode == AdderDisplayMode.EXPANDED || filesExpanded) {
            return new ArrayList<FileItem>(documents);
        }
        if (documents.size() <= 3) {
            return new ArrayList<FileItem>(documents);
        }
        // With 5 documents, this gives the first 2 plus FileNameItem(3), for 3 cells.
        List<FileItem> items = new ArrayList<FileItem>(documents.subList(0, 2));
        items.add(new FileNameItem(documents.size() - 2));
        return items;
    }

    public Intent getImageDetailIntent(Context context, FileAttachment imageFile) {
        // Start at the clicked image's index
        int currentIndex = images.indexOf(imageFile);

        // Sends the thumbnail links of every image, so the detail screen can page through all of
        // them. The index is -1 when imageFile is not among images.
        ArrayList<String> intentArray = new ArrayList<>();
        for (FileAttachment image : images) {
            intentArray.add(image.getThumbnailLink());
        }
        return new Intent(context, ImageDetailActivity.class)
                .putStringArrayListExtra("image_detail_array", intentArray)
                .putExtra("current_image_detail_index", currentIndex);
    }

    public List<FileItem> getDisplayedImages() {
        if (displayMode == AdderDisplayMode.EXPANDED || imagesExpanded) {
            return new ArrayList<FileItem>(images);
        }

        // With the default previewLimit of 3, up to 6 cells are shown.
        int numImages = this.previewLimit * 2;
        if (images.size() <= numImages) {
            return new ArrayList<FileItem>(images);
        }

        // The last cell holds the "more" item, so with 10 images and 6 cells this gives images 0
        // to 4 plus FileNameItem(10 - 6 + 1 = 5).
        List<FileItem> items = new ArrayList<FileItem>(images.subList(0, numImages - 1));
        items.add(new FileNameItem(images.size() - numImages + 1));
        return items;
    }

    public Intent getViewFileIntent(FileAttachment fileItem) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fileItem.getRemoteFile().getLink()));

        return viewIntent;
    }

    /**
     * Counts files still uploading too, since it reads images and documents rather than allFiles.
     */
    public int getTotalCount() {
        return this.images.size() + this.documents.size();
    }

    /**
     * Returns the ids of all files that have one.
     */
    public List<Long> getFileIds() {
        List<Long> ids = new ArrayList<Long>();
        for (FileAttachment file : allFiles) {
            long id = file.getId();
            // An id of -1 marks a file without an id. Because allFiles is read, picked files
            // appear only after their upload succeeds.
            if (id != -1) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Returns a new list, so changes made by the caller do not alter the adder.
     */
    public List<FileAttachment> getAllFiles() {
        return new ArrayList<FileAttachment>(allFiles);
    }

    /**
     * Requests the same permission set as onActivityResult, using request code 126. downloadFile
     * runs only on grant, and a toast is shown on denial.
     */
    public void requestDownload(final Context context, final DownloadManager manager, final FilesListener filesListener, final FileAttachment fileAttachment) {
        PermissionSeeker.PermissionSeekerBuilder psb = new PermissionSeeker.PermissionSeekerBuilder();
        PermissionSeeker toRun = psb
                .setRequestCode(126)
                .setPermissions(FilesAdder.NEEDS_MEDIA_PERMISSION ?
                        PermissionRequestCodes.MEDIA_PERMISSIONS :
                        PermissionRequestCodes.STORAGE_PERMISSIONS
                )
                .setGrantedSupplier(new PermissionSeeker.GrantedSupplier() {
                    @Override
                    public Void get() {
                        downloadFile(context, manager, filesListener, fileAttachment);
                        return null;
                    }
                }).setDeniedSupplier(new PermissionSeeker.DeniedSupplier() {
                    @Override
                    public Void resolve(ArrayList deniedPerms) {
                        Toast.makeText(context, R.string.need_storage_permissions, Toast.LENGTH_SHORT).show();
                        return null;
                    }
                })
                .build();
        toRun.runAsync();
    }

    /**
     * A single share adds its EXTRA_STREAM URI, and a multiple share adds the whole list when it
     * is present. The first URI is launched now, and the rest follow from each result callback.
     */
    public void handleSharedIntent(final ActivityHost host, Intent data) {
        String action = data.getAction();
        if(Intent.ACTION_SEND.equals(action)) {
            Uri uri = data.getParcelableExtra(Intent.EXTRA_STREAM);
            this.pendingUris.add(uri);
        } else if(Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            ArrayList<Uri> uris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if(null != uris) {
                this.pendingUris.addAll(uris);
            }
        }
        launchNextPending(host);
    }

    public boolean isEmpty() {
        return images.isEmpty() && documents.isEmpty();
    }

    public boolean hasNoDocuments() {
        return documents.isEmpty();
    }

    public boolean hasNoImages() {
        return images.isEmpty();
    }

    /**
     * The result returns to onActivityResult(host, ...) with request code 984.
     */
    public void pickFile(ActivityHost host) {
        host.launchForResult(this, createPickerIntent(), 984);
    }

    /**
     * Removes the file from all three lists. It publishes no event, unlike clearFiles.
     */
    public void removeFile(FileAttachment file) {
        this.images.remove(file);
        this.documents.remove(file);
        this.allFiles.remove(file);

        if (null != this.listener) {
            this.listener.onFileRemoved(file);
            this.listener.onCountChanged(this.getTotalCount());
        }
    }

    /**
     * Affects only getDisplayedImages in collapsed mode, where limit * 2 cells are shown.
     */
    public void setPreviewLimit(int limit) {
        previewLimit = limit;
    }

    public void setFilesExpanded(boolean expanded) {
        this.filesExpanded = expanded;
    }

    public void setImagesExpanded(boolean expanded) {
        this.imagesExpanded = expanded;
    }

    /**
     * Restarts the upload of files that are still local and returns whether
     * there were any.
     */
    @Deprecated
    public boolean retryFailedFiles() {
        // Restarts each local file in images and documents.
        boolean hasWork = false;
        for (FileAttachment file : images) {
            if (file.isLocal()) {
                file.upload();
                hasWork = true;
            }
        }
        for (FileAttachment file : documents) {
            if (file.isLocal()) {
                file.upload();
                hasWork = true;
            }
        }
        return hasWork;
    }

    ////////// FileListener //////////

    @Override
    public void onFileUploaded(FileAttachment file) {
        publish(new FileErrorEvent(Event2.EventType.FILE_COMPLETE, file));

        // FILE_COMPLETE is always published, but a file removed before its upload ended is not
        // added to allFiles and the listener is not told.
        if (images.contains(file) || documents.contains(file)) {
            this.allFiles.add(file);
            if(null != listener) {
                listener.onFileFinished(file);
            }
        }
    }

    @Override
    public void onFileFailed(FileAttachment file) {
        publish(new FileErrorEvent(Event2.EventType.FILE_FAILED, file));
        // The failed file leaves the type lists; it was never added to allFiles. The listener gets
        // a new count but no onFileRemoved.
        this.images.remove(file);
        this.documents.remove(file);
        if (null != listener) {
            listener.onCountChanged(this.getTotalCount());
        }
    }
}
