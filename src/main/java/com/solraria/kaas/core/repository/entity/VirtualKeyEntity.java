/*
 * Mutable storage-side record of a virtual key, with Lombok accessors. Validity and interval dates
 * are java.util.Date, the module type is plain text, and the remaining key attributes are strings
 * and numbers.
 */
package com.solraria.kaas.core.repository.entity;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public final class VirtualKeyEntity {

	private String id;
	private long virtualKeyVersion;
	private Date validityEndDate;
	private Date validityStartDate;
	private Date intervalEndDate;
	private Date intervalStartDate;
	private boolean flagClientDevicePublicKeyOnline;
	private int clientDeviceNumberOfActionsAllowed;
	private long serialNumber;
	private String sharedDevicePublicKey;
	private String sharedDeviceModuleType;
	private String sharedDeviceId;
	private String signatureMiddleware;
	private long ecuMessageVersion;
	private String clientDeviceActionsAllowed;
	private String deviceFilterKey;
	/**
	 * Boxed so it can be absent; VirtualKeyEntityMapper writes -1 when the source slot id is null.
	 */
	private Integer slotId;
	private String serviceUUID;
	private String bluetoothName;
	private String keyAttribute;
}
