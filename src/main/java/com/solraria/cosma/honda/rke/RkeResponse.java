package com.solraria.cosma.honda.rke;

import androidx.annotation.Keep;

/**
 * Possible responses of an RKE command.
 */
@Keep
public enum RkeResponse {

    /**
     * Operation was completed successfully.
     */
    SUCCESSFUL,
    /**
     * RKE-Command unlocking the doors was sent after the validation may be out of date.
     */
    VK_EXPIRED,
    /**
     * Right-format sent via NLS does not match the commands required right-Fomat.
     */
    RIGHT_ISSUE,
    /**
     * Number of unauthorized occurrences has been reached.
     */
    OCCURRENCE_ISSUE,

    /**
     * Unknown error occurred. Passed when status received from native library does not match any
     * known enum.
     */
    ERROR_UNKNOWN,
    /**
     * Error when sending the command.
     */
    ERROR_SENDING_REQUEST_FAILED,

    /**
     * When only used as internal state. Is delivered when {@link #SUCCESSFUL} is not
     * reached after the given timeout.
     */
    ERROR_TIMEOUT,
    /**
     * The internal right-table of the RKE has not been filled via NLS yet.
     */
    ERROR_RIGHTINDEX_OUT_OF_RANGE,
    /**
     * RKE-feature call failed because instance of the user has not been identified.
     */
    NO_SLOT_ID,
    /**
     * Send Response was inactive.
     */
    INVALID;

    /**
     * Returns {@code true} only when message equals {@link #SUCCESSFUL}.
     *
     * @return {@code true} only when message equals {@link #SUCCESSFUL}.
     */
    public boolean isSuccessful() {

        // Every other constant counts as failure, including ERROR_TIMEOUT, INVALID and NO_SLOT_ID.
        // A newly added constant is unsuccessful unless this check changes. The enum carries no
        // native codes, so conversion from library status bytes is not done here.
        return SUCCESSFUL.equals(this);
    }
}
