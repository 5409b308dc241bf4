/*
 * Keeps the state of an app-reference field whose picks live in a ReferenceSearchAssignerView. The
 * view is the source of truth: both the required check and the JSON read its current picked list,
 * so mAppReferenceView must be set before either is called. A change reported through the pick
 * listener only marks the field as edited.
 */
package com.jalsalio.pojos.appfields;

import android.content.Context;

import com.jalsalio.gson.dao.TargetParamsItemFieldDAO;
import com.jalsalio.pojos.IReferenceSearch;
import com.jalsalio.pojos.IReferenceSearchContentDTO;
import com.jalsalio.utils.PNovodaLog;
import com.jalsalio.widget.ReferenceSearchAssignerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppReferenceValues extends DefaultAppFieldButtonDataValues implements ReferenceSearchAssignerView.OnReferenceSearchesPicked {
	public transient ReferenceSearchAssignerView mAppReferenceView;
	public List<IReferenceSearch> mPickedAppReferences;
	public TargetParamsItemFieldDAO targetParams;
	
	public AppReferenceValues(Context context, int fieldId, boolean required,
			String label,
			String description,
			int delta,
			TargetParamsItemFieldDAO targetParams) {
		super(context, fieldId, required, label, description,delta);
		this.targetParams = targetParams;
		// Starts empty, and no method of this class writes to it afterwards.
		mPickedAppReferences = new ArrayList<IReferenceSearch>();
	}

	@Override
	public void saveFromViews() {
	}

	@Override
	public boolean handelsRequired() {
		return !required || !mAppReferenceView.getPickedReferenceSearches()
				.isEmpty();
	}

	@Override
	public JSONArray getJSONArrayObject() {
		JSONArray values = new JSONArray();
		for (IReferenceSearch app : mAppReferenceView
				.getPickedReferenceSearches()) {
			// Each pick is cast to IReferenceSearchContentDTO, so a pick of another type throws
			// ClassCastException; otherwise its id becomes {"value": id}.
			IReferenceSearchContentDTO appRef = (IReferenceSearchContentDTO) app;
			try {
				JSONObject jso = new JSONObject();
				jso.put("value", appRef.getId());
				values.put(jso);
			} catch (JSONException e) {
				PNovodaLog.e("Failed to created json " + e);
			}
		}
		return values;
	}

	@Override
	public void onReferenceSearchPickedChanged(
			List<IReferenceSearch> pickedReferenceSearches) {
		edited = true;
	}

	@Override
	public void clearViews() {
		
	}
	
}
