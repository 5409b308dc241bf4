/*
 * Builds intents that open FilePickerActivity as a file picker or a share flow, copies content
 * URIs into the app cache while reporting percent progress, names and places new camera files, and
 * loads rotated media thumbnails. Picker and share intents use the same action and differ only in
 * the mode extra and, for sharing, a nested send intent. copyToCache queries the content resolver
 * twice, once for the display name and once for the size, before streaming bytes. The name becomes
 * the cache file name and the size drives progress. Thumbnails take a media row id from the URI
 * query and then read the EXIF orientation from the resolved local file.
 */
package com.jalsalio.commons.files;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;

import com.ipaulpro.afilechooser.utils.FileUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.jalsalio.R;

/** Utilities for selecting or working with files. */
public class FileSelectionUtils {

    /**
     * Log tag used when the public media folder cannot be created.
     */
    private static final String TAG;

    static {
        TAG = "com.jalsalio.commons.files.b";
    }

    /** The intent action used to select local files by a file picker. */
    public static final String ACTION_PICK_FILES = "com.jalsalio.commons.files.PICK_FILES";

    /**
     * Extra under which the picker and share intents store their PickerMode value.
     */
    static final String EXTRA_FILE_PICKER_MODE = "com.jalsalio.commons.INTENT_EXTRA_FILE_PICKER_MODE";

    public static final String EXTRA_EXCEPTION = "com.jalsalio.commons.INTENT_EXTRA_EXCEPTION";

    public static final String EXTRA_EXCEPTION_OCCURRED = "com.jalsalio.commons.INTENT_EXTRA_EXCEPTION_OCCURED";

    /**
     * Extra under which createShareIntent stores the nested send intent.
     */
    static final String EXTRA_SHARE_WITH_FILE_INTENT = "com.jalsalio.commons.INTENT_EXTRA_SHARE_WITH_FILE_INTENT";

    public static final String EXTRA_DELETE_FILE_WHEN_DONE = "com.jalsalio.commons.INTENT_EXTRA_DELETE_FILE_WHEN_DONE";

	/**
	 * Closes a non-null stream and swallows any IOException. Returns true only when close
	 * finished, and false for null or a failed close; callers here ignore the result.
	 */
	private static boolean closeQuietly(Closeable closeable) {

		if (closeable != null) {
			try {
				closeable.close();
                return true;
			}
			catch (IOException ex) {
                return false;
			}
		}
        return false;
	}

    public static enum PickerMode { DIALOG_PICKER, SHARE_WITH_HANDLER }

    /**
     * File-name scheme for new camera files: each kind puts its prefix and extension around a
     * timestamp with one-second resolution.
     */
    static enum MediaKind {
        IMAGE("IMG_", ".jpg"), VIDEO("VID_", ".mp4");

        private DateFormat dateFormat;
        private String prefix;
        private String suffix;

        private MediaKind(String prefix, String suffix) {
            this.prefix = prefix;
            this.suffix = suffix;
            // The enum constructor may read DATE_FORMAT_PATTERN before that field's declaration
            // only because it is a compile-time constant; a computed value there would not
            // compile.
            dateFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN, Locale.ENGLISH);
        }

        /**
         * Gives IMG_ or VID_, then eight date digits, an underscore and six time digits, then .jpg
         * or .mp4. Two calls within the same second return the same name.
         */
        public String timestampedFileName() {
            return prefix + dateFormat.format(new Date()) + suffix;
        }
    }

    private static final String DATE_FORMAT_PATTERN = "yyyyMMdd_HHmmss";

    /**
     * Sub-folder created under the public Pictures or Movies directory.
     */
    private static final String APP_DIRECTORY_NAME = "Workspace";

    /**
     * Copies the content at source into the app cache directory under its display name and returns
     * a file URI for the copy. Returns null when context or source is null or source is Uri.EMPTY.
     * Throws IOException when the name is missing or resolves outside the cache directory.
     * progressListener must be non-null whenever the provider reports a size.
     */
    static Uri copyToCache(Context context, Uri source, ProgressListener progressListener) throws IOException {

        File cacheFile = null;

        if (context != null && source != null && !source.equals(Uri.EMPTY)) {
            ContentResolver contentResolver = context.getContentResolver();
            String filename = queryDisplayName(context, source);

            if (TextUtils.isEmpty(filename)) {
                throw new IOException("Invalid file: '" + filename);
            }

            // -1 means the size is unknown. A size of 0 still reports 0 percent but skips
            // per-chunk progress, so the percent step never divides by zero.
            int fileSize = querySize(context, source);

            if (fileSize >= 0) {
                progressListener.onProgress(0);
            }

            File cacheDir = context.getCacheDir();
            cacheFile = new File(cacheDir, filename);

            // Canonical paths resolve separators and .. segments, so a name such as ../x, which
            // would land beside the cache directory, is rejected. The appended separator also
            // rejects a name that resolves to the cache directory itself.
            if (!cacheFile.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid file: '" + filename);
            }

            // Writing through the resolver to a file URI opens the cache file directly, replacing
            // any earlier copy with the same name.
            Uri destination = Uri.fromFile(cacheFile);

            InputStream inputStream = contentResolver.openInputStream(source);
            OutputStream outputStream = contentResolver.openOutputStream(destination);

            long totalBytesRead = 0;
            byte[] buffer = new byte[1024];
            int bytesRead;

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);

                if (fileSize > 0) {
                    totalBytesRead += bytesRead;
                    // Multiplying by 100 before dividing keeps precision, and long arithmetic
                    // avoids overflow. For a 3072-byte source, after two 1024-byte reads: 2048 *
                    // 100 / 3072 = 66, truncated.
                    progressListener.onProgress((int) (totalBytesRead * 100 / fileSize));
                }
            }

            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }

        // Non-null only when the copy branch ran.
        return cacheFile != null ? Uri.fromFile(cacheFile) : null;
    }

    /**
     * The picker intent carries PickerMode.DIALOG_PICKER and filters by mimeType.
     */
    public static Intent createPickerIntent(Context context, String mimeType) {
        Intent intent = new Intent(context, FilePickerActivity.class);
        intent.setAction(ACTION_PICK_FILES);
        intent.putExtra(EXTRA_FILE_PICKER_MODE, PickerMode.DIALOG_PICKER);

        intent.setType(mimeType); // Either a specific mime type or "*/*" for any type.

        return intent;
    }

    /**
     * Resolves a URI to a local File through the aFileChooser FileUtils. The result can be null,
     * which hasLocalFile tests for.
     */
    public static File getFileFromUri(Context context, Uri result) {
        return FileUtils.getFile(context, result);
    }

    static Intent createMimePickIntent(Context context, String contentTypes) {
        Resources resources = context.getResources();
        Intent chooser;

        if (contentTypes.equals("image/*")) {

            Intent imagePick = new Intent(Intent.ACTION_PICK);
            imagePick.setType(contentTypes);

            chooser = imagePick;
        }
        else {
            Intent target = new Intent(Intent.ACTION_GET_CONTENT);
            target.setType(contentTypes);
            target.addCategory(Intent.CATEGORY_OPENABLE);

            chooser = Intent.createChooser(target, resources.getString(R.string.choose_file));
        }

        return chooser;
    }

    /**
     * Reads the display-name column of the first row. Returns null when there is no cursor, no
     * row, or no such column.
     */
    private static String queryDisplayName(Context context, Uri uri) {
        String displayName = null;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (columnIndex != -1) {
                displayName = cursor.getString(columnIndex);
            }

            cursor.close();
        }

        return displayName;
    }

    /**
     * Works like queryDisplayName but reads the size column as an int; -1 means unknown.
     */
    private static int querySize(Context context, Uri uri) {
        int fileSize = -1;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
            if (columnIndex != -1) {
                fileSize = cursor.getInt(columnIndex);
            }

            cursor.close();
        }

        return fileSize;
    }

    /**
     * Receives copy progress in percent, from 0 to 100, on the thread running copyToCache.
     */
    interface ProgressListener {
        void onProgress(int progressInPercent);
    }

    public static String getMimeType(File file) {
        return FileUtils.getMimeType(file);
    }

    /**
     * Returns a file that does not exist yet, in Pictures/Workspace for images or Movies/Workspace
     * for videos on public external storage, and creates the folder when needed. Returns null only
     * when the folder is absent and mkdirs fails.
     */
    static File createMediaFile(MediaKind kind) {
        String directoryType = (kind == MediaKind.IMAGE) ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES;
        File getted = Environment.getExternalStoragePublicDirectory(directoryType);

        File mediaStorageDir = new File(getted, APP_DIRECTORY_NAME);

        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.e(TAG, "Unable to create image or video directory.");
            return null;
        }

        return new File(mediaStorageDir.getPath() + File.separator + kind.timestampedFileName());
    }

    /**
     * Same as createPickerIntent, but in SHARE_WITH_HANDLER mode and carrying sendIntent as an
     * extra.
     */
    public static Intent createShareIntent(Context context, String mimeType, Intent sendIntent) {
        Intent intent = new Intent(context, FilePickerActivity.class);
        intent.setAction(ACTION_PICK_FILES);
        intent.putExtra(EXTRA_FILE_PICKER_MODE, PickerMode.SHARE_WITH_HANDLER);
        intent.putExtra(EXTRA_SHARE_WITH_FILE_INTENT, sendIntent);

        intent.setType(mimeType); // Either a specific mime type or "*/*" for any type.

        return intent;
    }

    /**
     * Takes column 0 of the first query row as the media id and fetches a mini thumbnail, checking
     * video/ before image/. The thumbnail is then rotated by the file's EXIF orientation. Any
     * exception, including one from the EXIF read or from a null mimeType, yields null, and the
     * finally block closes the cursor.
     */
    public static Bitmap loadThumbnail(Context context, Uri uri, String mimeType) {
        ContentResolver cr = context.getContentResolver();

        Cursor cursor = null;

        try {
            cursor = cr.query(uri, null, null, null, null);

            Bitmap bitmap = null;

            if (cursor != null && cursor.moveToFirst()) {

                int id = cursor.getInt(0);

                if (mimeType.contains("video/")) {
                    bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MINI_KIND, null);
                } else if (mimeType.contains("image/")) {
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                }
            }

            if (bitmap != null) {
                int rotation = readExifRotation(context, uri);
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                // With filtering on, a 90-degree turn of a 512x384 thumbnail gives a 384x512
                // bitmap.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            return bitmap;
        }
        catch (Exception ex) {

            return null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Maps EXIF orientation to degrees for postRotate. Flipped or transposed values and a missing
     * tag give 0. When the URI has no local file, file is null and the call throws, which
     * loadThumbnail's catch turns into a null thumbnail.
     */
    private static int readExifRotation(Context context, Uri uri) throws IOException {
        File file = getFileFromUri(context, uri);
        int rotation = 0;
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {

            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;

            default:
                break;
        }
        return rotation;
    }

    /**
     * True when FileUtils can resolve the URI to a local File.
     */
    static boolean hasLocalFile(Context context, Uri uri) {
        return FileUtils.getFile(context, uri) != null;
    }
}
