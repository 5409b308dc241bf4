package com.jalsalio.service.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalsalio.pojos.UploadingFile;
import com.jalsalio.utils.FileUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import org.codehaus.jackson.JsonNode;

/**
 * Receiver for a single file upload that reports the outcome through a local broadcast carrying
 * the field id and the updated file.
 */
public class FileLiveDataReceiver extends LiveDataReceiver {

    private static final String HOSTED_BY_HUMANIZED_NAME = "hosted_by_humanized_name";
    private static final String THUMBNAIL_LINK = "thumbnail_link";
    private static final String FILE_ID = "file_id";

    private UploadingFile mUploadingFile;
    private int           mFieldId;

    private LocalBroadcastManager mBroadcastManager;

    private boolean                 mAttemptDeleteAfterUpload;
    /**
     * Held weakly so a pending upload does not keep an activity alive; once it is collected, the
     * cached file is simply left in place.
     */
    private WeakReference<Context>  mWeakContext;

    /**
     * Create custom ResultReceiver to handle temp download/upload for file
     * 
     * @param handler
     *            : The main looper
     * @param context
     *            : The context used for deleting the cached file and broadcasting the result
     * @param fieldId
     *            : The id of the field the file belongs to
     * @param uploadingFile
     *            : The file being uploaded
     * @param attemptDeleteAfterUpload
     *            : Whether the cached file should be deleted when the request is done
     */
    public FileLiveDataReceiver(Handler handler, Context context, int fieldId, UploadingFile uploadingFile, boolean attemptDeleteAfterUpload) {
        super(handler, context);
        mWeakContext = new WeakReference<Context>(context);
        this.mFieldId = fieldId;
        this.mUploadingFile = uploadingFile;

        this.mAttemptDeleteAfterUpload = attemptDeleteAfterUpload;
        this.mBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onChildPostExecute(JsonNode jsonNode) {

        // asInt gives 0 when file_id is absent, so a response without it still broadcasts success
        // with file id 0.
        int fileId = jsonNode.path(FILE_ID).asInt();

        Context context = mWeakContext.get();

        if (mAttemptDeleteAfterUpload && context != null) {
            FileUtils.tryDeleteCachedFile(context, mUploadingFile.mFileNameAndPath);
        }

        // Left null rather than empty when the response has no thumbnail link, so receivers can
        // tell a missing thumbnail from an empty one.
        String thumbnailLink = null;
        		if (jsonNode.has(THUMBNAIL_LINK)) {
            thumbnailLink = jsonNode.path(THUMBNAIL_LINK).asText();
        }
        String hostedBy = jsonNode.path(HOSTED_BY_HUMANIZED_NAME).asText();

        mUploadingFile.mFileId = fileId;
        mUploadingFile.thumbnailUrl = thumbnailLink;
        mUploadingFile.hostedBy = hostedBy;

        Intent downloadCompleteIntent = new Intent("com.jalsalio.util.intent.action.FILE_DOWNLOAD_COMPLETE");
        downloadCompleteIntent.putExtra("com.jalsalio.util.intent.extra.SUCCESS", true);
        downloadCompleteIntent.putExtra("com.jalsalio.util.intent.extra.FIELD_ID", mFieldId);
        downloadCompleteIntent.putExtra("com.jalsalio.util.intent.extra.UPLOADING_FILE", (Serializable) mUploadingFile);
        mBroadcastManager.sendBroadcast(downloadCompleteIntent);
    }

    /**
     * Failure gets the same cache cleanup and broadcast as success, with SUCCESS false and the
     * file marked failed, so listeners always hear back once.
     */
    @Override
    public boolean onFailure(boolean errorPropagate, JsonNode jsonNode) {

        Context context = mWeakContext.get();
        if (mAttemptDeleteAfterUpload && context != null) {
            FileUtils.tryDeleteCachedFile(context, mUploadingFile.mFileNameAndPath);
        }

        mUploadingFile.failed = true;

        Intent downloadCompleteIntent = new Intent("com.jalsalio.util.intent.action.FILE_DOWNLOAD_COMPLETE");
        downloadCompleteIntent.putExtra("com.jalsalio.util.intent.extra.SUCCESS", false);
        downloadCompleteIntent.putExtra("com.jalsalio.util.intent.extra.FIELD_ID", mFieldId);
        downloadCompleteIntent.putExtra("com.jalsalio.util.intent.extra.UPLOADING_FILE", (Serializable) mUploadingFile);
        mBroadcastManager.sendBroadcast(downloadCompleteIntent);

        // Returning false lets the base class still show its own error toast.
        return false;
    }

    @Override
    public void onServerResponse(int resultCode, String result) {
        // Implement this if you are interested in scanning the raw result for new oauth tokens or something else

    }
}
