/*
 * A Parcelable with no state, plus a static helper that switches TLS communication to a given
 * slot. The parcel methods write and read nothing, so a round trip yields a new empty instance.
 */
package com.solraria.cosma.core.internal.authentication;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.TlsState;

public class TlsSlotParcelable implements Parcelable {

	public static final Creator<TlsSlotParcelable> CREATOR = new Creator<TlsSlotParcelable>() {
		@Override
		public TlsSlotParcelable createFromParcel(Parcel source) {
			return new TlsSlotParcelable(source);
		}

		@Override
		public TlsSlotParcelable[] newArray(int size) {
			return new TlsSlotParcelable[size];
		}
	};

	public TlsSlotParcelable() {
	}

	protected TlsSlotParcelable(Parcel in) {
	}

	static void updateTlsSlot(SecurityController securityController,
	                          EcuTlsAuthenticator.TlsCommunicationWrapper communicationWrapper,
	                          AuthenticationSnapshot snapshot,
	                          int slotToBeUsed) {
		TlsState tlsState = snapshot.getTlsState();
		// Switches only when the snapshot's TLS status is open and the slot is non-negative; slot
		// -1 or a closed status leaves communication untouched. The key passed on carries only the
		// slot id, and getTlsState must not return null.
		if (tlsState.getStatus().isOpen() && slotToBeUsed >= 0) {
			final VirtualKeyPrivate vkp = new VirtualKeyPrivate();
			vkp.setSlotId(slotToBeUsed);
			securityController.updateTlsCommunication(communicationWrapper, vkp);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
