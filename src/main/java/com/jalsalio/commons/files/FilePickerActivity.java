/*
 * Lets the user take a photo, record a video or pick content of a given MIME type, or handles a
 * passed-in share intent, and returns the chosen media as a uri in the result intent. In dialog
 * mode, a source dialog calls onOptionSelected, which checks permissions before launchCapture
 * starts the external activity; its result reaches handleResult. Results backed by a local file
 * are media-scanned at once, while others are first copied to cache by CopyUriTask; in both cases
 * onScanCompleted finishes with RESULT_OK. The file, result intent, mode and MIME type live in a
 * FilePickerState kept in a tagged fragment, while the chosen option survives recreation through
 * the saved instance state.
 */
package com.jalsalio.commons.files;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;

import com.jalsalio.activity.PermissionActivity;

import com.jalsalio.R;

public class FilePickerActivity extends PermissionActivity implements MediaSourceDialogFragment.Callback,
        MediaScannerConnection.OnScanCompletedListener{
    private static final String LOG_TAG = "FilePickerActivity";

    /**
     * Request code shared by every launch in launchCapture; onActivityResult ignores all other
     * codes.
     */
    private static final int REQUEST_CODE_FILE = 9999;

    // Legacy storage
    private static final String LEGACY_PERMISSIONS[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    // Granular storage
    private static final String MEDIA_PERMISSIONS[] = {Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA};

    /**
     * Shared with the retained fragment; attachState sets it in onCreate before any handler reads
     * it.
     */
    private FilePickerState state;
    private RetainedDataFragment retainedFragment;
    /**
     * The option chosen in the source dialog, remembered until permissions are granted so that
     * launchCapture knows what to start.
     */
    private MediaSourceDialogFragment.Callback.Option pendingAction;

    private Uri createContentUri(File file) {
        // Uses the app's FileProvider authority, so the capture app receives a content uri rather
        // than a raw file path.
        return FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), file);
    }

    // Handle result.
    // The result can be media path or uri.
    private void handleResult(Intent resultIntent){
        // A capture app may return no intent, since its output went to the EXTRA_OUTPUT file; a
        // blank intent stands in so extras can still be attached.
        Intent intent = resultIntent == null ? new Intent() : resultIntent;

        // If result is media path
        if (intent.getData() == null){
            // Media file is created by FilePicker, delete not needed.
            intent.putExtra("com.jalsalio.commons.INTENT_EXTRA_DELETE_FILE_WHEN_DONE", false);
            state.setResultIntent(intent);

            // File is already there, refresh MediaStore.
            if(state.getFile() != null)
                scanSavedFile();
            // There is no file and intent.data is null. Something unexpected happened.
            // Flag the error and finish activity.
            else {
                // The result intent was set a few lines above, so it is not null here. The
                // exception flag tells the caller the picker failed rather than being cancelled by
                // the user.
                state.getResultIntent().putExtra("com.jalsalio.commons.INTENT_EXTRA_EXCEPTION_OCCURED", true);
                finishWithCancel(state.getResultIntent());
            }
        }
        // If result is Uri
        else{
            // Uris from the Drive legacy storage authority always take the copy branch, even when
            // a local file resolves; all other uris are read in place when FileSelectionUtils
            // finds a local file.
            Uri uri = intent.getData();

            // Google Drive legacy storage uris are always copied instead of read in place.
            if (!"com.google.android.apps.docs.storage.legacy".equals(uri.getAuthority()) && FileSelectionUtils.hasLocalFile(this, uri)){
                // File already present, refresh the MediaStore.
                intent.putExtra("com.jalsalio.commons.INTENT_EXTRA_DELETE_FILE_WHEN_DONE", false);
                File file = FileSelectionUtils.getFileFromUri(this, intent.getData());

                // The state holds the file so that scanSavedFile can pass its path to the media
                // scanner.
                state.setFile(file);
                state.setResultIntent(intent);
                scanSavedFile();
            }
            // No local file behind the uri.
            // Copy the content into a new file.
            else{
                // The copy runs off the main thread behind a progress dialog; its onPostExecute
                // either continues at scanSavedFile or finishes cancelled.
                new CopyUriTask(this, intent).execute(intent.getData());
            }
        }
    }

    private void startShareHandling() {
        // Used in SHARE_WITH_HANDLER mode. A null share intent takes the path branch of
        // handleResult and, with no file in state, finishes cancelled with the exception flag set.
        handleResult(state.getShareIntent());
    }

    // Attach a retained fragment that holds the picker state.
    private void attachRetainedFragment(FragmentManager fragmentManager){
        // The lookup goes by class-name tag, so a recreated activity finds the instance added
        // earlier instead of adding a second one.
        retainedFragment = (RetainedDataFragment) fragmentManager
                .findFragmentByTag(RetainedDataFragment.class.getName());

        // Create if not found.
        if (retainedFragment == null) {
            retainedFragment = new RetainedDataFragment();
            // The commit is asynchronous, but the new instance is already kept in the field, so
            // attachState can use it at once.
            fragmentManager.beginTransaction()
                    .add(retainedFragment, RetainedDataFragment.class.getName()).commit();
        }
    }

    private void attachState() {
        // Keyed by class name. A new state is stored only when the fragment holds none, so an
        // existing state, with its file and result intent, is reused.
        state = (FilePickerState) retainedFragment.getValue(FilePickerState.class.getName());
        if (state == null) {
            state = new FilePickerState();
            retainedFragment.putValue(FilePickerState.class.getName(), state);
        }
    }

    private void launchCapture() {
        Intent captureIntent;

        // pendingAction must be set before this runs; a null value makes the enum switch throw
        // NullPointerException.
        switch (pendingAction) {
            case TAKE_PHOTO:
                captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File photoFile = FileSelectionUtils.createMediaFile(FileSelectionUtils.MediaKind.IMAGE);
                // The file is recorded before launching, because handleResult falls back to
                // state.getFile() when the result carries no data uri.
                state.setFile(photoFile);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, createContentUri(photoFile));
                break;

            case RECORD_VIDEO:
                captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                File videoFile = FileSelectionUtils.createMediaFile(FileSelectionUtils.MediaKind.VIDEO);
                state.setFile(videoFile);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, createContentUri(videoFile));
                break;

            default:
                captureIntent = FileSelectionUtils.createMimePickIntent(this, state.getMimeType());
                break;
        }

        startActivityForResult(captureIntent, REQUEST_CODE_FILE);
    }

    @Override
    public void onOptionSelected(MediaSourceDialogFragment.Callback.Option option) {
        // API 33 and above use the granular media read permissions, while older versions ask for
        // external storage write; both sets include the camera.
        boolean showNewPermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? true : false;
        // Stored before the permission check, because a granted request resumes later in
        // onAllGranted, which calls launchCapture without the option.
        pendingAction = option;

        boolean permissionAlreadyGranted = getPermissionHelper().hasPermissions(showNewPermissions ? MEDIA_PERMISSIONS : LEGACY_PERMISSIONS);
        if (permissionAlreadyGranted) {
            launchCapture();
        } else {
            getPermissionHelper().requestPermissions(showNewPermissions ? MEDIA_PERMISSIONS : LEGACY_PERMISSIONS);
        }
    }

    @Override
    public void onAllGranted() {
        launchCapture();
    }

    @Override
    public void onSomeDenied(ArrayList<String> arrayList) {
        // Finishing without setResult leaves the default RESULT_CANCELED for the caller.
        finish();
        Toast.makeText(this, "Must allow permissions to continue.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getRequestCode() {
        return 126;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK and RESULT_CANCELED for the file request are acted on.
        if (requestCode == REQUEST_CODE_FILE && resultCode == RESULT_OK) {
            handleResult(data);
        } else if (requestCode == REQUEST_CODE_FILE && resultCode == RESULT_CANCELED){
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored first, so that a permission grant arriving after recreation can still launch
        // the chosen capture.
        if (savedInstanceState != null)
            pendingAction = (MediaSourceDialogFragment.Callback.Option) savedInstanceState.getSerializable("pendingAction");
        setContentView(R.layout.activity_file_picker);
        attachRetainedFragment(getSupportFragmentManager());
        // Attach picker state.
        // Create if not found.
        attachState();

        // Get mode if set.
        FileSelectionUtils.PickerMode mode = (FileSelectionUtils.PickerMode) getIntent().getSerializableExtra("com.jalsalio.commons.INTENT_EXTRA_FILE_PICKER_MODE");
        // A missing mode defaults to the dialog picker.
        mode = mode == null ? FileSelectionUtils.PickerMode.DIALOG_PICKER : mode;
        state.setMode(mode);
        // This is only relevant for mode SHARE_WITH_HANDLER.
        Intent shareIntent = getIntent().getParcelableExtra("com.jalsalio.commons.INTENT_EXTRA_SHARE_WITH_FILE_INTENT");
        state.setShareIntent(shareIntent);

        String intentMimeType = getIntent().getType();
        // No type on the launching intent means any type.
        String mimeType = intentMimeType == null ? "*/*" : intentMimeType;

        // The MIME type feeds both the source dialog and the fallback picker in launchCapture.
        state.setMimeType(mimeType);

        // The dialog is shown only on first creation; after recreation the restored dialog stays.
        if (savedInstanceState == null && state.getMode() == FileSelectionUtils.PickerMode.DIALOG_PICKER){
            // Show Option Dialog.
            MediaSourceDialogFragment fragment = MediaSourceDialogFragment.newInstance(this, mimeType);
            fragment.show(getSupportFragmentManager(), MediaSourceDialogFragment.class.getName());
        }
        else if(state.getMode() == FileSelectionUtils.PickerMode.SHARE_WITH_HANDLER){
            // Share handling runs on every creation, including recreation, because this branch is
            // not gated on savedInstanceState.
            startShareHandling();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("pendingAction", pendingAction);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Media scan is done; use the scanned uri if there is one.
        if (uri != null) {
            // The scanner's content uri is preferred; when it returns none, a file uri for the
            // saved file is used instead. Either way, the caller gets RESULT_OK with the state's
            // result intent.
            state.getResultIntent().setData(uri);
        } else {
            // Set File uri.
            state.getResultIntent().setData(Uri.fromFile(state.getFile()));
        }
        // Finish activity with result
        finishWithResult(state.getResultIntent());
    }

    @Override
    public void onCancelled2() {
        // Reached from CopyUriTask.onCancelled; finishes with RESULT_CANCELED and no intent.
        setResult(RESULT_CANCELED);
        finish();
    }

    public void finishWithResult(Intent resultIntent) {
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    public void finishWithCancel(Intent resultIntent) {
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    public void scanSavedFile() {
        // Requires state.getFile() to be set. A null MIME type lets the scanner infer the type
        // from the path, and the scan result comes back through onScanCompleted, which finishes
        // the activity.
        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[]{state.getFile().getAbsolutePath()}, null, this);
    }

    /**
     * Copies a uri that has no local file into a cache file. onPreExecute acquires a partial wake
     * lock and shows the dialog, and doInBackground copies while reporting progress. Then either
     * onPostExecute runs or, after a dialog cancel, onCancelled does; both release the wake lock.
     */
    private class CopyUriTask extends AsyncTask<Uri, Integer, Uri> implements FileSelectionUtils.ProgressListener, DialogInterface.OnCancelListener {

        private Context context;
        private PowerManager.WakeLock wakeLock;
        private ProgressDialog progressDialog;
        private boolean progressStyleSet;
        private Intent intent;
        /**
         * Set together with exception when the copy throws IOException; onPostExecute also treats
         * a null uri as a failure.
         */
        private boolean failed;
        private IOException exception;
        public CopyUriTask(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void onProgress(int value) {
            // Passed to copyToCache as its listener; publishProgress forwards each value to
            // onProgressUpdate on the UI thread.
            publishProgress(value);
        }

        @Override
        protected Uri doInBackground(Uri... sourceUri) {
            Uri dataUri = null;
            try{
                //This method will copy the content url into a file and then will return the Uri of the
                //new file.
                dataUri = FileSelectionUtils.copyToCache(context.getApplicationContext(), sourceUri[0], this);
            }catch(IOException e){
                // Only IOException is caught. The exception is kept so it can be attached to the
                // result intent.
                this.exception = e;
                this.failed = true;
                Log.e(LOG_TAG, Log.getStackTraceString(e));
            }

            return dataUri;
        }

        @Override
        protected void onPostExecute(Uri dataUri) {
            wakeLock.release();
            progressDialog.dismiss();

            if(!failed && dataUri != null) {
                intent.setData(dataUri);
                // New file is create by this process, delete file after use.
                intent.putExtra("com.jalsalio.commons.INTENT_EXTRA_DELETE_FILE_WHEN_DONE", true);

                // The file behind the cached uri goes into the state so that scanSavedFile can
                // scan it.
                File file = FileSelectionUtils.getFileFromUri(context, dataUri);

                state.setFile(file);
                state.setResultIntent(intent);

                // File is already there, refresh MediaStore.
                scanSavedFile();
            } else{
                // The exception is attached only when one was caught; a null uri without an
                // exception sets just the flag.
                intent.putExtra("com.jalsalio.commons.INTENT_EXTRA_EXCEPTION_OCCURED", true);
                if(exception != null)
                    intent.putExtra("com.jalsalio.commons.INTENT_EXTRA_EXCEPTION", exception);

                finishWithCancel(intent);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // The dialog starts indeterminate with no number or percent labels, and the first
            // progress value switches it to a determinate bar out of 100. For example, a value of
            // 40 shows 40/100 and 40%.
            if (!progressStyleSet) {
                progressDialog.setProgressNumberFormat("%1d/%2d");
                progressDialog.setProgressPercentFormat(NumberFormat.getPercentInstance());
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressStyleSet = true;
            }

            progressDialog.setProgress(progress[0]);
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            // cancel(true) interrupts doInBackground and makes AsyncTask call onCancelled instead
            // of onPostExecute.
            cancel(true);
        }

        @Override
        protected void onCancelled() {
            wakeLock.release();
            onCancelled2();
        }

        @Override
        protected void onPreExecute() {
            // Keep the CPU awake while copying
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running if the screen turns off during the copy;
            // its tag is the task's class name.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.copying_file_message));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgressNumberFormat(null);
            progressDialog.setProgressPercentFormat(null);
            progressStyleSet = false;
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(this);
            progressDialog.show();
        }
    }
}
