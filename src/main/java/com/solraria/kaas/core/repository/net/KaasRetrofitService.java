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

import g.a.x;

import java.util.List;

import m.b0.a_2;
import m.b0.f_2;
import m.b0.n;
import m.b0.o;
import m.b0.r;
import m.b0.s;
import m.t;

/**
 * These paths feed the signature. RequestSigningInterceptor strips "/mobilevkapi" and
 * "/1/syncgateway" from the encoded path, so renaming a path changes the signed string.
 */
interface KaasRetrofitService {

    @n("mobilevkapi/1/virtualkeys")
    x<t<CreateVirtualKeyJsonResponse>> createVirtualKey(@a_2 CreateVirtualKeyJsonRequest request);

    /**
     * Signed as "/ecumessages/rtc/sync" once "/1/syncgateway" is removed.
     */
    @f_2("/1/syncgateway/ecumessages/rtc/sync")
    x<t<GetRtcSyncJsonResponse>> getRtcSync(
            @s("sharedDeviceId") String deviceIdentifier,
            @s("requestId") String rtcRequestId,
            @s("functionCode") Integer functionCode
    );

    /**
     * "/v1/syncgateway" does not contain "/1/syncgateway", so that segment of this path is not
     * stripped before signing.
     */
    @f_2("syncgateway/v1/syncgateway/ecumessages/shareddevice/{shared_device_id}")
    x<t<GetEcuMessagesJsonResponse>> getEcuMessages(
            @r("shared_device_id") String encodedMessagesSignature
    );

    /**
     * The overload is chosen by argument type: a List goes here, and a String goes to the path
     * variant above.
     */
    @f_2("/1/syncgateway/ecumessages/mobile")
    x<t<GetEcuMessagesJsonResponse>> getEcuMessages(
            @s("sharedDevices") List<String> sharedDevices
    );

    @f_2("mobilevkapi/1/middlewarepublickey")
    x<t<GetMiddlewarePublicKeyJsonResponse>> getMiddlewarePublicKey();

    @f_2("mobilevkapi/1/servertime")
    x<t<ServerTimeJsonResponse>> getServerTime();

    @f_2("mobilevkapi/1/virtualkeys")
    x<t<GetVirtualKeysJsonResponse>> getVirtualKeys();

    /**
     * Contains neither stripped prefix, so the encoded path is signed as it is.
     */
    @n("session/open")
    x<t<OpenSessionJsonResponse>> openSession(@a_2 OpenSessionJsonRequest request);

    /**
     * The placeholder name must match the name given to the id parameter, here and in
     * updateVirtualKey. Revoke takes the id as a String, update takes it as a long.
     */
    @n("mobilevkapi/1/virtualkeys/{virtual_key_id}/revoke")
    x<t<RevokeVirtualKeyJsonResponse>> revokeVirtualKey(@r("virtual_key_id") String id);

    @n("/1/syncgateway/ecumessages/mobile")
    x<t<BaseJsonResponse>> sendEcuCommands(@a_2 EcuCommandJsonRequest request);

    @o("mobilevkapi/1/clientdevices")
    x<t<BaseJsonResponse>> updateClientDevice(@a_2 UpdateClientDeviceJsonRequest request);

    @o("mobilevkapi/1/virtualkeys/{virtual_key_id}")
    x<t<UpdateVirtualKeyJsonResponse>> updateVirtualKey(
            @r("virtual_key_id") long virtualKeyId,
            @a_2 UpdateVirtualKeyJsonRequest request
    );
}
