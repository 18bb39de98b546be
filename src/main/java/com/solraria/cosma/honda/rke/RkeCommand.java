package com.solraria.cosma.honda.rke;

import androidx.annotation.Keep;

/**
 * All commands that can be sent via the RKE-of the 'libugost1android.so'-library.
 */
@Keep
public enum RkeCommand {
    /**
     * The first value is the command code and the second the right index. Command codes must stay
     * unique. Right indices are shared: WINDOW_UP, WINDOW_DOWN and WINDOW_STOP all use 0x0A, and
     * LOCK and AUTO_RELOCK both use 0x00, so a right index cannot identify a command.
     */
    LOCK((byte) 0x01, (byte) 0x00),
    UNLOCK((byte) 0x02, (byte) 0x01),
    DR_DOOR_UNLOCK((byte) 0x08, (byte) 0x07),
    TAILGATE_UNLOCK((byte) 0x03, (byte) 0x03),
    TRUNK_OPEN((byte) 0x1C, (byte) 0x02),
    LID_OPEN((byte) 0x0A, (byte) 0x09),
    WINDOW_UP((byte) 0x0B, (byte) 0x0A),
    WINDOW_DOWN((byte) 0x0C, (byte) 0x0A),
    WINDOW_STOP((byte) 0x0D, (byte) 0x0A),
    PANIC_ON((byte) 0x0F, (byte) 0x0E),
    PANIC_OFF((byte) 0x11, (byte) 0x0E),
    GUIDANCE_DISPLAY((byte) 0x12, (byte) 0x11),
    AUTO_RELOCK((byte) 0x05, (byte) 0x00),
    SMART_VERIFICATION((byte) 0x06, (byte) 0x04),
    PTG_SEC_RELEASE_OK((byte) 0x07, (byte) 0x05),
    TRUNK_OPEN_PTL_START((byte) 0x09, (byte) 0x02),
    PTG_STOP((byte) 0x13, (byte) 0x03),
    PTG_START((byte) 0x14, (byte) 0x03),
    TAILGATE_OPEN((byte) 0x15, (byte) 0x03),
    FUEL_LID_OPEN((byte) 0x16, (byte) 0x09),
    POWER_SUPPLY_LID_OPEN((byte) 0x17, (byte) 0x09),
    R_PSD_START((byte) 0x18, (byte) 0x02),
    R_PSD_STOP((byte) 0x19, (byte) 0x02),
    L_PSD_START((byte) 0x1A, (byte) 0x02),
    L_PSD_STOP((byte) 0x1B, (byte) 0x02),
    UNLOCK_FOB_ID_1((byte) 0x1D, (byte) 0x01),
    UNLOCK_FOB_ID_2((byte) 0x1F, (byte) 0x01),
    DR_DOOR_UNLOCK_FOB_ID_1((byte) 0x1E, (byte) 0x07),
    DR_DOOR_UNLOCK_FOB_ID_2((byte) 0x24, (byte) 0x07);
    /**
     * Command number the nerman library requires as native-integer.
     */
    private final byte commandValue;

    /**
     * Specifies for certain commands which right-field has to be used dependent on the command.
     * E.g. unlocking the door has to choose a different field than unlocking the trunk.
     */
    private final byte rightIndex;

    /**
     * Provides a command with its corresponding identifier needed for communication with nenrman
     * library (in native format).
     *
     * @param commandValue Identifier needed for communication with Nerman library.
     * @param rightIndex   By some commands specified by a number setting which feature should be
     *                     unlocked.
     */
    RkeCommand(final byte commandValue, final byte rightIndex) {
        this.commandValue = commandValue;
        this.rightIndex = rightIndex;
    }

    /**
     * Used when a command was received. Finds the corresponding command.
     *
     * @param commandValue Received value of a command.
     * @return Corresponding RkeCommand or {@code null} if not found.
     */
    public static RkeCommand fromCommandValue(final byte commandValue) {

        // Linear scan, so declaration order does not matter. Codes with no entry, such as 0x04,
        // 0x0E, 0x10 or 0x20 to 0x23, return null.
        for (final RkeCommand possibleCommand : RkeCommand.values()) {

            if (possibleCommand.commandValue == commandValue) {
                return possibleCommand;
            }
        }

        return null;
    }

    /**
     * This is the code fromCommandValue matches on, so the two round-trip for every constant.
     */
    public byte getCommandValue() {
        return commandValue;
    }

    public byte getRightIndex() {
        return rightIndex;
    }
}
