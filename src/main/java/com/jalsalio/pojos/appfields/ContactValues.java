/*
 * Holds a contact field whose picks are managed by a ReferenceSearchAssignerView. saveFromViews
 * copies the view's picked list into mPickedContacts, but the required check and the JSON both
 * read the view directly, so mContactsView must be attached first. Each pick becomes a {"value":
 * object} entry, where the inner object is a Gson-serialized DAO chosen by the pick's
 * reference-search type.
 */
package com.jalsalio.pojos.appfields;

import android.content.Context;

import com.google.gson.Gson;
import com.jalsalio.gson.dao.MailPeopleDAO;
import com.jalsalio.gson.dao.SpacePeopleDAO;
import com.jalsalio.gson.dao.SpaceProfileDAO;
import com.jalsalio.gson.dao.TargetParamsContactItemFieldDAO;
import com.jalsalio.gson.dao.UserPeopleDAO;
import com.jalsalio.pojos.IReferenceSearch;
import com.jalsalio.pojos.IReferenceSearchContentDTO;
import com.jalsalio.pojos.IReferenceSearchEmailContact;
import com.jalsalio.widget.ReferenceSearchAssignerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactValues extends DefaultValues implements ReferenceSearchAssignerView.OnReferenceSearchesPicked {
	transient public ReferenceSearchAssignerView mContactsView;
	public List<IReferenceSearch> mPickedContacts;
	/**
	 * Created once in the constructor and reused for every pick in getJSONArrayObject.
	 */
	private transient Gson mGson;
	final public TargetParamsContactItemFieldDAO targetParams;
	final public boolean allowSpaceContactCreate;

	public ContactValues(Context context, int fieldId, boolean required,
			String label, String description,
			TargetParamsContactItemFieldDAO targetParams, boolean allowSpaceContactCreate,
			int delta) {
		super(context, fieldId, required, label, description,delta);
		this.allowSpaceContactCreate = allowSpaceContactCreate;
		this.targetParams = targetParams;
		mGson = new Gson();
		mPickedContacts = new ArrayList<IReferenceSearch>();
	}

	@Override
	public void saveFromViews() {
		mPickedContacts = mContactsView.getPickedReferenceSearches();
	}

	@Override
	public boolean handelsRequired() {
		return !required || !mContactsView.getPickedReferenceSearches().isEmpty();
	}

	@Override
	public JSONArray getJSONArrayObject() {
		JSONArray values = new JSONArray();
		try {
			for (IReferenceSearch contact : mContactsView.getPickedReferenceSearches()) {
				JSONObject value = new JSONObject();
				// Types 0, 1 and 2 carry an id and are wrapped as SpaceProfileDAO, UserPeopleDAO
				// and SpacePeopleDAO respectively. Types 3 and 4 carry an email and share
				// MailPeopleDAO. Any other type matches no case, so an empty object is added for
				// it.
				switch (contact.getReferenceSearchType()) {
				case 0:
					IReferenceSearchContentDTO contentDto1 = (IReferenceSearchContentDTO) contact;
					value.put("value", new JSONObject(mGson
							.toJson(new SpaceProfileDAO(contentDto1.getId()))));
					break;
				case 1:
					IReferenceSearchContentDTO contentDto2 = (IReferenceSearchContentDTO) contact;
					value.put("value", new JSONObject(mGson
							.toJson(new UserPeopleDAO(contentDto2.getId()))));
					break;
				case 2:
					IReferenceSearchContentDTO contentDto3 = (IReferenceSearchContentDTO) contact;
					value.put("value", new JSONObject(mGson
							.toJson(new SpacePeopleDAO(contentDto3.getId()))));
					break;
				case 3:
				case 4:
					IReferenceSearchEmailContact contentDto4 = (IReferenceSearchEmailContact) contact;
					value.put("value", new JSONObject(mGson
							.toJson(new MailPeopleDAO(contentDto4.getEmail()))));
					break;
				}
				values.put(value);
			}	
		} catch (JSONException e) {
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
