package com.solraria.cosma.honda.vehiclewarning;

import androidx.annotation.Keep;

/**
 * Result of a warning timer request. An out-of-range value has its own code, separate from the
 * general ERROR.
 */
@Keep
public enum WarningTimerResult {
    SUCCESSFUL, // ทำงานสำเร็จ
    ERROR_VALUE_OUT_OF_RANGE, // value อยู่นอก range ที่กำหนด
    ERROR // เกิด error
}
