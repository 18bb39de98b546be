package com.solraria.cosma.nfc.exception;

import androidx.annotation.Keep;

import com.solraria.cosma.nfc.internal.NfcReaderLocation;

/**
 * To identify the reason why authentication failed.
 * A subclass of {@link IllegalStateException} reported if the authentication of the {@link com.solraria.cosma.nfc.NfcPlugin}
 * at the given reader location fails.
 */
@Keep
public class NfcAuthenticationFailedException extends IllegalStateException {
    private final NfcReaderLocation readerLocation;

    /**
     * Constructs a new {@link IllegalStateException} that includes the given location for the reader.
     *
     * @param readerLocation The reader location this exception refers to.
     */
    public NfcAuthenticationFailedException(NfcReaderLocation readerLocation) {
        // No message or cause is passed to the superclass. The reader location is the only
        // payload.
        this.readerLocation = readerLocation;
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends only on the reader location.
        if (this == o) return true;

        // An exact class match is required, so a subclass instance never equals this class.
        if (o == null || NfcAuthenticationFailedException.class != o.getClass()) {
            return false;
        }

        NfcAuthenticationFailedException that = (NfcAuthenticationFailedException) o;
        return readerLocation == that.readerLocation;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(readerLocation);
    }

    /**
     * Returns the reader location this exception refers to.
     *
     * @return The reader location.
     */
    public NfcReaderLocation getReaderLocation() {
        return readerLocation;
    }
}
