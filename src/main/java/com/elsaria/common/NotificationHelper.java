/*
 * Creates notification builders that behave the same on every Android version. On API 26 and
 * later, the importance goes into a notification channel that is created once per id. On older
 * versions, a high importance is applied directly to the builder as sound and priority.
 */
package com.elsaria.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.elsaria.R;

/**
 * Notification helper.
 */
public class NotificationHelper {

    /**
     * Create notification builder based on the current os version. (API level 26 needs a channel id)
     */
    public static NotificationCompat.Builder createBuilder(
            final Context context,
            final String channelBase,
            final int importance
    ) {
        final NotificationCompat.Builder builder;

        // Channels exist only from API 26, so only this branch may call ensureChannel, which uses
        // the channel classes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String channelId = ensureChannel(context, channelBase, importance);
            builder = new NotificationCompat.Builder(context, channelId);
        } else {
            builder = new NotificationCompat.Builder(context);

            // Without channels the importance has no effect, so high importance is mapped by hand;
            // any other importance keeps the builder defaults.
            if (importance == NotificationManager.IMPORTANCE_HIGH) {
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                // The value 2 is NotificationCompat.PRIORITY_MAX.
                builder.setPriority(2);
            }
        }

        return builder;
    }

    private static String ensureChannel(
            final Context context,
            final String channelBase,
            final int importance
    ) {
        final String name = context.getString(R.string.app_name);
        // Example: channelBase "alerts" gives the id "com.elsaria.alerts". Every channel is
        // shown under the app name.
        final String channelId = "com.elsaria." + channelBase;
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Only a missing channel is created, so for an existing id the importance passed now is
        // ignored.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            final NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }

        return channelId;
    }
}
