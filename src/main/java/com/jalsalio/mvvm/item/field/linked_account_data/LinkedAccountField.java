/*
 * Holds one linked meeting-provider entry for an item field and exposes it to the view. The
 * constructor caches the type and url from the first stored value, but only when that value has an
 * id. setMeeting replaces the stored value and the cached type and url, and marks the field as
 * changed. The view reads getType2, getUrl2 and isEditable to decide what to draw, and
 * createOpenIntent turns the cached url into a view intent.
 */
package com.jalsalio.mvvm.item.field.linked_account_data;

import android.content.Intent;
import android.net.Uri;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.sdk.PodioApi;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.domain.LinkedAccountTypes;
import com.jalsalio.sdk.domain.field.Field2;
import com.jalsalio.sdk.domain.field.ValuesField;

import java.util.Collections;

public class LinkedAccountField extends FieldViewModel {
	public static final String APPEAR_IN = "appear_in";
	public static final String GOTOMEETING = "gotomeeting";
	public static final String CITRIX = "citrix";
	/**
	 * Written only by setMeeting, where an incoming -1 is stored as null.
	 */
	private Long meetingId = null;
	private String type = null;
	private String url = null;
	/**
	 * Becomes true on the first setMeeting call and is not reset in this class; isChanged reports
	 * it directly.
	 */
	private boolean saved = false;
	private final ValuesField value;

	private boolean editable;

	public LinkedAccountField(ValuesField value, boolean mutable) {
		super(value);
		this.value = value;
		this.editable = mutable;
		// Only a first value with an id counts as an existing meeting; otherwise type and url stay
		// null, which the view shows as no provider.
		Long id = value.getValue(0).getId();
		if (id!=null) {
			type = value.getValue(0).getType();
			url = value.getValue(0).getUrl();
		}
	}

	private void setTypeAndUrl(String meetingsType, String url) {
		this.type = meetingsType;
		this.url = url;
	}

	@Override
	public int getLayoutId() {
		return FieldTypeIds.TYPE_LINKED_ACCOUNT_DATA;
	}

    @Override
    public String getLabel() {
        return PodioApplication.getAppContext().getString(R.string.strEventProvider);
    }

	@Override
	protected Field2.FieldSettings getFieldConfiguration() {
		return null;
	}

	@Override
	public boolean isChanged() {
		return saved;
	}

	public String getType2() {
		return type;
	}

	public String getUrl2() {
		return url;
	}

	/**
	 * Asks the SDK for linked accounts of the meetings type and routes the outcome to the given
	 * listeners.
	 */
	public void fetchLinkedAccounts(ApiRequest.ResultListener resultListener, ApiRequest.ErrorListener errorListener) {
		PodioApi.linkedAccount.getLinkedAccounts(LinkedAccountTypes.LinkedAccountType.meetings)
				.withResultListener(resultListener)
				.withErrorListener(errorListener);
	}


	public Intent createOpenIntent() {
		Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
		// Uri.parse throws on a null url.
		openUrlIntent.setData(Uri.parse(getUrl2()));
		return openUrlIntent;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setMeeting(Long id, String type, String url, ApiRequest.ResultListener<Void> resultListener, ApiRequest.ErrorListener errorListener) {
		saved = true;
		// -1 means no meeting, so setMeeting(-1L, t, u, ...) keeps t and u but stores a null
		// meeting id.
		if (id == -1) {
			id = null;
		}
		meetingId = id;
		// The whole value list is replaced by a single entry built from (url, null, type, id as
		// text), so any earlier entries are dropped.
		value.setValues(Collections.singletonList(new ValuesField.ValueEntry(url, null, type, String.valueOf(meetingId))));
		// The type and url are kept in memory as well as in the stored value.
		this.setTypeAndUrl(type, url);
		// The result listener is called synchronously with null; this method sends no request
		// itself.
		resultListener.onRequestPerformed(null);
	}
}
