/*
 * Builds the 16-byte payload for a DESFire NFC message by reading the stored buzzer configuration,
 * then writing version, buzzer volume id, screen orientation and the VK serial number into fixed
 * slots. The buzzer controller comes from the Injector component on the first buildMessage call,
 * so that component must exist by then. Nothing is written to a parcel, so an instance restored
 * from one starts without a controller and fetches it again lazily.
 */
package com.solraria.cosma.honda.internal.nfc;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.cosma.core.external.DesfirePayloadBuilder;
import com.solraria.cosma.honda.internal.dagger.Injector;
import com.solraria.cosma.honda.util.ByteUtils;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Single;

public class NfcMessageBuilder implements DesfirePayloadBuilder {

    @SuppressWarnings("squid:S00115")
    private static final byte VERSION = 1;

    /**
     * Bytes 3 to 11 stay zero; the four serial bytes start at 12 and end the array at 12 + 4 = 16.
     */
    private static final int SIZE_MESSAGE = 16;
    private static final int INDEX_VK_SERIAL = 12;

    private NfcBuzzerValueController nfcBuzzerValueController;

    public NfcMessageBuilder() {
    }

    protected NfcMessageBuilder(Parcel in) {
    }

    private byte getOrientation(Context context) {
        // The int orientation constant is narrowed to its low byte, which keeps small
        // Configuration values such as portrait or landscape unchanged.
        return (byte) context.getResources().getConfiguration().orientation;
    }

    @Override
    public Single<byte[]> buildMessage(Context context, int vkSerialNumber) {
        if(nfcBuzzerValueController == null){
            // initialize lazily on first use
            nfcBuzzerValueController = Injector.getComponent().nfcBuzzerValueController();
        }
        // get current configuration for the buzzer and create the payload for the authentication result
        return nfcBuzzerValueController.getBuzzerConfig()
                .map(buzzerConfig -> {
                    byte[] content = new byte[SIZE_MESSAGE];

                    // index 0     --> version
                    // index 1     --> buzzer volume
                    // index 2     --> screen orientation
                    // index 12-15 --> VK serial number

                    content[0] = VERSION;
                    content[1] = buzzerConfig.getVolumeId();
                    content[2] = getOrientation(context);

                    ByteUtils.copyIntegerIntoByteArray(content, vkSerialNumber, INDEX_VK_SERIAL);
                    Plop.d("Payload included in C4 message: %s", ByteUtils.bytesToHexString(content));
                    return content;
                });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Parcelable.Creator<NfcMessageBuilder> CREATOR = new Parcelable.Creator<NfcMessageBuilder>() {
        @Override
        public NfcMessageBuilder createFromParcel(Parcel in) {
            return new NfcMessageBuilder(in);
        }

        @Override
        public NfcMessageBuilder[] newArray(int size) {
            return new NfcMessageBuilder[size];
        }
    };
}
