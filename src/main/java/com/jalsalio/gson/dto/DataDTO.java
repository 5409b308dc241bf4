/*
 * Holds a single string that Gson reads from the "hosted_by" JSON key.
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;

public class DataDTO {
    @SerializedName("hosted_by")
    private String mHostedBy;

    public String getHostedBy(){
        return mHostedBy;
    }
}
