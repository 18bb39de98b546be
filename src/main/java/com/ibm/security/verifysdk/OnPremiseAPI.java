package com.ibm.security.verifysdk;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;
import retrofit2.Response;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Requests supported by the on-premise compatible API.
 */
interface OnPremiseAPI {

    /**
     * This will authorize a user and return a new OAuth access token if successful.
     *
     * @param headers Headers used in the request.
     * @param url The token endpoint.
     * @param clientId The client ID.
     * @param username The username.
     * @param password The password.
     * @param scope The requested scopes.
     * @param grantType The grant type.
     * @param jsonData Additional form fields.
     * @return The response body.
     */
    @retrofit2.http.FormUrlEncoded
    @Headers("Accept: application/json")
    @POST
    Observable<ResponseBody> authorize(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Url String url,
            @retrofit2.http.Field("client_id") String clientId,
            @retrofit2.http.Field("username") String username,
            @retrofit2.http.Field("password") String password,
            @retrofit2.http.Field("grant_type") String grantType,
            @retrofit2.http.Field("scope") String[] scope,
            @retrofit2.http.FieldMap Map<String, String> jsonData);

    /**
     * Authorize and obtain an access token.
     *
     * @param headers Headers used in the request.
     * @param url The token endpoint.
     * @param clientId The client identifier.
     * @param code The authorization code.
     * @param grantType The grant type.
     * @param scope The requested scopes.
     * @param jsonData Additional form fields.
     * @return The access token, refresh token and associated data.
     */
    @retrofit2.http.FormUrlEncoded
    @Headers("Accept: application/json")
    @POST
    Observable<ResponseBody> authorize(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Url String url,
            @retrofit2.http.Field("client_id") String clientId,
            @retrofit2.http.Field("code") String code,
            @retrofit2.http.Field("grant_type") String grantType,
            @retrofit2.http.Field("scope") String[] scope,
            @retrofit2.http.FieldMap Map<String, String> jsonData);

    /**
     * Completes a transaction for a particular authentication.
     * @param headers Headers used in the request.
     * @param url The transaction endpoint.
     * @param accessToken The access token.
     * @param jsonTransactionResponse The JSON object representing the transaction.
     * @return An observable with the complete status of the transaction.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @PUT
    Observable<Response<ResponseBody>> completeTransaction(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Url String url,
            @retrofit2.http.Header("Authorization") String accessToken,
            @retrofit2.http.Body RequestBody jsonTransactionResponse);

    /**
     * Denies a transaction for a particular authentication.
     * @param headers Headers used in the request.
     * @param url The transaction endpoint.
     * @param accessToken The access token.
     * @param jsonTransactionResponse The JSON object representing the transaction.
     * @return An observable with the complete status of the transaction.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @PATCH
    Observable<Response<ResponseBody>> denyTransaction(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Url String url,
            @retrofit2.http.Header("Authorization") String accessToken,
            @retrofit2.http.Body RequestBody jsonTransactionResponse);

    /**
     * Obtains the discovery file from the server which contains all the discovered endpoints.
     * @param url The URL of the discovery file.
     * @return The discovered entries.
     */
    @retrofit2.http.GET
    Observable<ResponseBody> discover(
            @Url String url
    );

    /**
     * Enrolls an on-premise authenticator.
     * @param headers Headers used in the request.
     * @param url The URL of the enrollment API.
     * @param accessToken The access token.
     * @param jsonCertificates The enrollment request body.
     * @return The enrollment object, if successful.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @PATCH
    Observable<Response<ResponseBody>> enroll(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Url String url,
            @retrofit2.http.Header("Authorization") String accessToken,
            @retrofit2.http.Body RequestBody jsonCertificates);

    /**
     * Enroll in to the TOTP phase of an authenticator.
     * @param headers Headers used in the request.
     * @param url The URL of the enrollment API.
     * @param access_token The access token.
     * @return The JSON response.
     */
    @retrofit2.http.GET
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    retrofit2.Call<ResponseBody> enrollTotp(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Url String url,
            @retrofit2.http.Header("Authorization") String access_token
    );

    /**
     * Get the authentication information.
     * @param headers Headers used in the request.
     * @param origUrl The URL of the login endpoint.
     * @param access_token The access token.
     * @return The JSON response.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST
    retrofit2.Call<ResponseBody> getAuthenticationInfo(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Url String origUrl,
            @retrofit2.http.Header("Authorization") String access_token
    );

    /**
     * Logs in a user.
     * @param headers Headers used in the request.
     * @param url The login endpoint.
     * @param forgeryId The value of the authorization header.
     * @param jsonLoginObject The login object.
     * @return Information and indication if the login was successful.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST
    Observable<Response<ResponseBody>> login(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Url String url,
            @retrofit2.http.Header("Authorization") String forgeryId,
            @retrofit2.http.Body RequestBody jsonLoginObject);


    /**
     * Refresh an access token using the corresponding refresh token.
     * @param headers Headers used in the request.
     * @param url The token endpoint.
     * @param refreshToken The refresh token.
     * @param clientId The client ID.
     * @param grantType The grant type.
     * @param scopesArray The scopes to refresh to.
     * @param mapProfile Additional form fields.
     * @return A new access token and refresh token.
     */
    @retrofit2.http.FormUrlEncoded
    @Headers("Accept: application/json")
    @POST
    Observable<Response<ResponseBody>> refresh(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Url String url,
            @retrofit2.http.Field("refresh_token") String refreshToken,
            @retrofit2.http.Field("client_id") String clientId,
            @retrofit2.http.Field("grant_type") String grantType,
            @retrofit2.http.Field("scope") String[] scopesArray,
            @retrofit2.http.FieldMap Map<String, String> mapProfile
    );

    /**
     * Removes a matched authenticator.
     * @param headers Headers used in the request.
     * @param url The registration endpoint.
     * @param accessToken The access token.
     * @param jsonEmptyArray The request body.
     * @return An observable with the response.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @PATCH
    Observable<Response<ResponseBody>> remove(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Url String url,
            @retrofit2.http.Header("Authorization") String accessToken,
            @retrofit2.http.Body RequestBody jsonEmptyArray);

    /**
     * Initiates a transaction.
     *
     * @param headers Headers used in the request.
     * @param url The transaction endpoint.
     * @param access_token The access token.
     * @return An observable with the challenge data.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.GET
    Observable<Response<ResponseBody>> transaction(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Url String url,
            @retrofit2.http.Header("Authorization") String access_token
    );
}
