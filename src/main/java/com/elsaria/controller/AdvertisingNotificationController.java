package com.elsaria.controller;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.solraria.cosma.communication.notification.NotificationController;
import com.solraria.cosma.communication.system.HardwareStateEvent;
import com.elsaria.DrawableResources;
import com.elsaria.StringResources;
import com.elsaria.common.NotificationHelper;
import com.elsaria.common.StringUtils;

/**
 * Simple implementation of {@link NotificationController}.
 * <p>
 * This implementation will provide a very simple notification on the status bar, without action.
 */
@SuppressLint("ParcelCreator")
public class AdvertisingNotificationController implements NotificationController {

	/**
	 * Taken from the clock when the class loads and cast to int, which keeps only the low 32 bits.
	 * The id can be negative and changes between process starts, but stays fixed within one
	 * process.
	 */
	private static final int serviceNotificationId = (int) System.currentTimeMillis();

	private String serviceTitle;

	private String serviceText;

	/**
	 * Creates a new instance
	 * <p>
	 * Please note that if the title or text is not defined, a default text will be defined.
	 *
	 * @param context to get the notification strings
	 * @param title   of the advertising notification
	 * @param text    of the advertising notification
	 */
	public AdvertisingNotificationController(Context context, String title, String text) {
		// A null or empty title or text falls back to string resources, so instances built here
		// always carry both strings.
		this.serviceTitle = StringUtils.isNullOrEmpty(title) ? context.getString(StringResources.start_advertising_notification_title) : title;
		this.serviceText = StringUtils.isNullOrEmpty(text) ? context.getString(StringResources.start_advertising_notification_text) : text;
	}

	/**
	 * Creates a new instance
	 *
	 * @param readFrom parcel to read the title and text from
	 */
	private AdvertisingNotificationController(Parcel readFrom) {
		// Read order must match writeToParcel: title first, then text.
		this.serviceTitle = (String) readFrom.readValue(String.class.getClassLoader());
		this.serviceText = (String) readFrom.readValue(String.class.getClassLoader());
	}

	public static final Parcelable.Creator<AdvertisingNotificationController> CREATOR = new Parcelable.Creator<AdvertisingNotificationController>() {
		@Override
		public AdvertisingNotificationController createFromParcel(Parcel source) {
			return new AdvertisingNotificationController(source);
		}

		@Override
		public AdvertisingNotificationController[] newArray(int size) {
			return new AdvertisingNotificationController[size];
		}
	};

	/**
	 * Posts the notification under serviceNotificationId and returns a notification built from the
	 * same builder.
	 */
	@Override
	public Notification buildServiceRunningNotification(Context context) {
		NotificationCompat.Builder mBuilder =
				NotificationHelper.createBuilder(context, "START_ADVERTISING", 3);
		mBuilder.setContentTitle(this.serviceTitle);
		mBuilder.setContentText(this.serviceText);
		mBuilder.setAutoCancel(true);
		mBuilder.setSmallIcon(DrawableResources.ic_notification);

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		notificationManager.notify(serviceNotificationId, mBuilder.build());

		return mBuilder.build();
	}

	@Override
	public int getServiceRunningNotificationId() {
		return serviceNotificationId;
	}

	@Override
	public void showHardwareProblemNotification(Context context, HardwareStateEvent event) {

	}


	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This order defines the parcel layout that the private constructor reads back.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(serviceTitle);
		dest.writeValue(serviceText);
	}
}
