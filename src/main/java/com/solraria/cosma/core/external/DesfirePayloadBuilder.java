/*
 * Implementations must be Parcelable and deliver a byte payload for a context and slot id
 * asynchronously as an RxJava Single.
 */
package com.solraria.cosma.core.external;

import android.content.Context;
import android.os.Parcelable;

import androidx.annotation.Keep;

import io.reactivex.Single;

@Keep
public interface DesfirePayloadBuilder extends Parcelable {

    Single<byte[]> buildMessage(Context context, int slotId);
}
