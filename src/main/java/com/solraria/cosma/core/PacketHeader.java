/*
 * Holds seven header values fixed at construction and read back through getters, plus static
 * helpers that use no instance state: null and emptiness tests, and conversion of an int into 1, 2
 * or 4 big-endian bytes.
 */
package com.solraria.cosma.core;

import java.util.List;

public final class PacketHeader {

    private final int offset;
    private final int count;

    private final byte type;
    private final byte flags;
    private final int version;
    private final long timestamp;
    private final int size;


    /**
     * Stores every argument as given, with no range or consistency checks, so callers must supply
     * sensible offset, count and size values.
     */
    public PacketHeader(int offset, int count, byte type, byte flags, int version, long timestamp, int size) {
        this.offset = offset;
        this.count = count;
        this.type = type;
        this.flags = flags;
        this.version = version;
        this.timestamp = timestamp;
        this.size = size;
    }

    public final byte getFlags() {
        return flags;
    }

    public final byte getType() {
        return type;
    }

    public final int getOffset() {
        return offset;
    }

    public final int getVersion() {
        return version;
    }


    public final int getSize() {
        return size;
    }

    public final int getCount() {
        return count;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public static boolean isNotNull(Object instance) {
        return instance != null;
    }

    public static boolean isNull(Object instance) {
        return instance == null;
    }

    public static boolean isNullOrEmptyString(String instance) {
        // The short-circuit || keeps length() from being called on null, so both null and an empty
        // string give true.
        return isNull(instance) || instance.length() == 0;
    }

    public static <T> boolean isNullOrEmptyList(List<T> instance) {
        return isNull(instance) || instance.size() == 0;
    }

    /**
     * Emits the low sizeof bytes of value, most significant first, and drops higher bits:
     * toBytes(0x12345678, 2) gives {0x56, 0x78}, and toBytes(300, 1) gives {44} since 300 - 256 =
     * 44.
     */
    public static byte[] toBytes(int value, int sizeof) {
        switch (sizeof) {
            case 1:
                return new byte[]{(byte) value};
            case 2:
                return new byte[]{(byte) (value >> 8), (byte) (value)};
            case 4:
                return new byte[]{(byte) (value >>> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) (value)};

            default:
                throw new IllegalArgumentException("Format type can only be 1, 2 or 4");
        }
    }
}
