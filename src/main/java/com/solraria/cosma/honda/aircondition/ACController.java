package com.solraria.cosma.honda.aircondition;

import androidx.annotation.Keep;

import com.solraria.cosma.honda.busy.BusyStatus;
import com.solraria.cosma.honda.carstatus.aircondition.model.RemoteRuntime;
import com.solraria.cosma.honda.carstatus.aircondition.model.RemoteRuntimeExtension;
import com.solraria.cosma.honda.carstatus.aircondition.model.TemperatureUnit;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Provides access to the Air Conditioning controller.
 */
@Keep
public interface ACController {

  /**
   * Starts the air conditioning.
   * 
   * @return the result of the operation
   */
  Single<ACOperationResult> start();

  /**
   * Stops the air conditioning.
   * 
   * @return the result of the operation
   */
  Single<ACOperationResult> stop();

  /**
   * Sets the operation temperature by mode.
   * 
   * @param operationTemperature temperature will be set to vehicle.
   * @return the result of the operation
   */
  Single<ACOperationResult> setOperationTemperature(ACOperationMode operationTemperature);

  /**
   * Sets the operation temperature by value.
   * 
   * @param rawTemperature temperature will be set to vehicle.
   * @param temperatureUnit a specified temperature unit.
   * @return the result of the operation
   */
  Single<ACOperationResult> setOperationTemperature(float rawTemperature, TemperatureUnit temperatureUnit);

  /**
   * Sets the operation duration.
   * 
   * @param runtime duration when AC starts.
   * @return the result of the operation
   */
  Single<ACOperationResult> setOperationDuration(RemoteRuntime runtime);

  /**
   * Sets the operation extension.
   * 
   * @param extension for {@link RemoteRuntime}.
   * @return the result of the operation
   */
  Single<ACOperationResult> setOperationExtension(RemoteRuntimeExtension extension);

  /**
   * Request to enable auto defrost.
   * 
   * @param enable defrost.
   * @return the result of the request
   */
  Single<ACOperationResult> enableAutoDefroster(boolean enable);

  /**
   * Request to enable manual defrost.
   * 
   * @param enable defrost.
   * @return the result of the request
   */
  Single<ACOperationResult> enableManualDefroster(boolean enable);

  /**
   * Emits busy status notifications of the air conditioning.
   */
  Flowable<BusyStatus> busyNotification();
}
