/*
 * Carries the type name and numeric id of one stream object as a Parcelable, so it can travel in a
 * fragment argument Bundle. The name is kept as a plain string and is only resolved to an
 * ObjectType when getType or toString is called.
 */
package com.jalsalio.mvvm.stream.detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalsalio.sdk.domain.ObjectType;

public class StreamObjectFilter implements Parcelable {

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public StreamObjectFilter createFromParcel(Parcel in) {
            return new StreamObjectFilter(in);
        }

        @Override
        public StreamObjectFilter[] newArray(int size) {
            return new StreamObjectFilter[size];
        }
    };

	private String typeName;
	private long id;

    public StreamObjectFilter(String typeName, long id) {
        this.typeName = typeName;
        this.id = id;
    }

    public StreamObjectFilter(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, string first and then long;
     * changing one order without the other misreads the parcel.
     */
    private void readFromParcel(Parcel in) {
    	typeName = in.readString();
        id = in.readLong();
    }

    public long getId() {
		return id;
	}

	/**
	 * Resolves the type again on each call from the stored name rather than caching it.
	 */
	public ObjectType getType() {
		return ObjectType.getType(typeName);
	}

	@Override
	public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
    	StringBuilder builder = new StringBuilder();
    	builder.append("{")
    		.append("name=").append(ObjectType.getType(typeName).name())
    		.append(", id=").append(id)
    		.append("}");
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(typeName);
        dest.writeLong(id);
    }
}
