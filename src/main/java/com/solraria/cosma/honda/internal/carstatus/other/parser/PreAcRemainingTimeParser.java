/*
 * Turns one byte into a PreAcRemainingTime that carries either a recognised status or the raw
 * number, never both.
 */
package com.solraria.cosma.honda.internal.carstatus.other.parser;

import com.solraria.cosma.honda.carstatus.other.model.PreAcRemainingTime;
import com.solraria.cosma.honda.carstatus.other.model.RemainingTimeStatus;

public class PreAcRemainingTimeParser {

    public static PreAcRemainingTime parse(byte remainingTimebyte) {
        RemainingTimeStatus remainingTimeStatus = RemainingTimeStatus.fromByte(remainingTimebyte);
        if (remainingTimeStatus != null) {
            return new PreAcRemainingTime(remainingTimeStatus, null);
        }
        // Reached only when RemainingTimeStatus.fromByte returns null. The cast sign-extends, so
        // 0xC8 becomes -56 rather than 200.
        return new PreAcRemainingTime(null, (int) remainingTimebyte);
    }
}
