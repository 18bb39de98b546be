/*
 * Declares a final class with no fields or methods.
 */
package com.solraria.cosma.ble.gatt2;

public final class GattPlaceholder {
}
