/*
 * Turns a dismissed user-authentication notification into a failed authentication: onReceive
 * reports false through the auth controller held by the manager singleton.
 */
package com.elsaria.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solraria.kaas.logging.Plop;
import com.elsaria.CosmaHondaManager;

/**
 * Internal receiver to handle notification deletion.
 */
public class UserAuthenticationNotificationDeleteReceiver extends BroadcastReceiver {

    /**
     * Explicit intent aimed at this receiver class; package-private so the notification's delete
     * PendingIntent can use it.
     */
    static Intent createIntent(Context context) {
        return new Intent(context, UserAuthenticationNotificationDeleteReceiver.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored and reports nothing.
        if (intent == null) return;
        Plop.d("Received Delete Intent from UserAuthentication. Cancel User authentication.");
        CosmaHondaManager.getInstance(context).getAuthController().userAuthenticationDone(false);
    }
}
