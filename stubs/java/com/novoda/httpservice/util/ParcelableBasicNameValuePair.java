// Stand-in for the Novoda HTTP service library's request parameter (not served): a name and value that travel in an Intent.
package com.novoda.httpservice.util;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableBasicNameValuePair implements Parcelable {

    private final String name;
    private final String value;

    public ParcelableBasicNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }

    public static final Parcelable.Creator<ParcelableBasicNameValuePair> CREATOR = new Parcelable.Creator<ParcelableBasicNameValuePair>() {
        @Override
        public ParcelableBasicNameValuePair createFromParcel(Parcel source) {
            return new ParcelableBasicNameValuePair(source.readString(), source.readString());
        }

        @Override
        public ParcelableBasicNameValuePair[] newArray(int size) {
            return new ParcelableBasicNameValuePair[size];
        }
    };

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
