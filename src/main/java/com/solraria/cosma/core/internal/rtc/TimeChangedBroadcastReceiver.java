package com.solraria.cosma.core.internal.rtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solraria.cosma.core.session.factory.SessionHolder;

/**
 * A change of the device clock or time zone makes the stored server-time delta stale, so the
 * delta is synchronised again.
 */
public class TimeChangedBroadcastReceiver extends BroadcastReceiver {
    RtcController rtcController;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SessionHolder.getSession() == null) {
            return;
        }
        SessionHolder.getSession().inject(this);
        rtcController.scheduleOneTimeSync();
    }
}
