/*
 * Turns Ansback options into a two-byte payload and sends it as an RKE command through
 * CommandExecutor. It also sends a stop command with no payload under the same right index.
 * startAnsback builds the payload only when the returned Single is subscribed, logs it as hex,
 * then sends it. Both methods log on subscription and return the RkeResponse that CommandExecutor
 * maps from the reply.
 */
package com.solraria.cosma.honda.internal.rke;

import com.solraria.cosma.honda.ansback.AnsbackController;
import com.solraria.cosma.honda.rke.RkeResponse;
import com.solraria.cosma.honda.util.ByteUtils;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Single;

import java.util.BitSet;

public class AnsbackControllerImpl implements AnsbackController {

    /**
     * Identifies the RKE send right.
     */
    private static final byte RIGHT_INDEX = (byte) 13;

    /**
     * Identifies the send RKE action to enable Ansback.
     */
    private static final byte ACTION_ID_START_ANSBACK = (byte) 14;

    /**
     * Identifies the send RKE action to stop Ansback.
     */
    private static final byte ACTION_ID_STOP_ANSBACK = (byte) 16;

    private final CommandExecutor commandExecutor;

    AnsbackControllerImpl(CommandExecutor commandExecutor) {
        this.commandExecutor = commandExecutor;
    }

    /**
     * Byte 0 holds the flags, least significant bit first: horn, small light, buzzer, headlight,
     * hazard, then bit 5 when the amount unit is TIMES. For horn and hazard on with TIMES, bits 0,
     * 4 and 5 give 0x31.
     */
    byte[] buildAdditionalContent(AnsbackController.Options options) {
        byte[] additionalContent = new byte[2];

        /* Put all options into one byte. */
        BitSet bitSet = new BitSet(8);
        bitSet.set(0, options.isHornEnabled());
        bitSet.set(1, options.isSmallLightEnable());
        bitSet.set(2, options.isBuzzerEnabled());
        bitSet.set(3, options.isHeadlightEnabled());
        bitSet.set(4, options.isHazardEnabled());

        if (AmountUnit.TIMES.equals(options.getAmountUnit())) {
            bitSet.set(5, true);
        }

        byte[] bArrOptions = bitSet.toByteArray();
        // toByteArray returns an empty array when no bit is set, so byte 0 then keeps its default
        // of zero.
        if (bArrOptions != null && bArrOptions.length > 0) {
            additionalContent[0] = bitSet.toByteArray()[0];
        }

        // Only the low eight bits of the amount survive the cast, so 300 is sent as 44.
        additionalContent[1] = (byte) options.getAmount();

        return additionalContent;
    }

    @Override
    public Single<RkeResponse> startAnsback(Options options) {
        return Single.fromCallable(() -> buildAdditionalContent(options))
                .flatMap(content -> {
                    Plop.d("[ANSBACK] Options %s -> created: %s",
                            options, ByteUtils.bytesToHexString(content));
                    return commandExecutor.sendRkeCommand(RIGHT_INDEX, ACTION_ID_START_ANSBACK,
                            content);
                })
                .doOnSubscribe(empty -> Plop.d("[ANSBACK] Start Ansback"));
    }


    @Override
    public Single<RkeResponse> stopAnsback() {
        // No additional content is passed, so the varargs array reaching CommandExecutor is empty.
        return commandExecutor.sendRkeCommand(RIGHT_INDEX, ACTION_ID_STOP_ANSBACK)
                .doOnSubscribe(empty -> Plop.d("[ANSBACK] Stop Ansback"));
    }

}
