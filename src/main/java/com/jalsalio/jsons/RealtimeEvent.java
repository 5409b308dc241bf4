/*
 * Represents one realtime event, such as a ping, typing start or stop, or an object view or leave,
 * and turns it into JSON nested under an event key. Its public fields are set by one of two
 * constructors; the shorter one leaves refType null and refId zero. It can be passed between
 * Android components as a Parcelable, which it implements by writing and reading itself as one
 * Serializable value.
 */
package com.jalsalio.jsons;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalsalio.utils.DebugLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RealtimeEvent implements Serializable,Parcelable {

	public String type;
	public long userId;
	public String signature;
	public String refType;
	public int refId;

	public static final String PING ="user:ping";
	public static final String TYPING_START="typing:start";
	public static final String TYPING_STOP="typing:stop";
	public static final String OBJECT_VIEW = "object:view";
	public static final String OBJECT_LEAVE="object:leave";
	/**
	 * Fixes the version of the serialized form so that readSerializable in CREATOR accepts objects
	 * written by writeToParcel.
	 */
	private static final long serialVersionUID = 9129576247251699052L;

	private static final String typeKey="type";
	private static final String userIdKey="user_id";
	private static final String signatureKey="signature";
	private static final String refTypeKey="ref_type";
	private static final String refIdKey="ref_id";

	private static final String eventKey="event";
	
	public static final Parcelable.Creator<RealtimeEvent> CREATOR = new Creator<RealtimeEvent>() {


		@Override
		public RealtimeEvent createFromParcel(Parcel source) {

			// Reads back the object that writeToParcel stored and casts it to this type.
			return (RealtimeEvent) source.readSerializable();
		}


		@Override
		public RealtimeEvent[] newArray(int size) {

			return new RealtimeEvent[size];
		}
	};

	public RealtimeEvent(String type, long userId, String signature){
		this.type=type;
		this.userId=userId;
		this.signature=signature;
	}

	public RealtimeEvent(String type, long userId, String signature,String refType, int refId){
		this.type=type;
		this.userId=userId;
		this.signature=signature;
		this.refType=refType;
		this.refId=refId;
	}


	/**
	 * refType is written only when it is non-null, and refId only when it is above zero; an event
	 * from the three-argument constructor has refId 0 and a null refType, so its JSON holds just
	 * type, user_id and signature.
	 */
	public String toJsonString(){
		JSONObject json=new JSONObject();
		JSONObject jsonEvent=new JSONObject();

		try {
			jsonEvent.put(typeKey, type);
			jsonEvent.put(userIdKey, userId);
			jsonEvent.put(signatureKey, signature);
			if(refType!=null){
				jsonEvent.put(refTypeKey, refType);
			}
			if(refId>0){
				jsonEvent.put(refIdKey, refId);
			}
			json.put(eventKey, jsonEvent);
		} catch (JSONException e) {

			DebugLog.d("Failed to created json " + e);
		}

		return json.toString();
	}


	@Override
	public int describeContents() {
		return 0;
	}



	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this);

	}




}
