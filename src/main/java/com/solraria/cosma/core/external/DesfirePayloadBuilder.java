package com.solraria.cosma.core.external;

import android.content.Context;
import android.os.Parcelable;

import androidx.annotation.Keep;

import g.a.x;

/**
 * Extends Parcelable, so implementations can travel inside a Parcel or Bundle.
 */
@Keep
public interface DesfirePayloadBuilder extends Parcelable {

    x<byte[]> buildMessage(Context context, int slotId);
}
