/*
 * Declares the REST calls to the conference server for Retrofit, whose RestAdapter.create builds
 * the implementation (BudUtil does this with its own endpoint). Methods that take a Callback
 * return nothing and deliver the parsed body or the error to it. The two Observable methods return
 * the raw Response as an RxJava stream. The form-encoded POSTs send their @Field arguments as form
 * fields, and each @Path argument fills the placeholder of the same name.
 */
package com.valmerel.imdcf;

import com.valmerel.imdcf.util.Event_DAO;
import com.valmerel.imdcf.util.GcmCall_DAO;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

import rx.Observable;

public interface Imp_API {

    //task event GET
    @GET("/event/{eventId}")
    void getEventId(@Path("eventId") String eventId, Callback<Event_DAO> callback);

    //task resource POST
    @FormUrlEncoded
    @POST("/m/event/{eventId}/resource/{resourceId}/resource_views")
    void postResource(@Path("eventId") String eventId,@Path("resourceId") String resourceId, @Field("token") String token,Callback<Response> callback);

    //task GCM POST
    @FormUrlEncoded
    @POST("/device_info")
    void postGCM(@Field("event") String event, @Field("type")String type, @Field("token") String token, @Field("device") String device,
                 @Field("os") String os,@Field("version") String version, @Field("bundle") String bundle, Callback<GcmCall_DAO> callback);

    //task GCM GET
    @GET("/device_info/{token}")
    void getToken(@Path("token") String token, Callback<Response> callback);

    /**
     * Sends a PDF Content-Type header even on this GET, and pdfName fills the single segment after
     * /files/resource.
     */
    @Headers("Content-Type: application/pdf")
    @GET("/files/resource/{pdfName}")
    Observable<Response> getFile(@Path("pdfName") String pdfName);

    /**
     * The image name is the whole path, directly under the endpoint root.
     */
    @GET("/{ImageName}")
    Observable<Response> getImageFile(@Path("ImageName") String imageName);

}
