/*
 * Events from the connector's authentication stream: one that carries a reader location to
 * authenticate at, and one that carries none.
 */
package com.solraria.cosma.nfc.internal.authentication;

import com.solraria.cosma.nfc.internal.NfcReaderLocation;

@SuppressWarnings("WeakerAccess")
public interface AuthenticationEvent {

    final class NoAuthentication implements AuthenticationEvent {

        @Override
        public final boolean getNfcServiceConnector() {
            return false;
        }

    }

    final class LocationAuthentication implements AuthenticationEvent {
        private final NfcReaderLocation location;

        public LocationAuthentication(NfcReaderLocation location) {
            this.location = location;
        }

        final NfcReaderLocation getLocation() {
            return this.location;
        }

        @Override
        public final boolean getNfcServiceConnector() {
            return true;
        }
    }

    /**
     * Among the classes shown, returns true only for LocationAuthentication; NfcAuthenticator
     * relies on that to cast the event and read its location.
     */
    public boolean getNfcServiceConnector();

}
