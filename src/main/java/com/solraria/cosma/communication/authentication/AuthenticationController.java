/*
 * Contract for an authenticator that runs TLS or DESFire over a CommunicationChannel and reports
 * an AuthenticationState; being Parcelable lets CommunicationConfig write it into a Parcel.
 */
package com.solraria.cosma.communication.authentication;

import android.content.Context;
import android.os.Parcelable;

import androidx.annotation.Keep;

import io.reactivex.Single;

@Keep
public interface AuthenticationController extends Parcelable {

    @Keep
    enum AuthType {
        TLS, DESFIRE
    }

    @Keep
    enum AuthenticationState {
        SUCCESSFUL, ERROR_VK_NOT_PRESENT, ERROR_UNKNOWN;

        public final boolean isSuccessful() {
            // Only SUCCESSFUL counts; both error states return false.
            return equals(SUCCESSFUL);
        }
    }

    void closeSession();

    Single<AuthenticationState> authenticate(
            final Context context,
            final AuthType authType,
            final CommunicationChannel communicationChannel
    );
}
