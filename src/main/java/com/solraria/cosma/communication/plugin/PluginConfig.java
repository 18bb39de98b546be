package com.solraria.cosma.communication.plugin;

import android.content.Context;

import androidx.annotation.Keep;

import com.solraria.cosma.communication.config.CommunicationConfig;
import com.solraria.cosma.communication.internal.j0.AuthenticationControllerAdapter;
import com.solraria.cosma.communication.notification.NotificationController;
import com.solraria.cosma.communication.plugin.authentication.PluginAuthenticationHandler;
import com.solraria.cosma.communication.plugin.error.ErrorHandler;
import com.solraria.cosma.communication.vehicle.VehicleDescriptor;

/**
 * Holds the four collaborators handed to Plugin.start. Builder.build guarantees none of them is
 * null.
 */
@Keep
public class PluginConfig {

  private final NotificationController notificationController;
  private final PluginAuthenticationHandler authenticationHandler;
  private final VehicleDescriptor vehicleDescriptor;
  private final ErrorHandler errorHandler;

  /**
   * Private, so instances come only from Builder.build, which performs the null checks.
   */
  private PluginConfig(
      final NotificationController notificationController,
      final PluginAuthenticationHandler authenticationHandler,
      final VehicleDescriptor vehicleDescriptor,
      final ErrorHandler errorHandler) {
    this.notificationController = notificationController;
    this.authenticationHandler = authenticationHandler;
    this.vehicleDescriptor = vehicleDescriptor;
    this.errorHandler = errorHandler;
  }

  /**
   * Builds a new {@link PluginConfig} instance based on a given {@link CommunicationConfig}.
   *
   * @param context      the context
   * @param errorHandler the error handler
   * @param config       the config to build the {@link PluginConfig} from
   * @return The built instance
   */
  public static PluginConfig fromCommunicationConfig(
      final Context context,
      final ErrorHandler errorHandler,
      final CommunicationConfig config) {
    // The authentication controller from config is wrapped in a new
    // AuthenticationControllerAdapter, so the authentication check in build cannot fail on this
    // path. A null errorHandler throws IllegalArgumentException, as does a config returning null
    // for the notification controller or vehicle descriptor.
    return new Builder()
        .setNotificationController(config.getNotificationController())
        .setVehicleDescriptor(config.getVehicleDescriptor())
        .setAuthenticationController(
            new AuthenticationControllerAdapter(context, errorHandler,
                config.getAuthenticationController()))
        .setErrorHandler(errorHandler)
        .build();
  }

  public PluginAuthenticationHandler getAuthenticationHandler() {
    return this.authenticationHandler;
  }

  public ErrorHandler getErrorHandler() {
    return this.errorHandler;
  }

  public NotificationController getNotificationController() {
    return this.notificationController;
  }

  public VehicleDescriptor getVehicleDescriptor() {
    return this.vehicleDescriptor;
  }

  /**
   * Setters can be called in any order. Calling one again replaces the earlier value.
   */
  @Keep
  public static class Builder {

    private NotificationController notificationController;
    private PluginAuthenticationHandler authenticationController;
    private VehicleDescriptor vehicleDescriptor;
    private ErrorHandler errorHandler;

    /**
     * Builds a new plugin configuration from the data provided to this {@link Builder} instance.
     * All provided arguments are checked for null references.
     *
     * @return The built config
     */
    public PluginConfig build() {
      // Checks run in a fixed order: notification controller, authentication, vehicle descriptor,
      // error handler. When several values are missing, the exception names only the first.
      if (this.notificationController == null) {
        throw new IllegalArgumentException(
            "A NotificationController has to be provided.");
      }
      if (this.authenticationController == null) {
        throw new IllegalArgumentException("An Authentication has to be provided.");
      }
      if (this.vehicleDescriptor == null) {
        throw new IllegalArgumentException("VehicleDescriptor has to be provided.");
      }
      if (this.errorHandler == null) {
        throw new IllegalArgumentException("ErrorHandler has to be provided.");
      }

      return new PluginConfig(this.notificationController, this.authenticationController,
          this.vehicleDescriptor, this.errorHandler);
    }

    /**
     * Sets the authentication controller.
     *
     * @param authenticationController the authentication controller
     * @return The current builder instance
     */
    public Builder setAuthenticationController(
        final PluginAuthenticationHandler authenticationController) {
      this.authenticationController = authenticationController;
      return this;
    }

    /**
     * Sets the error handler.
     *
     * @param errorHandler the error handler
     * @return The current builder instance
     */
    public Builder setErrorHandler(final ErrorHandler errorHandler) {
      this.errorHandler = errorHandler;
      return this;
    }

    /**
     * Sets the notification controller.
     *
     * @param notificationController the notification controller
     * @return The current builder instance
     */
    public Builder setNotificationController(
        final NotificationController notificationController) {
      this.notificationController = notificationController;
      return this;
    }

    /**
     * Sets the vehicle descriptor.
     *
     * @param vehicleDescriptor the vehicle descriptor defining vehicle specific settings
     * @return The current builder instance
     */
    public Builder setVehicleDescriptor(final VehicleDescriptor vehicleDescriptor) {
      this.vehicleDescriptor = vehicleDescriptor;
      return this;
    }
  }
}
