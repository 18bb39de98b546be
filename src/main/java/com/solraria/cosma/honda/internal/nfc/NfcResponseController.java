/*
 * Turns NFC authentication failures reported on the CommunicationController error stream into
 * NfcAcknowledge values. The ofType filter drops errors of any other type, and each failure
 * becomes OPERATION_FAILED with an ack type picked by the reader location.
 */
package com.solraria.cosma.honda.internal.nfc;

import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.honda.nfc.NfcAcknowledge;
import com.solraria.cosma.nfc.exception.NfcAuthenticationFailedException;
import com.solraria.cosma.nfc.internal.NfcReaderLocation;

import io.reactivex.Flowable;

/**
 * Controller to transform errors from Communication Controller into NFC Acknowledge objects.
 *
 */
public class NfcResponseController {

    private final CommunicationController communicationController;

    public NfcResponseController(CommunicationController communicationController){
        this.communicationController = communicationController;
    }

    public Flowable<NfcAcknowledge> nfcStatus() {
        return communicationController.errors()
                .ofType(NfcAuthenticationFailedException.class)
                .map(authenticationException -> {
                    NfcAcknowledge.Builder builder;
                    // Failures from the external reader become ACTION acknowledgements; any other
                    // location, including null, becomes START, because the constant is the
                    // receiver of equals.
                    if (NfcReaderLocation.NFC_EXTERNAL.equals(authenticationException.getReaderLocation())) {
                        builder = new NfcAcknowledge.Builder()
                                .setAckType(NfcAcknowledge.Type.ACTION);
                    } else{
                        builder = new NfcAcknowledge.Builder()
                                .setAckType(NfcAcknowledge.Type.START);
                    }
                    return builder.setStatus(NfcAcknowledge.Status.OPERATION_FAILED)
                            .build();
                });
    }
}
