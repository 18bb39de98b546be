/*
 * Enum singleton that lazily creates and caches one CommunicationClientImpl; synchronization makes
 * concurrent first calls create only one. The first caller's application context is kept, and
 * later contexts are ignored.
 */
package com.solraria.cosma.communication;

import android.content.Context;

import androidx.annotation.Keep;

import com.solraria.cosma.communication.internal.CommunicationClientImpl;

@Keep
public enum CommunicationFactory {

    INSTANCE;

    private CommunicationController communicationController;

    public final synchronized CommunicationController getCommunicationController(
            final Context context
    ) {
        if (communicationController == null) {
            communicationController = new CommunicationClientImpl(context.getApplicationContext());
        }

        return communicationController;
    }
}
