/*
 * Keeps value snapshots of virtual keys so that a key can later be checked for membership by its
 * id, serial number and online flag rather than by object identity. Each key is copied into a
 * snapshot when added, so later changes to the key object do not alter what is stored.
 */
package com.solraria.cosma.core.internal.authentication.desfire;

import com.solraria.kaas.core.VirtualKeyPrivate;

import java.util.LinkedList;
import java.util.List;

public final class VirtualKeyCache {
    /**
     * Duplicates are kept as separate entries; clear empties the list.
     */
    private final List<VirtualKeySnapshot> keys = new LinkedList<>();

    VirtualKeyCache() {
    }

    public final void clear() {
        this.keys.clear();
    }

    public final boolean contains(VirtualKeyPrivate virtualKeyPrivate) {
        final boolean contains;
        // A null key is never reported as contained.
        if (virtualKeyPrivate == null) {
            contains = false;
        } else {
            final VirtualKeySnapshot snapshot = VirtualKeySnapshot.of(virtualKeyPrivate);
            // Matching goes through VirtualKeySnapshot.equals, so id, serialNumber and flagOnline
            // must all be equal.
            contains = this.keys.contains(snapshot);
        }
        return contains;
    }

    final void add(VirtualKeyPrivate virtualKeyPrivate) {
        this.keys.add(VirtualKeySnapshot.of(virtualKeyPrivate));
    }

    final static class VirtualKeySnapshot {
        private final String id;
        private final long serialNumber;
        private final boolean flagOnline;

        private VirtualKeySnapshot(String id, long serialNumber, boolean flagOnline) {
            this.id = id;
            this.serialNumber = serialNumber;
            this.flagOnline = flagOnline;
        }

        static VirtualKeySnapshot of(VirtualKeyPrivate key) {
            return new VirtualKeySnapshot(key.getId(), key.getSerialNumber(), key.isFlagClientDevicePublicKeyOnline());
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            VirtualKeySnapshot that = (VirtualKeySnapshot) o;

            if (flagOnline != that.flagOnline) return false;
            if (serialNumber != that.serialNumber) return false;
            return id.equals(that.id);
        }

        @Override
        public final int hashCode() {
            int result = (flagOnline ? 1 : 0);
            // Folds the 64-bit serial into an int by xoring its two halves, so equal snapshots
            // always get equal hashes.
            result = 31 * result + (int) (serialNumber ^ (serialNumber >>> 32));
            result = 31 * result + id.hashCode();
            return result;
        }
    }
}
