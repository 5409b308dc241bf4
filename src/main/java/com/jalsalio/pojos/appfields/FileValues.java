/*
 * Holds a file field backed by a FileAdderViewer, which owns the uploads, the temporary path and
 * the uploaded ids. saveFromViews copies the viewer's state into this object, and the required
 * check and the JSON read uploaded ids from the viewer. Activity results are forwarded to the
 * viewer when their field id matches.
 */
package com.jalsalio.pojos.appfields;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.jalsalio.activity.interfacas.OnActivityResultListener;
import com.jalsalio.pojos.UploadingFile;
import com.jalsalio.utils.PNovodaLog;
import com.jalsalio.widget.FileAdderViewer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileValues extends DefaultValues implements OnActivityResultListener {
	
	public ArrayList<UploadingFile> mUploadingFilesAndImages;
	transient public FileAdderViewer mFileAdderViewer;
	transient public TextView addFileHint;
	
	public int mFileMode;
	public String mTemporaryFilePath;
	public boolean enabled = true;

	public FileValues(Context context, int fileMode, int fieldId, boolean required,
			String label, String description, int delta) {
		super(context, fieldId, required, label, description, delta);
		mFileMode = fileMode;
		mTemporaryFilePath = "";
		mUploadingFilesAndImages = new ArrayList<UploadingFile>();
		// The field starts out marked edited, unlike the base default of false.
		edited = true;
	}

	@Override
	public void saveFromViews() {
		if (mFileAdderViewer != null) {
			mTemporaryFilePath = mFileAdderViewer.getTemporaryFilePath();
			mUploadingFilesAndImages = mFileAdderViewer
					.getUploadingFilesAndImages();
		}
	}

	@Override
	public boolean handelsRequired() {
		// Reads the viewer directly, so mFileAdderViewer must be set before the required check
		// runs.
		return !required || !mFileAdderViewer.getUploadedFileIds().isEmpty();
	}

	@Override
	public JSONArray getJSONArrayObject() {
		// Returns null, not an empty array, when the field is disabled or no viewer is attached.
		JSONArray values = null;
		if (enabled  && mFileAdderViewer != null) {
			values = new JSONArray();
			for (Integer id : mFileAdderViewer
					.getUploadedFileIds()) {
				try {
					// File mode 0 sends the bare ids, other modes wrap them in value objects
					if(mFileMode == 0) {
						values.put(id);
					} else {
						JSONObject jso = new JSONObject();
						jso.put("value", id);
						values.put(jso);
					}
				} catch (JSONException e) {
					PNovodaLog.e("Failed to created json " + e);
				}
			}
		}
		return values;
	}

	@Override
	public boolean onActivityResult(long fieldId, int requestCode,
			int resultCode, Intent data) {
		boolean consumed = false;
		// Only the field whose id matches passes the result on, and only then is it reported as
		// consumed.
		if (this.fieldId == fieldId && mFileAdderViewer != null) {
			mFileAdderViewer.onActivityResult(requestCode, resultCode, data);
			consumed = true;
		}
		return consumed;
	}

	@Override
	public void clearViews() {
		
	}
}
