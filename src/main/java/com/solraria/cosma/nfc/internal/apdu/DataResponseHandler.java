/*
 * Turns frames from the service layer into R-APDUs. handle first forwards the frame to the
 * connector, either as a start-authentication event with a reader location or as a received
 * payload. It then blocks for up to one second waiting for the next queued write request, answers
 * with that request's payload plus 0x9000, and reports the request as written.
 */
package com.solraria.cosma.nfc.internal.apdu;

import com.solraria.cosma.communication.io.DataContainer;
import com.solraria.cosma.communication.io.WriteDataRequest;
import com.solraria.cosma.communication.io.WriteDataResponse;
import com.solraria.cosma.nfc.internal.NfcReaderLocation;
import com.solraria.cosma.nfc.internal.NfcServiceConnector;
import com.solraria.cosma.nfc.internal.util.HexUtils;
import com.solraria.kaas.logging.Plop;

import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * This handler creates an <code>R-APDU</code> for data received. It takes data received from service layer and
 * creates and an <code>R-APDU</code> which will be send to service layer.
 * <p>
 * Processing of incoming data is handed over to
 * {@link com.solraria.cosma.nfc.internal.plugin.NfcCommunication#onDataReceived(DataContainer)}
 * over {@link NfcServiceConnector#fireDataReceived(DataContainer)}.
 */
public final class DataResponseHandler implements ApduHandler {

    /**
     * Appends the success status word after the payload: a 3-byte payload gives a 5-byte answer
     * ending 0x90 0x00, and an empty payload gives just the status word.
     */
    private static byte[] buildResponse(WriteDataRequest writeRequest) {
        final byte[] dataValue   = writeRequest.getPayLoad();
        final byte[] responseArr = new byte[dataValue.length + 2];

        System.arraycopy(dataValue, 0, responseArr, 0, dataValue.length);

        responseArr[responseArr.length - 2] = (byte) 0x90;
        responseArr[responseArr.length - 1] = 0x00;

        return responseArr;
    }

    /**
     * A start-authentication frame is exactly seven bytes, with the three fixed bytes checked
     * here; byte 5 carries the reader location that handle reads.
     */
    private static boolean isStartAuthentication(byte[] apdu) {
        return apdu != null
                && apdu.length == 7
                && apdu[0] == (byte) 0x81
                && apdu[1] == 0x05
                && apdu[4] == 0x01;
    }

    @Override
    public final boolean matches(byte[] data) {
        // Accepts start-authentication frames and any frame of at least two bytes that begins 0x81
        // 0x03.
        return isStartAuthentication(data)
                || (data.length >= 2
                && (data[0] == (byte) 0x81 && data[1] == 0x03));
    }

    @Override
    public final byte[] handle(NfcServiceConnector connector, byte[] data) {
        if (isStartAuthentication(data)) {
            final NfcReaderLocation location = NfcReaderLocation.fromNativeState(data[5]);
            connector.fireStartAuthentication(location);
        } else if (data != null && data.length >= 5 && HexUtils.toUnsigned(data[4]) > 0) {

            final int length = HexUtils.toUnsigned(data[4]);
            // Byte 4 is an unsigned payload length, and the copy is cut at the end of the frame,
            // so an 8-byte frame declaring 10 bytes yields 3.
            final byte[] payLoad = Arrays.copyOfRange(data, 5, Math.min(data.length, length + 5) /*check for data range*/);

            connector.fireDataReceived(DataContainer.buildForPayload(payLoad));
        }
        // Both branches, and frames that matched neither branch, still wait here for a write
        // request, so each handled frame takes at most one queued write.
        try {
            /**
             * Checking the response from security layer with
             * timeout on reading the response.
             */
            final WriteDataRequest writeRequest = (WriteDataRequest) connector.pendingWriteDataOperations()
                    .timeout(1000, TimeUnit.MILLISECONDS)
                    .blockingIterable()
                    .iterator()
                    .next();
            final byte[] response = buildResponse(writeRequest);

            connector.fireDataWritten(WriteDataResponse.build(writeRequest.getRequestId(), WriteDataResponse.State.SUCCESSFUL));

            return response;
        } catch (NoSuchElementException e) {
            /**
             * No pending write request; just ignore it.
             */
        } catch (RuntimeException e) {
            // The blocking iterator rethrows the timeout wrapped in a RuntimeException, so only
            // the cause identifies it.
            if (e.getCause() instanceof TimeoutException){
                Plop.e(e,"No response from security layer within timeout.");
            } else {
                Plop.e(e,"Unknown error during creation of R-APDU.");
            }
        }
        // Null means no response was built, whether because no request was pending, the wait timed
        // out or another error occurred.
        return null;
    }
}
