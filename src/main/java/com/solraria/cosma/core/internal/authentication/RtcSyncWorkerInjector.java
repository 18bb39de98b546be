/*
 * Static setters that fill the three package-visible dependency fields of an RtcSyncWorker: the
 * communication controller, the synchronizer and the virtual key repository. Each setter assigns
 * one field without checks. doWork needs all three, since it loads keys from the repository and
 * passes the wrapped controller to the synchronizer.
 */
package com.solraria.cosma.core.internal.authentication;

import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.core.rtcsync.RtcSynchronizer;
import com.solraria.kaas.core.repository.VirtualKeyRepository;

import dagger.MembersInjector;

public final class RtcSyncWorkerInjector {

    public static void injectCommunicationController(RtcSyncWorker worker,
                                                     CommunicationController controller) {
        worker.communicationController = controller;
    }

    public static void injectRtcSyncRequestExecutor(RtcSyncWorker worker,
                                                    RtcSynchronizer synchronizer) {
        worker.rtcSyncRequestExecutor = synchronizer;
    }

    public static void injectVirtualKeyRepository(RtcSyncWorker worker,
                                                  VirtualKeyRepository repository) {
        worker.virtualKeyRepository = repository;
    }
}
