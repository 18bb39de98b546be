package com.solraria.cosma.nfc.internal;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.solraria.cosma.nfc.NfcApplication;
import com.solraria.cosma.nfc.internal.apdu.ApduHandler;
import com.solraria.cosma.nfc.internal.apdu.DataResponseHandler;
import com.solraria.cosma.nfc.internal.apdu.SelectAppHandler;
import com.solraria.cosma.nfc.internal.apdu.WarningResponseHandler;
import com.solraria.cosma.nfc.internal.util.HexUtils;
import com.solraria.cosma.nfc.internal.util.KeyguardUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Host card emulation service. Each command APDU is answered through the connector the application
 * currently holds.
 */
@Keep
public class NfcService extends HostApduService {
    /**
     * The error byte combination meaning that the command is not allowed at the moment.
     */
    private static final byte[] FAIL_COMMAND_NOT_ALLOWED = new byte[]{(byte) 0x69, (byte) 0x00};
    /**
     * Readable names for the two deactivation codes that HostApduService defines. Any other code
     * falls back to its number.
     */
    private static final SparseArray<String> ERROR_REASONS = new SparseArray<>();
    private List<ApduHandler> actionList;

    static {
        ERROR_REASONS.put(DEACTIVATION_LINK_LOSS, "DEACTIVATION_LINK_LOSS");
        ERROR_REASONS.put(DEACTIVATION_DESELECTED, "DEACTIVATION_DESELECTED");
    }

    /**
     * Builds a list of handlers that can be used to decide what response should be sent.
     *
     * @return The list of possible response handlers.
     */
    @NonNull
    private List<ApduHandler> buildResponseActionList() {
        // Order matters, because the first handler whose matches() accepts the APDU handles it.
        List<ApduHandler> buildList = new ArrayList<>();

        buildList.add(new SelectAppHandler());
        buildList.add(new DataResponseHandler());
        buildList.add(new WarningResponseHandler());

        return buildList;
    }

    /**
     * Gets the service connector.
     *
     * @return The service connector of the application, if any.
     */
    @Nullable
    private NfcServiceConnector getServiceConnector() {
        return ((NfcApplication) getApplication()).getNfcServiceConnector();
    }

    /**
     * Used to debug the reason for deactivation.
     *
     * @param reason The reason for deactivation.
     */
    private void logDeactivationReason(int reason) {
        String errorReason = ERROR_REASONS.get(reason);

        if (errorReason == null) {
            errorReason = String.valueOf(reason);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The handler list is built once per service instance.
        actionList = buildResponseActionList();
    }

    @Override
    public void onDeactivated(int reason) {
        logDeactivationReason(reason);

        // The connector is null while the plugin is stopped, and the deactivation is then dropped.
        NfcServiceConnector connector = getServiceConnector();
        if (connector != null) {
            connector.onDeactivated();
        }
    }

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle bundle) {
        // This is the reply when no connector is set, messages are ignored, or no handler matches.
        byte[] response = FAIL_COMMAND_NOT_ALLOWED;

        NfcServiceConnector connector = getServiceConnector();

        if ((connector != null) && !shouldIgnoreNfcMessage(connector)) {
            // At most one handler runs per APDU, because of the break after the first match.
            for (ApduHandler action : actionList) {
                if (action.matches(commandApdu)) {
                    response = action.handle(connector, commandApdu);

                    break;
                }
            }
        }

        return response;
    }

    /**
     * Used to determine if the request should be ignored.
     *
     * @param connector The connector to get the configuration from.
     * @return {@code true} if the NFC messages should be ignored, otherwise {@code false}.
     */
    @VisibleForTesting
    boolean shouldIgnoreNfcMessage(@NonNull NfcServiceConnector connector) {
        boolean ignore = false;
        // Ignoring all messages takes precedence over the lock rule, so the keyguard is only
        // queried when that flag is off.
        if (connector.isIgnoreNfcMessages()) {
            ignore = true;
        } else if (connector.isIgnoreNfcMessageWhenLocked()) {
            ignore = KeyguardUtils.isKeyguardLocked2(getApplicationContext());
        }

        return ignore;
    }
}
