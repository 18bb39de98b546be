package com.ibm.security.verifysdk;

import android.os.Parcelable;

/**
 * Result of parsing a scanned QR code: registration (cloud, on-premise, OTP) or login. Parcelable, so
 * UIQRScanView can hand it back in its result intent.
 */
public interface IQRScanResult extends Parcelable {
}
