/*
 * Declares the HTTP calls to the cloud service for Retrofit. Each method takes its full target URL
 * through @Url, so no path is fixed here. Every call sends and accepts JSON. Some calls return
 * RxJava Observables of raw responses; enrollTotp, enroll and authorize return plain Retrofit
 * Calls, which the caller must execute or enqueue.
 */
package com.ibm.security.verifysdk;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;
import retrofit2.Response;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Retrofit Internal Interface  for calling the Cloud Endpoints
 */
interface CloudAPI {

    /**
     * The token goes into the Authorization header verbatim, so any scheme prefix must already be
     * part of the string.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @GET
    Observable<Response<ResponseBody>> transaction(@Url String fallbackUrl,
                                                  @Header("Authorization") String accessToken);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST
    Observable<Response<ResponseBody>> completeTransaction(@Url String fallbackUrl,
                                                          @Header("Authorization") String accessToken,
                                                          @Body RequestBody body);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST
    retrofit2.Call<ResponseBody> enrollTotp(
            @Url String fallbackUrl,
            @Header("Authorization") String accessToken
    );

    /**
     * onlyMultiStatus is sent as a query parameter that reads true or false in the URL.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST
    retrofit2.Call<ResponseBody> enroll(
            @Url String fallbackUrl,
            @Header("Authorization") String accessToken,
            @Query(value = "onlyMultiStatus") boolean onlyMultiStatus,
            @Body RequestBody body
    );

    /**
     * This call and refresh send no Authorization header; skipTotpEnrollment goes into the query
     * string.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST
    retrofit2.Call<ResponseBody> authorize(
            @Url String fallbackUrl,
            @Query(value = "skipTotpEnrollment") boolean skipTotpEnrollment,
            @Body RequestBody body
    );

    /**
     * metadataInResponse travels as a query parameter next to the JSON body.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST
    Observable<Response<ResponseBody>> refresh(
            @Url String fallbackUrl,
            @Query(value = "metadataInResponse") boolean metadataInResponse,
            @Body RequestBody body
    );

    /**
     * login is the only Observable call that sends both a token header and a body.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST
    Observable<Response<ResponseBody>> login(@Url String fallBackUrl,
                                            @Header("Authorization") String accessToken,
                                            @Body RequestBody body
    );

}
