package com.solraria.cosma.honda;

import androidx.annotation.Keep;

import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.communication.notification.NotificationController;
import com.solraria.cosma.core.external.OpenSessionResult;
import com.solraria.cosma.core.external.VirtualKey;
import com.solraria.cosma.core.io.RequestResult;
import com.solraria.cosma.core.push.PushMessage;
import com.solraria.cosma.honda.aircondition.ACController;
import com.solraria.cosma.honda.ansback.AnsbackController;
import com.solraria.cosma.honda.buzzer.BuzzerConfig;
import com.solraria.cosma.honda.carstatus.CarStatus;
import com.solraria.cosma.honda.carstatus.vehiclewarning.model.VehicleWarningStatus;
import com.solraria.cosma.honda.connection.ConnectionEvent;
import com.solraria.cosma.honda.guidancedisplay.GuidanceDisplayStatus;
import com.solraria.cosma.honda.nfc.NfcAcknowledge;
import com.solraria.cosma.honda.pin.PinInput;
import com.solraria.cosma.honda.pin.PinResponse;
import com.solraria.cosma.honda.pin.PinSpec;
import com.solraria.cosma.honda.remotecharge.RemoteChargeController;
import com.solraria.cosma.honda.rke.RkeCommand;
import com.solraria.cosma.honda.rke.RkeInfoController;
import com.solraria.cosma.honda.rke.RkeResponse;
import com.solraria.cosma.honda.vehiclewarning.WarningTimerConfig;
import com.solraria.cosma.honda.vehiclewarning.WarningTimerResult;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * Main interface of the Cosma Honda business logic.
 */
@Keep
public interface CosmaHondaController {

  Flowable<ConnectionEvent> connectionStateChanged();

  Flowable<List<VirtualKey>> virtualKeys();

  Flowable<PinSpec> pinInputRequired();
  Flowable<Boolean> pinInputDismissed();

  Single<PinResponse> sendPin(PinInput pinInput);
  
  /**
   * Requests the current car status.
   * @return the result of the request
   */
  Single<RequestResult> requestCarStatus();

  Flowable<VehicleWarningStatus> vehicleWarnings();

  /**
   * Returns the RKE info controller.
   * @return the RKE sub controller
   */
  RkeInfoController getRkeInfoController();

  /**
   * Sends a {@link RkeCommand} and returns the {@link RkeResponse} of the command.
   * @param command the command to send to the vehicle
   * @return a deferred
   */
  Single<RkeResponse> sendRKECommand(RkeCommand command);

  ACController getACController();

  Flowable<CarStatus> carStatusReceived();

  RemoteChargeController getRemoteChargeController();

  /**
   * Accepts a PushMessage, such as the one built by PushMessage.createForSynchronisation.
   */
  void onNotificationReceive(PushMessage notificationData);
  
  Single<CommunicationController.StartResultContainer> start(String clientIdentifier,
                                                             NotificationController
                                                                 notificationController);

  /**
   * It shows whether the session is opened successfully or not.
   * @return respective session is open or not
   */
  boolean isSessionOpened();

  Single<Boolean> stop();

  Single<Boolean> updateClientDevice(String deviceToken);

  Single<OpenSessionResult> openSession(String endpointId);

  Single<Boolean> closeSession();

  Flowable<Integer> errors();

  Flowable<GuidanceDisplayStatus> guidanceDisplayStatus();
  
  Single<String> getSessionToken();

  /**
   * Declares the checked IllegalAccessException, so callers must handle or propagate it.
   */
  void clear() throws IllegalAccessException;

  Single<BuzzerConfig> getBuzzerConfig();

  /**
   * Sets the buzzer configuration.
   * @param buzzerConfig the buzzer configuration to apply
   * @return the result of the request
   */
  Single<Boolean> setBuzzerConfig(BuzzerConfig buzzerConfig);

  /**
   * The setter yields a WarningTimerResult, while getWarningTimer yields a WarningTimerConfig.
   */
  Single<WarningTimerResult> setWarningTimer(WarningTimerConfig warningTimerConfig);

  Single<WarningTimerConfig> getWarningTimer();

  /**
   * Set and query come in pairs: this one with isIgnoreNfcMessages, and the locked variant with
   * isIgnoreNfcMessagesWhenLocked.
   */
  Single<Boolean> ignoreNfcMessages(boolean shouldIgnore);

  Single<Boolean> isIgnoreNfcMessages();

  Single<Boolean> ignoreNfcMessagesWhenLocked(boolean shouldIgnore);

  Single<Boolean> isIgnoreNfcMessagesWhenLocked();

  Flowable<NfcAcknowledge> nfcStatusResponse();

  AnsbackController getAnsbackController();

  /**
   * Config.getPlatformConfig caches its result on first use, so finish all Config setup before it
   * is read.
   */
  void init(Config config);
}
