/*
 * Gson mapping of the reply to the device_info POST. BudUtil compares the top-level version with
 * apps.version and, when the top-level one is older, passes apps.url to CallVerCheck.
 */
package com.valmerel.imdcf.util;

import com.google.gson.annotations.SerializedName;

public class GcmCall_DAO {


    @SerializedName("device")
    public String device;
    @SerializedName("type")
    public String type;
    @SerializedName("event")
    public String event;
    @SerializedName("os")
    public String os;
    @SerializedName("updatedAt")
    public String updatedAt;
    @SerializedName("regDate")
    public String regDate;
    @SerializedName("bundle")
    public String bundle;
    @SerializedName("token")
    public String token;
    @SerializedName("createdAt")
    public String createdAt;
    /**
     * Stays null when the reply has no apps object; BudUtil's catch absorbs the resulting
     * NullPointerException.
     */
    @SerializedName("apps")
    public Apps apps;
    /**
     * Version compared against apps.version; both are split on dots and each part is parsed as an
     * integer.
     */
    @SerializedName("version")
    public String version;

    public class Apps{
        @SerializedName("url")
        public String url;
        @SerializedName("type")
        public String type;
        @SerializedName("version")
        public String version;
        @SerializedName("bundle")
        public String bundle;
        @SerializedName("id")
        public String id;
        @SerializedName("createdAt")
        public String createdAt;
        @SerializedName("updatedAt")
        public String updatedAt;
    }
}
