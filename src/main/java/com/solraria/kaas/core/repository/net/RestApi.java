/*
 * Contract of the REST client: two configuration calls set the base URL and a key pair. Each
 * remote operation returns an RxJava Single, which emits one result or an error. The operations
 * take JSON request types and return response or entity classes, and connection status comes
 * through an Observable. Implementations must also be Parcelable.
 */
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

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

@Keep
public interface RestApi extends Parcelable {

  /**
   * Header names; as interface fields they are implicitly public static final constants.
   */
  String HEADER_AUTH_API = "Single-kaas-apikey";
  String HEADER_AUTH_SIGNATURE = "Single-kaas-signature";
  String HEADER_SIGNATURE_TYPE = "Single-kaas-signature-type";

  /**
   * The configuration methods return void and are not reactive, unlike all the operations below
   * them.
   */
  void baseUrl(String url);

  void setAuthentication(String pubKey, String privateKey);

  Single<Long> getServerTime();

  Single<GetMiddlewarePublicKeyJsonResponse> getMiddlewarePublicKey();

  Single<List<VirtualKeyEntity>> getVirtualKeys();

  Single<VirtualKeyEntity> createVirtualKey(CreateVirtualKeyJsonRequest request);

  Single<VirtualKeyEntity> updateVirtualKey(UpdateVirtualKeyJsonRequest request);

  Single<RevokeVirtualKeyJsonResponse> revokeVirtualKey(RevokeVirtualKeyJsonRequest request);

  Single<Boolean> updateClientDevice(UpdateClientDeviceJsonRequest request);

  Single<RtcSyncPrivate> getRtcSync(RtcSyncJsonRequest request);

  Single<OpenSessionJsonResponse> openSession(OpenSessionJsonRequest request);

  Single<Boolean> sendEcuCommands(EcuCommandJsonRequest request);

  /**
   * Two overloads fetch ECU messages, one from a list of shared device ids and the other from a
   * single serial number.
   */
  Single<List<EcuMessageEntity>> getEcuMessages(List<String> sharedDeviceIds);

  Single<List<EcuMessageEntity>> getEcuMessages(String serialNumber);

  /**
   * Returns an Observable rather than a Single, so it may emit more than one value over time.
   */
  Observable<Boolean> succesfullyConnectedKeycore();
}
