/*
 * Builds an ACFunctionStatus from one raw status response by handing each group of bytes to a
 * dedicated parser and collecting every result in a single builder. The base fields come from
 * indexes 35 to 44. Those bytes are read by the interior-temperature, operation and
 * outside-temperature parsers, plus three single-byte enums at 36 to 38. The optional fields of a
 * longer response are added afterwards on the same builder, and only then is build() called.
 */
package com.solraria.cosma.honda.internal.carstatus.aircondition;

import com.solraria.cosma.honda.carstatus.aircondition.model.ACFunctionStatus;
import com.solraria.cosma.honda.carstatus.aircondition.model.DefrosterSetting;
import com.solraria.cosma.honda.carstatus.aircondition.model.RemoteOperationStatus;
import com.solraria.cosma.honda.carstatus.aircondition.model.RemoteRuntime;
import com.solraria.cosma.honda.carstatus.aircondition.model.RemoteRuntimeExtension;
import com.solraria.kaas.logging.Plop;

public class ACFunctionStatusParser {

    // Cosma Version 1.0 and 1.5
    private static final int POSITION_REMOTE_OPERATION_STATUS = 36;
    private static final int POSITION_REMOTE_RUNTIME = 37;
    private static final int POSITION_REMOTE_RUNTIME_EXTENSION = 38;



    /**
     * Package-private; ACFunctionStatusParser_Factory in this package creates instances.
     */
    ACFunctionStatusParser() {
    }


    /**
     * Bytes 79 to 81 exist only in the longer Cosma 1.5 response. A response of 81 bytes or fewer
     * is treated as Cosma 1.0, and the defroster and ResSetting5 fields stay unset.
     */
    private void appendCosma15Status(ACFunctionStatus.Builder builder, byte[] data) {
        // Reading index 81 needs a length of at least 82, so this check keeps the three reads
        // below inside the array.
        if (data.length <= 81) {  // Cosma 1.0
            Plop.d("[CarStatus] Cosma 1.5 AcFunctionStatus not available.");
            return;
        }
        builder.setAutoDefrosterSetting(DefrosterSetting.fromByte(data[79]))
                .setManualDefrosterSetting(DefrosterSetting.fromByte(data[80]))
                .setResSetting5(ResSetting5Parser.parseResponse(data[81]));
    }

    /**
     * The array must hold at least 45 bytes because OperationParser reads index 44; shorter input
     * throws ArrayIndexOutOfBoundsException.
     */
    public ACFunctionStatus parseResponse(byte[] data) {
        ACFunctionStatus.Builder builder = new ACFunctionStatus.Builder()
                .setInteriorTemperature(InteriorTemperatureParser.parseResponse(data))
                .setRemoteOperationStatus(RemoteOperationStatus.fromByte(data[POSITION_REMOTE_OPERATION_STATUS]))
                .setRemoteRuntime(RemoteRuntime.fromByte(data[POSITION_REMOTE_RUNTIME]))
                .setRemoteRuntimeExtension(RemoteRuntimeExtension.fromByte(data[POSITION_REMOTE_RUNTIME_EXTENSION]))
                .setCurrentOperation(OperationParser.parseResponse(data))
                .setOutsideTemperature(OutsideTemperatureParser.parseResponse(data));
        // Runs last so the optional fields land on the builder that already carries the base
        // fields; on a short response it leaves them unset.
        appendCosma15Status(builder, data);
        return builder.build();
    }
}
