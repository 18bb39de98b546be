/*
 * Holds a constant feature switch, ENABLED, which parses to true.
 */
package com.solraria.cosma.communication;

public final class CommunicationDefaults {

    public static final boolean ENABLED = Boolean.parseBoolean("true");
}
