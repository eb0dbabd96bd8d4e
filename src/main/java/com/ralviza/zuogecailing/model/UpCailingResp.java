/*
 * A response bean whose @SerializedName annotations bind Gson to the JSON keys UploadState and
 * upload_no. This lets the Java field name Upload_no differ from its key. toString prints both
 * values.
 */
package com.ralviza.zuogecailing.model;

import com.google.gson.annotations.SerializedName;

public class UpCailingResp {

    @SerializedName("UploadState")
    private String UploadState;
    @SerializedName("upload_no")
    private String Upload_no;

    public String getUpload_no() {
        return Upload_no;
    }

    public void setUpload_no(String Upload_no) {
        this.Upload_no = Upload_no;
    }

    public String getUploadState() {
        return UploadState;
    }

    public void setUploadState(String UploadState) {
        this.UploadState = UploadState;
    }

    @Override
    public String toString() {
        return "UpCailingResp{" +
                "UploadState='" + UploadState + '\'' +
                ", Upload_no='" + Upload_no + '\'' +
                '}';
    }
}
