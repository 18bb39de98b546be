package com.solraria.cosma.communication.plugin;

import android.content.Context;

import androidx.annotation.Keep;

import com.solraria.cosma.communication.io.DataContainer;
import com.solraria.cosma.communication.io.WriteDataRequest;
import com.solraria.cosma.communication.io.WriteDataResponse;
import com.solraria.cosma.communication.plugin.connection.PluginConnectionEvent;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Interface which has to be implemented by any Cosma plugin. It provides callbacks for
 * initializing the plugin as well as functionality to send data through it.
 */
@Keep
public interface Plugin {

  /**
   * Inclusive lower bound for getCommunicationPriority. PluginRegistry.addPlugin rejects plugins
   * outside these bounds, and its ordering relies on this small range.
   */
  int COMMUNICATION_PRIORITY_MIN = 1;
  /**
   * A higher value means a higher priority. A plugin reporting 10 is ordered before one reporting
   * 1.
   */
  int COMMUNICATION_PRIORITY_MAX = 10;

  /**
   * Returns the plugin API allowing reading incoming data.
   *
   * @return The {@link Communication} API
   */
  Communication getCommunicationInterface();

  /**
   * Returns a number between {@value #COMMUNICATION_PRIORITY_MIN} (lowest priority) and
   * {@value #COMMUNICATION_PRIORITY_MAX} (highest priority) defining the priority of using this
   * plugin.
   *
   * @return The communication priority between {@value #COMMUNICATION_PRIORITY_MIN} and
   * {@value #COMMUNICATION_PRIORITY_MAX}
   */
  int getCommunicationPriority();

  /**
   * Returns the {@link Connection} API.
   *
   * @return The API
   */
  Connection getConnectionInterface();

  /**
   * Returns the name of the plugin.
   *
   * @return the name of the plugin
   */
  String getName();

  /**
   * Determines if the plugin is ready to use.
   *
   * @param context the current Context
   * @return The result of the startup checks
   */
  PluginStartResult performStartupChecks(Context context);

  /**
   * Indicates to the plugin that a connectable hardware is available.
   *
   * @param context the current Context
   */
  void setConnectable(final Context context);

  /**
   * Indicates to the plugin that the connectable hardware is not available any more.
   *
   * @param context the current Context
   */
  void setNotConnectable(final Context context);

  /**
   * Starts the plugin.
   *
   * @param context the current Context
   * @param config  holds the {@link com.solraria.cosma.communication.notification.NotificationController},
   *                the {@link com.solraria.cosma.communication.plugin.error.ErrorHandler}, the
   *                {@link com.solraria.cosma.communication.vehicle.VehicleDescriptor} and the
   *                {@link com.solraria.cosma.communication.plugin.authentication.PluginAuthenticationHandler}
   *                for the plugin
   */
  void start(final Context context, final PluginConfig config);

  /**
   * Stops the usage of the plugin.
   *
   * @param context the current Context
   */
  void stop(final Context context);

  /**
   * Api to allow plugins communicate with hardware.
   */
  @Keep
  interface Communication {

    /**
     * Indicates that this plugin can write data into the communication stack.
     *
     * @return {@code true} if data can be written
     */
    boolean canWriteData();

    /**
     * Provides an observable which emits every data package to deliver into the Cosma stack.
     *
     * @return A {@link Flowable} to observe for results.
     */
    Flowable<DataContainer> dataReceived();

    /**
     * Send the data in the {@link WriteDataRequest} to the hardware.
     *
     * @param request the request and data to be send
     * @return A {@link Single} to get the result of the operation
     */
    Single<WriteDataResponse> writeData(final WriteDataRequest request);
  }

  /**
   * Api to allow the plugin communicate its connection state.
   */
  @Keep
  interface Connection {

    /**
     * Provides an observable which emits every connection state change of the plugin.
     *
     * @return A {@link Flowable} to observe for results.
     */
    Flowable<PluginConnectionEvent> connectionStateChanged();
  }
}
