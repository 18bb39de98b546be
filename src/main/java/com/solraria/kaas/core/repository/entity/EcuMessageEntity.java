/*
 * Mutable holder for one stored message's id, shared device id, serial number and encoded text,
 * with Lombok generating all accessors.
 */
package com.solraria.kaas.core.repository.entity;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public final class EcuMessageEntity {
	private long id;
	private String sharedDeviceId;
	private long serialNumber;
	private String encodedMessage;
}
