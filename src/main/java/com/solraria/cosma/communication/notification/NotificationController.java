package com.solraria.cosma.communication.notification;

import android.app.Notification;
import android.content.Context;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.solraria.cosma.communication.system.HardwareStateEvent;

/**
 * <p>
 * The {@link NotificationController} collects all notification related logic for the Cosma
 * library. For example the creation of the notification which will be displayed on the Android
 * device to indicate that the background service is running.
 * </p>
 *
 * <p>
 * Additionally the {@link NotificationController} defines which kind of notification the user
 * will receive in the case of a hardware state event.
 * </p>
 */
@Keep
public interface NotificationController extends Parcelable {

  /**
   * Method which is called to create a standard notification indicating the user that a service
   * is running.
   *
   * @param context the context this service is running
   * @return The notification which will be used as foreground service notification.
   */
  Notification buildServiceRunningNotification(final Context context);

  /**
   * Method which defines the notification identifier of the standard notification indicating the
   * user that a service is running.
   *
   * @return the standard notification identifier
   */
  int getServiceRunningNotificationId();

  /**
   * Shows a notification to the user about a hardware problem.
   *
   * @param context    the context
   * @param hwStateEvt the hardware state event
   */
  void showHardwareProblemNotification(final Context context, final HardwareStateEvent hwStateEvt);
}
