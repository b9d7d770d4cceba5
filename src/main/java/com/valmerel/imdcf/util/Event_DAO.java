/*
 * Gson mapping of the event record returned by GET /event/{eventId}. Every field is a String
 * filled from the JSON key in its annotation, and a field stays null when its key is absent.
 */
package com.valmerel.imdcf.util;

import com.google.gson.annotations.SerializedName;

public class Event_DAO {


    @SerializedName("map")
    public String map;
    @SerializedName("color")
    public String color;
    @SerializedName("tel")
    public String tel;
    @SerializedName("description")
    public String description;
    @SerializedName("place")
    public String place;
    @SerializedName("user")
    public String user;
    @SerializedName("id")
    public String id;
    @SerializedName("updatedAt")
    public String updatedAt;
    @SerializedName("address")
    public String address;
    @SerializedName("eventId")
    public String eventId;
    @SerializedName("title")
    public String title;
    @SerializedName("createdAt")
    public String createdAt;
    @SerializedName("is_delete")
    public String is_delete;
}
