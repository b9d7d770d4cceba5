/*
 * Gson target for an error body, each field filled from its annotated JSON key.
 */
package com.valmerel.imdcf;

import com.google.gson.annotations.SerializedName;

public class ResultAPI_Error {

    @SerializedName("statusCode")
    public String statusCode;
    @SerializedName("error")
    public String error;
    @SerializedName("message")
    public String message;
}
