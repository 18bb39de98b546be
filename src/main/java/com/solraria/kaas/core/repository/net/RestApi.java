package com.solraria.kaas.core.repository.net;

import android.os.Parcelable;

import androidx.annotation.Keep;

import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.entity.EcuMessageEntity;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.EcuCommandJsonRequest;
import com.solraria.kaas.core.repository.net.request.OpenSessionJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.GetMiddlewarePublicKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.OpenSessionJsonResponse;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;

import g.a.q;
import g.a.x;

import java.util.List;

/**
 * Extends Parcelable, so every implementation must also provide parceling.
 */
@Keep
public interface RestApi extends Parcelable {

  /**
   * Interface fields are implicitly public static final. These hold the header names for the API
   * key, the signature and the signature type.
   */
  String HEADER_AUTH_API = "x-kaas-apikey";
  String HEADER_AUTH_SIGNATURE = "x-kaas-signature";
  String HEADER_SIGNATURE_TYPE = "x-kaas-signature-type";

  void baseUrl(String url);

  void setAuthentication(String pubKey, String privateKey);

  x<Long> getServerTime();

  x<GetMiddlewarePublicKeyJsonResponse> getMiddlewarePublicKey();

  x<List<VirtualKeyEntity>> getVirtualKeys();

  x<VirtualKeyEntity> createVirtualKey(CreateVirtualKeyJsonRequest request);

  x<VirtualKeyEntity> updateVirtualKey(UpdateVirtualKeyJsonRequest request);

  x<RevokeVirtualKeyJsonResponse> revokeVirtualKey(RevokeVirtualKeyJsonRequest request);

  x<Boolean> updateClientDevice(UpdateClientDeviceJsonRequest request);

  x<RtcSyncPrivate> getRtcSync(RtcSyncJsonRequest request);

  x<OpenSessionJsonResponse> openSession(OpenSessionJsonRequest request);

  x<Boolean> sendEcuCommands(EcuCommandJsonRequest request);

  /**
   * There are two overloads: one takes a list of shared device ids, the other a single serial
   * number.
   */
  x<List<EcuMessageEntity>> getEcuMessages(List<String> sharedDeviceIds);

  x<List<EcuMessageEntity>> getEcuMessages(String serialNumber);

  /**
   * This returns a q rather than the x used by every other call.
   */
  q<Boolean> succesfullyConnectedKeycore();
}
