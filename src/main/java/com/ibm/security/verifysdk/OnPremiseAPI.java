package com.ibm.security.verifysdk;

import g.a.q;

import java.util.Map;

import m.b0.k_2;
import m.b0.m_2;
import m.b0.n;
import m.b0.o;
import m.b0.w;
import m.t;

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
    @m.b0.e_2
    @k_2("Accept: application/json")
    @n
    q<ResponseBody> authorize(
            @m.b0.j_2 Map<String, String> headers,
            @w String url,
            @m.b0.c_2("client_id") String clientId,
            @m.b0.c_2("username") String username,
            @m.b0.c_2("password") String password,
            @m.b0.c_2("grant_type") String grantType,
            @m.b0.c_2("scope") String[] scope,
            @m.b0.d_2 Map<String, String> jsonData);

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
    @m.b0.e_2
    @k_2("Accept: application/json")
    @n
    q<ResponseBody> authorize(
            @m.b0.j_2 Map<String, String> headers,
            @w String url,
            @m.b0.c_2("client_id") String clientId,
            @m.b0.c_2("code") String code,
            @m.b0.c_2("grant_type") String grantType,
            @m.b0.c_2("scope") String[] scope,
            @m.b0.d_2 Map<String, String> jsonData);

    /**
     * Completes a transaction for a particular authentication.
     * @param headers Headers used in the request.
     * @param url The transaction endpoint.
     * @param accessToken The access token.
     * @param jsonTransactionResponse The JSON object representing the transaction.
     * @return An observable with the complete status of the transaction.
     */
    @k_2({"Accept: application/json", "Content-Type: application/json"})
    @o
    q<t<ResponseBody>> completeTransaction(
            @m.b0.j_2 Map<String, String> headers,
            @w String url,
            @m.b0.i_2("Authorization") String accessToken,
            @m.b0.a_2 RequestBody jsonTransactionResponse);

    /**
     * Denies a transaction for a particular authentication.
     * @param headers Headers used in the request.
     * @param url The transaction endpoint.
     * @param accessToken The access token.
     * @param jsonTransactionResponse The JSON object representing the transaction.
     * @return An observable with the complete status of the transaction.
     */
    @k_2({"Accept: application/json", "Content-Type: application/json"})
    @m_2
    q<t<ResponseBody>> denyTransaction(
            @m.b0.j_2 Map<String, String> headers,
            @w String url,
            @m.b0.i_2("Authorization") String accessToken,
            @m.b0.a_2 RequestBody jsonTransactionResponse);

    /**
     * Obtains the discovery file from the server which contains all the discovered endpoints.
     * @param url The URL of the discovery file.
     * @return The discovered entries.
     */
    @m.b0.f_2
    q<ResponseBody> discover(
            @w String url
    );

    /**
     * Enrolls an on-premise authenticator.
     * @param headers Headers used in the request.
     * @param url The URL of the enrollment API.
     * @param accessToken The access token.
     * @param jsonCertificates The enrollment request body.
     * @return The enrollment object, if successful.
     */
    @k_2({"Accept: application/json", "Content-Type: application/json"})
    @m_2
    q<t<ResponseBody>> enroll(
            @m.b0.j_2 Map<String, String> headers,
            @w String url,
            @m.b0.i_2("Authorization") String accessToken,
            @m.b0.a_2 RequestBody jsonCertificates);

    /**
     * Enroll in to the TOTP phase of an authenticator.
     * @param headers Headers used in the request.
     * @param url The URL of the enrollment API.
     * @param access_token The access token.
     * @return The JSON response.
     */
    @m.b0.f_2
    @k_2({"Accept: application/json", "Content-Type: application/json"})
    m.d_2<ResponseBody> enrollTotp(
            @m.b0.j_2 Map<String, String> headers,
            @w String url,
            @m.b0.i_2("Authorization") String access_token
    );

    /**
     * Get the authentication information.
     * @param headers Headers used in the request.
     * @param origUrl The URL of the login endpoint.
     * @param access_token The access token.
     * @return The JSON response.
     */
    @k_2({"Accept: application/json", "Content-Type: application/json"})
    @n
    m.d_2<ResponseBody> getAuthenticationInfo(
            @m.b0.j_2 Map<String, String> headers,
            @w String origUrl,
            @m.b0.i_2("Authorization") String access_token
    );

    /**
     * Logs in a user.
     * @param headers Headers used in the request.
     * @param url The login endpoint.
     * @param forgeryId The value of the authorization header.
     * @param jsonLoginObject The login object.
     * @return Information and indication if the login was successful.
     */
    @k_2({"Accept: application/json", "Content-Type: application/json"})
    @n
    q<t<ResponseBody>> login(
            @m.b0.j_2 Map<String, String> headers,
            @w String url,
            @m.b0.i_2("Authorization") String forgeryId,
            @m.b0.a_2 RequestBody jsonLoginObject);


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
    @m.b0.e_2
    @k_2("Accept: application/json")
    @n
    q<t<ResponseBody>> refresh(
            @m.b0.j_2 Map<String, String> headers,
            @w String url,
            @m.b0.c_2("refresh_token") String refreshToken,
            @m.b0.c_2("client_id") String clientId,
            @m.b0.c_2("grant_type") String grantType,
            @m.b0.c_2("scope") String[] scopesArray,
            @m.b0.d_2 Map<String, String> mapProfile
    );

    /**
     * Removes a matched authenticator.
     * @param headers Headers used in the request.
     * @param url The registration endpoint.
     * @param accessToken The access token.
     * @param jsonEmptyArray The request body.
     * @return An observable with the response.
     */
    @k_2({"Accept: application/json", "Content-Type: application/json"})
    @m_2
    q<t<ResponseBody>> remove(
            @m.b0.j_2 Map<String, String> headers,
            @w String url,
            @m.b0.i_2("Authorization") String accessToken,
            @m.b0.a_2 RequestBody jsonEmptyArray);

    /**
     * Initiates a transaction.
     *
     * @param headers Headers used in the request.
     * @param url The transaction endpoint.
     * @param access_token The access token.
     * @return An observable with the challenge data.
     */
    @k_2({"Accept: application/json", "Content-Type: application/json"})
    @m.b0.f_2
    q<t<ResponseBody>> transaction(
            @m.b0.j_2 Map<String, String> headers,
            @w String url,
            @m.b0.i_2("Authorization") String access_token
    );
}
