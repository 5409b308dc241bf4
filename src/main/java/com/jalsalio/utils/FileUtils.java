/*
 * Collects static helpers for moving files between content providers, app storage and the upload
 * service, and for turning JSON file lists into model objects. A picked content Uri flows through
 * copyFileToCache, which reads the display name and size through getFileDisplayName and
 * getFileSize, checks them, and copies the bytes into the app cache dir. tryDeleteCachedFile
 * removes such copies by bare name. uploadFile then hands an UploadingFile to the API service with
 * a receiver that gets the result. readFile and writeToFile keep JSON text in private app files
 * and share one lazily built ObjectMapper.
 */
package com.jalsalio.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.novoda.httpservice.util.NovodaLog;
import com.jalsalio.activity.interfacas.PodioActivityListener;
import com.jalsalio.activity.parsers.ParserUtils;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.pojos.UploadingFile;
import com.jalsalio.service.receiver.FileLiveDataReceiver;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class FileUtils {
	
	/**
	 * Built by getMapper on first call and reused by every later readFile.
	 */
	private static ObjectMapper mapper;
	/**
	 * Singleton that maps a lowercase extension to a MIME type for getMimeTypeFromFileName.
	 */
	private static MimeTypeMap sMimeTypeMap = MimeTypeMap.getSingleton();
	
	/**
	 * Type codes for getOutputMediaFile; any other value yields no file.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	/**
	 * 102400 * 1024 = 104,857,600 bytes; copyFileToCache refuses anything larger.
	 */
	public static final int FILE_SIZE_LIMIT = 102400 * 1024; // 100 MB
	
	/**
	 * JSON keys read from each file entry by the two parse methods.
	 */
	private static final String NAME = "name";
	private static final String MIMETYPE = "mimetype";
	private static final String SIZE = "size";
	private static final String FILE_ID = "file_id";
	private static final String HOSTED_BY = "hosted_by";
	private static final String HOSTED_BY_HUMANIZED_NAME = "hosted_by_humanized_name";
	private static final String LINK = "link";
	private static final String THUMBNAIL_LINK = "thumbnail_link";
	private static final String VALUE = "value";
	
	public static final String ACTION_FILE_DOWNLOAD_COMPLETE = "com.jalsalio.util.intent.action.FILE_DOWNLOAD_COMPLETE";

	public static final String EXTRA_FIELD_ID = "com.jalsalio.util.intent.extra.FIELD_ID";
	public static final String EXTRA_SUCCESS = "com.jalsalio.util.intent.extra.SUCCESS";  
	public static final String EXTRA_UPLOADING_FILE = "com.jalsalio.util.intent.extra.UPLOADING_FILE";  

	/**
	 * Closes c if present and swallows any IOException, so cleanup in a finally block cannot
	 * throw; returns true only when close succeeded.
	 */
	private static boolean closeGracefully(Closeable c) {
		if (c != null) {
			try {
				c.close();
				return true;
			} catch (IOException e) {	}
		}
		return false;
	}

	/**
	 * Returns a copy of the content at fileUri inside the app cache dir, or null when an argument
	 * is missing, a check fails or any copy step throws. The name must map to a known MIME type
	 * and the reported size must be 1 to FILE_SIZE_LIMIT bytes, so a zero-byte file or an unknown
	 * size (-1) is refused.
	 */
	public static File copyFileToCache(Context context, Uri fileUri) {
		if(context == null || fileUri == null || fileUri.equals(Uri.EMPTY))
			return null;

		InputStream in = null;
		OutputStream out = null;
		File copied = null;
		
		ContentResolver contentResolver = context.getContentResolver();
		
		try {
			String displayName = getFileDisplayName(context, fileUri);
			// Despite the variable name this holds the MIME type; it is empty or null when
			// MimeTypeMap does not know the name's extension.
			String extension = getMimeTypeFromFileName(displayName);
			
			if(TextUtils.isEmpty(displayName) || TextUtils.isEmpty(extension))
				throw new IOException("Invalid file: '" + displayName +"' (" + extension + ")");

			int size = getFileSize(context, fileUri);
			if(size <= 0 || size > FILE_SIZE_LIMIT)
				throw new IOException("Invalid file size: " + size + " max=" + FILE_SIZE_LIMIT);

			// Keeps only the last path segment, so a display name like "../x/a.pdf" becomes
			// "a.pdf" and the copy stays in the cache dir; "." and ".." are refused because they
			// name directories.
			String safeName = new File(displayName).getName();
			if(safeName.length() == 0 || safeName.equals(".") || safeName.equals(".."))
				throw new IOException("Invalid file: '" + displayName + "'");

			// The copy takes the display name, so a later file with the same name uses the same
			// cache path.
			copied = new File(context.getCacheDir(), safeName);
			copied.setReadable(true, false);
			Uri copiedFileUri = Uri.fromFile(copied);
			
			// Reads through a descriptor from the provider and writes through the resolver using a
			// file Uri for the cache copy.
			ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(fileUri, "r");
			FileDescriptor fd = pfd.getFileDescriptor();
			in = new FileInputStream(fd);
			out = contentResolver.openOutputStream(copiedFileUri);
			
			// Copies in 1 KB chunks and writes only the count read returned, so the last partial
			// chunk is not padded.
			byte[] tmp = new byte[1024];
	
			int read;
			while ((read = in.read(tmp)) != -1)
				out.write(tmp, 0, read);
				
		} catch(FileNotFoundException fe) {
			// Every failure removes a partial copy, if a target was chosen, and the method returns
			// null instead of throwing.
			tryDeleteCachedFile(context, copied != null ? copied.getName() : null);			
			Log.e("FileUtils", "Couldn't copy file to local cache. Degrading gracefully");
			fe.printStackTrace();
			copied = null;
		} catch (NullPointerException npe) {
			// A NullPointerException from any step above is handled like an I/O failure.
			tryDeleteCachedFile(context, copied != null ? copied.getName() : null);
			Log.e("FileUtils", "Couldn't copy file to local cache. Degrading gracefully");	
            npe.printStackTrace();  
			copied = null;
		} catch (IOException e) {
			tryDeleteCachedFile(context, copied != null ? copied.getName() : null);			
			Log.e("FileUtils", "Couldn't copy file to local cache. Degrading gracefully");	
            e.printStackTrace();  
			copied = null;
		} finally {
			// clean up the streams
			closeGracefully(in);
			// Runs on every path so both streams close after an exception too; closeGracefully
			// skips a stream that was never opened.
			closeGracefully(out);
		}
		
		return copied;
	}

	/**
	 * Queries all columns and takes DISPLAY_NAME from the first row; a null or empty cursor, or a
	 * missing column, gives null.
	 */
	private static String getFileDisplayName(Context context, Uri uri) {
		String displayName = null;

		final String column = OpenableColumns.DISPLAY_NAME;
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(column);
			displayName = columnIndex == -1 ? null : cursor.getString(columnIndex);
			cursor.close();
		}
		return displayName;
	}
	
	/**
	 * Content Uris resolve through the provider's _data column, file Uris return their path, and
	 * any other scheme, query error or empty result gives null.
	 */
	public static String getFilePath(Context context, Uri uri) {
		if("content".equalsIgnoreCase(uri.getScheme())){
		      String[] projection = { "_data" };
		      Cursor cursor = null;

		      try {
		          cursor = context.getContentResolver().query(uri, projection, null, null, null);
		          int column_index = cursor.getColumnIndexOrThrow("_data");
		          if (cursor.moveToFirst()) {
		              return cursor.getString(column_index);
		          }
		      } catch (Exception e) {
		          // Eat it
		      }
		} else if("file".equalsIgnoreCase(uri.getScheme())) {
		      return uri.getPath();
	    }

		return null;
	}

	/**
	 * Same lookup as getFileDisplayName but for SIZE, read as an int; -1 means the size is
	 * unknown.
	 */
	private static int getFileSize(Context context, Uri uri) {
		int size = -1;

		final String column = OpenableColumns.SIZE;
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(column);
			size = columnIndex == -1 ? -1 : cursor.getInt(columnIndex);
			cursor.close();
		}
		return size;
	}
	
	/**
	 * Turns the EXIF orientation tag into degrees, e.g. ORIENTATION_ROTATE_90 gives 90. A missing
	 * tag defaults to 1 (normal), and mirrored or other values leave 0. Throws when ExifInterface
	 * cannot read the file.
	 */
	public static int getImageFileRotation(String path) throws IOException {
		int rotation = 0;
		
		ExifInterface exif = new ExifInterface(path);
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
		switch(orientation) {
			case ExifInterface.ORIENTATION_UNDEFINED:
			case ExifInterface.ORIENTATION_NORMAL: 
				rotation = 0;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotation = 270;
				break;
		}
	
		return rotation;
	}
	
	private static ObjectMapper getMapper() {
		if (mapper == null)
			mapper = new ObjectMapper();
		return mapper;
	}
	
	/**
	 * Takes the text after the last dot, lowercased, so "Photo.JPG" gives "jpg" and then
	 * "image/jpeg". With no dot, lastIndexOf is -1 and the whole name is looked up. Null in gives
	 * null out.
	 */
	public static String getMimeTypeFromFileName(String fileName) {
		if (fileName == null) {
			return null;
		} else {
			String asLowerCase = fileName.toLowerCase(Locale.ENGLISH);
			int dot = fileName.lastIndexOf('.');
			return sMimeTypeMap.getMimeTypeFromExtension(asLowerCase.substring(dot + 1));
		}
	}

	/**
	 * Builds a timestamped path in a subfolder of the public Pictures or Movies directory and
	 * creates the folder when needed. The file itself is not created, so two calls in the same
	 * second return the same path. Returns null if the folder cannot be made or the type is
	 * neither constant.
	 */
	private static File getOutputMediaFile(int type) {
		File mediaFile = null;
	
		// To be safe, you should check that the SDCard is mounted 
		// using Environment.getExternalStorageState() before doing this. 
		String dest = Environment.DIRECTORY_MOVIES;
		// Any type other than MEDIA_TYPE_IMAGE selects Movies, but only MEDIA_TYPE_VIDEO later
		// gets a file name.
		if (type == MEDIA_TYPE_IMAGE)
			dest = Environment.DIRECTORY_PICTURES;
		
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(dest), "Podio");

		// This location works best if you want the created images to be shared 
		// between applications and persist after your app has been uninstalled.

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				PNovodaLog.d("MyCameraApp", "failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
		// Names follow IMG_yyyyMMdd_HHmmss.jpg or VID_yyyyMMdd_HHmmss.mp4, in local time.
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"
					+ timeStamp + ".jpg");
		} else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"
					+ timeStamp + ".mp4");
		} else {
			mediaFile = null;
		}
	
		return mediaFile;
	}

	/**
	 * Wraps getOutputMediaFile as a file Uri and passes null through.
	 */
	public static Uri getOutputMediaFileUri(int type) {
		File mediaFile = getOutputMediaFile(type);
		return mediaFile != null ? Uri.fromFile(mediaFile) : null;
	}

	/**
	 * Builds one File model per element of node. With isImageOrVideo set, each element holds its
	 * data under "value"; otherwise the element itself is read.
	 */
	public static ArrayList<com.jalsalio.pojos.File> parseFilesToFileList(JsonNode node, boolean isImageOrVideo) {
		ArrayList<com.jalsalio.pojos.File> files = new ArrayList<com.jalsalio.pojos.File>();
		com.jalsalio.pojos.File file = null;

		Iterator<JsonNode> itt = node.iterator();
		while (itt.hasNext()) {
			JsonNode temp = null;
			if(isImageOrVideo) {
				temp = itt.next().get(VALUE);
			}else {
				temp = itt.next();
			}

			String name = ParserUtils.getValue(temp, NAME);
			String mimeType = ParserUtils.getValue(temp, MIMETYPE);
			
			// 0 = image, 1 = video, 2 = any other file
			int fileType = 2;
	        // Type code from the MIME prefix: "image/png" gives 0, "video/mp4" gives 1, anything
	        // else 2.
	        if(mimeType.startsWith("image")) {
	        	fileType = 0;
			} else if(mimeType.startsWith("video")) {
				fileType = 1;
			}

	        String thumbnailUrl = ParserUtils.getValue(temp, THUMBNAIL_LINK);
			String hostedBy = ParserUtils.getValue(temp, HOSTED_BY);
			String hostedByName = ParserUtils.getValue(temp, HOSTED_BY_HUMANIZED_NAME);
			// file_id must be a decimal int string, or parseInt throws and the whole parse fails.
			int fileId = Integer.parseInt(ParserUtils.getValue(temp, FILE_ID));

			long size = 0;
			// Size is parsed only when hosted_by matches this literal; other entries keep size 0.
			if(hostedBy.equals("podio")) {
				size = Long.parseLong(ParserUtils.getValue(temp, SIZE));
			}

			String link = ParserUtils.getValue(temp, LINK);

			file = new com.jalsalio.pojos.File(fileType, mimeType, fileId, name, size, hostedBy, hostedByName, thumbnailUrl, link);
			files.add(file);
		}
		return files;
	}
	
	/**
	 * Same walk and type codes as parseFilesToFileList, but fills UploadingFile fields directly.
	 * hostedBy here takes the humanized name, and size and link are not read.
	 */
	public static ArrayList<UploadingFile> parseFilesToUploadingFileList(Context context, JsonNode node, boolean isImageOrVideo) {
		ArrayList<UploadingFile> files = new ArrayList<UploadingFile>();
		UploadingFile uploadingFile = null;

		Iterator<JsonNode> itt = node.iterator();
		while (itt.hasNext()) {
			JsonNode temp = null;
			if(isImageOrVideo) {
				temp = itt.next().get(VALUE);
			}else {
				temp = itt.next();
			}
			
			String name = ParserUtils.getValue(temp, NAME);
			uploadingFile = new UploadingFile(name);
			uploadingFile.fileName = name;
			String mimeType = ParserUtils.getValue(temp, MIMETYPE);
			
			
			// 0 = image, 1 = video, 2 = any other file
			if(mimeType.startsWith("image")) {
				uploadingFile.mFileType = 0;
			} else if(mimeType.startsWith("video")) {
				uploadingFile.mFileType = 1;
			} else {
				uploadingFile.mFileType = 2;
			}
			
			uploadingFile.thumbnailUrl = ParserUtils.getValue(temp, THUMBNAIL_LINK);
			String hostedBy = ParserUtils.getValue(temp, HOSTED_BY_HUMANIZED_NAME);
			uploadingFile.hostedBy = hostedBy;
			int fileId = Integer.parseInt(ParserUtils.getValue(temp, FILE_ID));
			uploadingFile.mFileId = fileId;

			files.add(uploadingFile);
		}
		
		return files;
	}

	/**
	 * Reads a private app file as text and parses it as JSON. A missing file yields an empty
	 * object node, while a read or parse error is logged and yields null, so callers must handle
	 * both.
	 */
	public static JsonNode readFile(Context context, String filename) {
		JsonNode node = null;
		String jsonString = "{}";
		StringBuffer sb = new StringBuffer();
		try {
			if (!context.getFileStreamPath(filename).exists()) {
				node = getMapper().readValue(jsonString, JsonNode.class);
				return node;
			}

			// File handlers
			FileInputStream fin = null;
			InputStreamReader irs = null;
			BufferedReader br = null;

			try {
				fin = context.openFileInput(filename);
				irs = new InputStreamReader(fin);
				br = new BufferedReader(irs);

				int read = -1;
				// Reads one char at a time; the BufferedReader keeps this from touching the file
				// per character.
				while ((read = br.read()) > -1)
					sb.append((char)read);
				
				br.close();
				jsonString = sb.toString();

				node = getMapper().readValue(jsonString, JsonNode.class);

			} catch (Exception e) {
				NovodaLog.e("Error reading from file");
				e.printStackTrace();
			} finally {
				if(br != null && irs != null && fin != null) {
					br.close();
					irs.close();
					fin.close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return node;
	}

	/**
	 * Deletes a file in the cache dir by bare name, as created by copyFileToCache. Returns true
	 * only if it existed and delete succeeded. A null or empty name returns false, which lets
	 * copyFileToCache call this before a target was chosen.
	 */
	public static boolean tryDeleteCachedFile(Context context, String fileName) {
		if(context == null || fileName == null || fileName.length() <= 0)
			return false;

		File copy = new File(context.getCacheDir(), fileName);
		if (copy != null && copy.exists()) {
			return copy.delete();
		}

		return false;
	}

	/**
	 * Starts an upload through the API service; the FileLiveDataReceiver built with fieldId and
	 * deleteOnSuccess gets the result. new Handler() binds to the calling thread's Looper, so the
	 * caller's thread must have one, such as the main thread.
	 */
	public static void uploadFile(Context context, int fieldId, UploadingFile uploadingFile, boolean deleteOnSuccess) {
		Handler handler = new Handler();
		FileLiveDataReceiver receiver = new FileLiveDataReceiver(handler, context, fieldId, uploadingFile, deleteOnSuccess);

		// A context that implements the listener starts the service through it; any other context
		// starts it directly.
		if (context instanceof PodioActivityListener) {
			((PodioActivityListener)context).startAPIService(PodioApplication.getAPI().uploadFile(uploadingFile.fileName, uploadingFile.mFileNameAndPath, receiver));
		} else {
			context.startService(PodioApplication.getAPI().uploadFile(uploadingFile.fileName, uploadingFile.mFileNameAndPath, receiver));
		}
	}
	
	/**
	 * Replaces the private file's contents with message, since MODE_PRIVATE truncates instead of
	 * appending. Errors are logged and not thrown, so a caller cannot tell that a write failed.
	 */
	public static void writeToFile(Context context, String message, String filename) {
		FileOutputStream fOut = null;
		OutputStreamWriter osw = null;

		try {
			fOut = context.openFileOutput(filename, Context.MODE_PRIVATE);
			osw = new OutputStreamWriter(fOut);
			osw.write(message);
			osw.flush();

		} catch (Exception e) {
			NovodaLog.e("Error writing to file");
			e.printStackTrace();
		} finally {
			if(osw != null && fOut != null) {
				try {
					osw.close();
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
