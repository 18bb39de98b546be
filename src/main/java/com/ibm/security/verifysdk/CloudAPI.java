package com.ibm.security.verifysdk;

import g.a.q;

import m.b0.a_2;
import m.b0.f_2;
import m.b0.i_2;
import m.b0.k_2;
import m.b0.n;
import m.b0.s;
import m.b0.w;
import m.t;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Retrofit Internal Interface  for calling the Cloud Endpoints
 */
interface CloudAPI {

    /**
     * Every endpoint declares JSON for both Accept and Content-Type, including transaction and
     * enrollTotp, which take no RequestBody.
     */
    @k_2({"Accept: application/json", "Content-Type: application/json"})
    @f_2
    q<t<ResponseBody>> transaction(@w String fallbackUrl,
                                                  @i_2("Authorization") String accessToken);

    @k_2({"Accept: application/json", "Content-Type: application/json"})
    @n
    q<t<ResponseBody>> completeTransaction(@w String fallbackUrl,
                                                          @i_2("Authorization") String accessToken,
                                                          @a_2 RequestBody body);

    /**
     * enrollTotp sends only the URL and access token, whereas enroll also passes a body and the
     * onlyMultiStatus flag.
     */
    @k_2({"Accept: application/json", "Content-Type: application/json"})
    @n
    m.d_2<ResponseBody> enrollTotp(
            @w String fallbackUrl,
            @i_2("Authorization") String accessToken
    );

    @k_2({"Accept: application/json", "Content-Type: application/json"})
    @n
    m.d_2<ResponseBody> enroll(
            @w String fallbackUrl,
            @i_2("Authorization") String accessToken,
            @s(value = "onlyMultiStatus") boolean onlyMultiStatus,
            @a_2 RequestBody body
    );

    /**
     * authorize and refresh take no accessToken parameter, unlike the other endpoints.
     */
    @k_2({"Accept: application/json", "Content-Type: application/json"})
    @n
    m.d_2<ResponseBody> authorize(
            @w String fallbackUrl,
            @s(value = "skipTotpEnrollment") boolean skipTotpEnrollment,
            @a_2 RequestBody body
    );

    @k_2({"Accept: application/json", "Content-Type: application/json"})
    @n
    q<t<ResponseBody>> refresh(
            @w String fallbackUrl,
            @s(value = "metadataInResponse") boolean metadataInResponse,
            @a_2 RequestBody body
    );

    @k_2({"Accept: application/json", "Content-Type: application/json"})
    @n
    q<t<ResponseBody>> login(@w String fallBackUrl,
                                            @i_2("Authorization") String accessToken,
                                            @a_2 RequestBody body
    );

}
