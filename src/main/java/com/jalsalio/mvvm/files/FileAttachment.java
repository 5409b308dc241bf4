/*
 * Models one attached file, built either from a file that is already remote or from a local Uri
 * that can later be uploaded. The local constructor resolves the file, its MIME type, its size and
 * its preview, then registers this object with a new upload model. When the upload finishes,
 * onResult publishes a status event and notifies the optional listener. It can also delete the
 * local copy before it unregisters. A null remoteFile marks the attachment as local, and isLocal,
 * getId, getThumbnailLink and bindThumbnail all branch on that. Adapters bind thumbnails and names
 * from it.
 */
package com.jalsalio.mvvm.files;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.commons.files.FileSelectionUtils;
import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.mvvm.Callback;
import com.jalsalio.mvvm.Event2;
import com.jalsalio.sdk.domain.DownloadableFileInfo;

import java.io.File;

public class FileAttachment extends BasePresenter<FileStatusEvent>
        implements Callback<DownloadableFileInfo>, FileItem {

    public enum FileType {
        IMAGE,
        VIDEO,
        OTHER,
    }

    interface FileListener {
        void onFileUploaded(FileAttachment file);

        void onFileFailed(FileAttachment file);
    }

    /**
     * Stays null for a local attachment until a successful upload stores the result here.
     */
    private DownloadableFileInfo remoteFile;

    private File file;

    private long size;

    private FileType type;

    private String name;

    private Bitmap preview;

    private FileListener listener;

    private FileUploadModel uploader;

    /**
     * When set, the local file is deleted after any upload result, success or failure, and also by
     * deleteLocalFile.
     */
    private boolean deleteAfterUpload;

    private FilesAdder.AdderColor theme;

    /**
     * Construct a {@link FileAttachment} from a remote file.
     */
    public FileAttachment(DownloadableFileInfo file, FilesAdder.AdderColor theme) {
        this.remoteFile = file;
        this.theme = theme;

        this.name = file.getName();
        String fMime = file.getMimeType();
        // Only show podio files as images
        if (file.getHostName().equals("podio") && fMime.startsWith("image")) {
            type = FileType.IMAGE;
        } else if (fMime.startsWith("video")) {
            type = FileType.VIDEO;
        } else {
            type = FileType.OTHER;
        }
        this.size = file.getSize();
        this.deleteAfterUpload = false;
    }

    /**
     * Construct a {@link FileAttachment} from a local file. File will be uploaded
     * when upload is called.
     */
    public FileAttachment(Uri uri, boolean deleteAfterUpload, FileListener listener, FilesAdder.AdderColor theme) {
        // The file must resolve here, since its name and length are read from it below.
        this.file = FileSelectionUtils.getFileFromUri(PodioApplication
                .getAppContext(), uri);
        this.deleteAfterUpload = deleteAfterUpload;
        this.listener = listener;
        this.theme = theme;

        this.name = file.getName();
        // The MIME type is looked up in three steps: from the file, then from the content resolver
        // for the Uri, then as a generic binary type.
        String mimeType = FileSelectionUtils.getMimeType(this.file);
        if (mimeType == null) {
            mimeType = PodioApplication.getAppContext().getContentResolver().getType(uri);
        }
        // fallback to default if we cannot get the file type
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        if (mimeType.startsWith("image")) {
            type = FileType.IMAGE;
        } else if (mimeType.startsWith("video")) {
            type = FileType.VIDEO;
        } else {
            type = FileType.OTHER;
        }
        this.size = file.length();
        this.preview = FileSelectionUtils.loadThumbnail(PodioApplication
                .getAppContext(), uri, mimeType);

        // Only this constructor creates an uploader, so upload and onResult rely on the attachment
        // having been built from a local Uri.
        uploader = new FileUploadModel();
        uploader.addListener(this);
    }

    private String buildMediumUrl(String thumbnailLink) {
        // Appends a path segment to the thumbnail link, so a link "t/1" becomes "t/1/medium".
        return thumbnailLink + "/medium";
    }

    public long getSize() {
        return size;
    }

    public FileType getType2() {
        return type;
    }

    public int getBackgroundColor(Resources resources) {
        // Only LIGHT_GRAY has its own color. Every other theme gets the default field-button
        // background.
        switch (theme) {
            case LIGHT_GRAY:
                return resources.getColor(R.color.background_grey100);
            default:
                return resources.getColor(R.color.app_field_item_button_background);
        }
    }

    public DownloadableFileInfo getRemoteFile() {
        return remoteFile;
    }

    public String getThumbnailLink() {
        return remoteFile != null ? remoteFile.getThumbnailLink() : null;
    }

    public boolean isLocal() {
        return remoteFile == null;
    }

    /**
     * Callback when results from the upload
     */
    @Override
    public void onResult(DownloadableFileInfo result) {
        // A null result counts as a failed upload.
        if (result == null) {
            publish(new FileStatusEvent(Event2.EventType.FILE_FAILED, this));
            if (listener != null) {
                listener.onFileFailed(this);
            }
        } else {
            // Storing the result turns isLocal false, and from then on getId and getThumbnailLink
            // read from it.
            remoteFile = result;
            publish(new FileStatusEvent(Event2.EventType.FILE_COMPLETE, this));
            if (listener != null) {
                listener.onFileUploaded(this);
            }
        }

        if (deleteAfterUpload) {
            file.delete();
        }

        // Unregisters after the first result, so each upload is reported only once.
        uploader.removeListener(this);
    }

    /**
     * Bind a thumbnail of the file based on the type. A local image uses its
     * preloaded preview; otherwise the remote thumbnail is loaded, or a
     * default icon is used.
     *
     * @param icon Imageview to bind thumbnail to
     */
    public void bindThumbnail(ImageView icon) {
        // A local image with a loaded preview shows that bitmap directly and never reaches the
        // remote load below.
        if (remoteFile == null && type == FileType.IMAGE && preview != null) {
            icon.setImageBitmap(preview);
            return;
        }

        // Fetch the thumbnail or load an icon
        switch (type) {
            case IMAGE:
                if (remoteFile != null) {
                    // The preview bitmap is passed along with the medium-size URL. For a
                    // remote-built attachment the preview is null.
                    PodioApplication.getDataStore().loadImage(
                            buildMediumUrl(remoteFile.getThumbnailLink()), icon, preview);
                } else {
                    // In this case, fileattachment is not fully initialized
                    // yet. Just set placeholder image from app package
                    icon.setImageResource(R.drawable.clip);
                }
                break;

            case VIDEO:
                icon.setImageResource(R.drawable.video_icon);
                break;

            case OTHER:
                icon.setImageResource(R.drawable.clip);
                break;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void upload() {
        uploader.uploadFile(file);
    }

    @Override
    public int getViewType() {
        // Any view type other than 1 is drawn by FileAdapter as an attachment row.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        FileAttachment that = (FileAttachment) o;

        // Equality compares only remoteFile and file, and ignores name and type. Because onResult
        // replaces remoteFile, equality and the hash change once an upload succeeds.
        if (remoteFile != null ? !remoteFile.equals(that.remoteFile) : that.remoteFile != null)
            return false;
        return !(file != null ? !file.equals(that.file) : that.file != null);

    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        int result = remoteFile != null ? remoteFile.hashCode() : 0;
        result = 31 * result + (file != null ? file.hashCode() : 0);
        return result;
    }

    public void deleteLocalFile() {
        // This does nothing unless deleteAfterUpload was set, so files the caller still owns are
        // kept.
        if (file != null && deleteAfterUpload)
            file.delete();
    }

    public long getId() {
        // Returns -1 while there is no remote file.
        return remoteFile != null ? remoteFile.getId() : -1L;
    }
}
