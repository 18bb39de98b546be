package com.solraria.cosma.communication.internal.exception;

/**
 * The virtual key needed to authenticate with the vehicle is not present.
 */
public class VirtualKeyNotPresentException extends RuntimeException {
}
