/*
 * Declares the HTTP endpoints that KaasRestClient calls through Retrofit. Each method returns a
 * Single of the whole Response, so error statuses arrive as values and the client's
 * ApiErrorHandler and EcuCommandFlushChecker decide what fails. Paths that start with a slash
 * resolve from the host root and drop any path in the base URL, while the others are appended to
 * it. RequestSigningInterceptor removes the /mobilevkapi and /1/syncgateway prefixes before
 * signing.
 */
package com.solraria.kaas.core.repository.net;

import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.EcuCommandJsonRequest;
import com.solraria.kaas.core.repository.net.request.OpenSessionJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.BaseJsonResponse;
import com.solraria.kaas.core.repository.net.response.CreateVirtualKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetEcuMessagesJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetMiddlewarePublicKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetRtcSyncJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetVirtualKeysJsonResponse;
import com.solraria.kaas.core.repository.net.response.OpenSessionJsonResponse;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.ServerTimeJsonResponse;
import com.solraria.kaas.core.repository.net.response.UpdateVirtualKeyJsonResponse;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.Response;

interface KaasRetrofitService {

    @POST("mobilevkapi/1/virtualkeys")
    Single<Response<CreateVirtualKeyJsonResponse>> createVirtualKey(@Body CreateVirtualKeyJsonRequest request);

    /**
     * A null functionCode is left out of the query, since Retrofit skips null query values.
     */
    @GET("/1/syncgateway/ecumessages/rtc/sync")
    Single<Response<GetRtcSyncJsonResponse>> getRtcSync(
            @Query("sharedDeviceId") String deviceIdentifier,
            @Query("requestId") String rtcRequestId,
            @Query("functionCode") Integer functionCode
    );

    /**
     * The value is percent-encoded into a single path segment.
     */
    @GET("syncgateway/v1/syncgateway/ecumessages/shareddevice/{shared_device_id}")
    Single<Response<GetEcuMessagesJsonResponse>> getEcuMessages(
            @Path("shared_device_id") String encodedMessagesSignature
    );

    /**
     * Each list element becomes its own sharedDevices query parameter, and an empty list adds
     * none.
     */
    @GET("/1/syncgateway/ecumessages/mobile")
    Single<Response<GetEcuMessagesJsonResponse>> getEcuMessages(
            @Query("sharedDevices") List<String> sharedDevices
    );

    @GET("mobilevkapi/1/middlewarepublickey")
    Single<Response<GetMiddlewarePublicKeyJsonResponse>> getMiddlewarePublicKey();

    @GET("mobilevkapi/1/servertime")
    Single<Response<ServerTimeJsonResponse>> getServerTime();

    @GET("mobilevkapi/1/virtualkeys")
    Single<Response<GetVirtualKeysJsonResponse>> getVirtualKeys();

    @POST("session/open")
    Single<Response<OpenSessionJsonResponse>> openSession(@Body OpenSessionJsonRequest request);

    @POST("mobilevkapi/1/virtualkeys/{virtual_key_id}/revoke")
    Single<Response<RevokeVirtualKeyJsonResponse>> revokeVirtualKey(@Path("virtual_key_id") String id);

    /**
     * Same path as the list-based getEcuMessages, but sent as a POST with a JSON body.
     */
    @POST("/1/syncgateway/ecumessages/mobile")
    Single<Response<BaseJsonResponse>> sendEcuCommands(@Body EcuCommandJsonRequest request);

    @PUT("mobilevkapi/1/clientdevices")
    Single<Response<BaseJsonResponse>> updateClientDevice(@Body UpdateClientDeviceJsonRequest request);

    /**
     * The numeric id is written into the path as decimal text.
     */
    @PUT("mobilevkapi/1/virtualkeys/{virtual_key_id}")
    Single<Response<UpdateVirtualKeyJsonResponse>> updateVirtualKey(
            @Path("virtual_key_id") long virtualKeyId,
            @Body UpdateVirtualKeyJsonRequest request
    );
}
