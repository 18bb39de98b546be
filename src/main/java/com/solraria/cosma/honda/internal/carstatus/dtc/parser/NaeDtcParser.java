/*
 * Reads one status byte from a response buffer and turns its five lowest bits into flags on an
 * NaeDtcStatus. Each bit is tested on its own, so any combination of flags may be set at once.
 */
package com.solraria.cosma.honda.internal.carstatus.dtc.parser;

import com.solraria.cosma.honda.carstatus.dtc.model.NaeDtcStatus;

public class NaeDtcParser {

    /**
     * Index of the status byte in the response. parseResponse throws
     * ArrayIndexOutOfBoundsException if the buffer holds 73 or fewer bytes.
     */
    private static final int POSITION_DTC_CODE = 73;
    private static final int POSITION_DTC_BTU_NFC_ANT_DISCONNECT = 0;
    private static final int POSITION_NAE_NFC_IC = 1;
    private static final int POSITION_NAE_CPU = 2;
    private static final int POSITION_NAE_NFC_ANT_DISCONNECT = 3;
    private static final int POSITION_NAE_PCAN_BUS = 4;

    /**
     * Shifts the wanted bit down to position zero and masks it, so 0x05 at pos 2 gives (5>>2)&1 =
     * 1, which is true.
     */
    private boolean isSet(byte source, int pos) {
        return (byte) ((source >> pos) & 1) == 1;
    }

    public NaeDtcStatus parseResponse(byte[] source) {

        byte dtcByte = source[POSITION_DTC_CODE];

        return new NaeDtcStatus.Builder()
                .setDtcBtuNfcAntDisconnect(isSet(dtcByte, POSITION_DTC_BTU_NFC_ANT_DISCONNECT))
                .setDtcNaeNfcIc(isSet(dtcByte, POSITION_NAE_NFC_IC))
                .setDtcNaeCpu(isSet(dtcByte, POSITION_NAE_CPU))
                .setDtcNaeNfcAntDisconnect(isSet(dtcByte, POSITION_NAE_NFC_ANT_DISCONNECT))
                .setDtcNaePCanBus(isSet(dtcByte, POSITION_NAE_PCAN_BUS))
                .build();
    }
}
