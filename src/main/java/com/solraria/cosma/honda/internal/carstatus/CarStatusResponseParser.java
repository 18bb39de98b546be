/*
 * Builds one CarStatus from a single received frame by handing the same raw byte array to nine
 * section parsers. Each parser's result goes into the matching CarStatus.Builder setter.
 * parseResponse wraps this work in Flowable.fromCallable, so parsing waits until a subscriber
 * arrives. Any exception from a parser or from build reaches that subscriber as an error instead
 * of being thrown to the caller. CarStatusController flatMaps each incoming frame through this
 * method.
 */
package com.solraria.cosma.honda.internal.carstatus;

import com.solraria.cosma.core.external.ReceivedData;
import com.solraria.cosma.honda.carstatus.CarStatus;
import com.solraria.cosma.honda.internal.carstatus.aircondition.ACFunctionStatusParser;
import com.solraria.cosma.honda.internal.carstatus.driving.DrivingStatusParser;
import com.solraria.cosma.honda.internal.carstatus.dtc.parser.NaeDtcParser;
import com.solraria.cosma.honda.internal.carstatus.ev.parser.EVStatusParser;
import com.solraria.cosma.honda.internal.carstatus.other.parser.OtherStatusParser;
import com.solraria.cosma.honda.internal.carstatus.ptg.parser.PtgStatusParser;
import com.solraria.cosma.honda.internal.carstatus.security.parser.SecurityStatusParser;
import com.solraria.cosma.honda.internal.carstatus.vehicle.parser.VehicleStatusParser;
import com.solraria.cosma.honda.internal.carstatus.walkawaylocking.parser.WalkAwayLockingStatusParser;
import com.solraria.cosma.honda.util.ByteUtils;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;

public class CarStatusResponseParser {

    private final VehicleStatusParser vehicleStatusParser;
    private final SecurityStatusParser securityStatusParser;
    private final EVStatusParser evStatusParser;
    private final DrivingStatusParser drivingStatusParser;
    private final ACFunctionStatusParser acFunctionStatusParser;
    private final NaeDtcParser naeDtcParser;
    private final OtherStatusParser otherStatusParser;
    private final WalkAwayLockingStatusParser walkAwayLockingStatusParser;
    private final PtgStatusParser ptgStatusParser;

    /**
     * Package-private, so code outside this package gets the parser through
     * CarStatusResponseParser_Factory. The factory passes its arguments in this parameter order.
     */
    CarStatusResponseParser(VehicleStatusParser vehicleStatusParser, SecurityStatusParser securityStatusParser, EVStatusParser evStatusParser,
                            DrivingStatusParser drivingStatusParser, ACFunctionStatusParser acFunctionStatusParser,
                            NaeDtcParser naeDtcParser, OtherStatusParser otherStatusParser,
                            WalkAwayLockingStatusParser walkAwayLockingStatusParser,
                            PtgStatusParser ptgStatusParser) {
        this.acFunctionStatusParser = acFunctionStatusParser;
        this.drivingStatusParser = drivingStatusParser;
        this.evStatusParser = evStatusParser;
        this.naeDtcParser = naeDtcParser;
        this.otherStatusParser = otherStatusParser;
        this.securityStatusParser = securityStatusParser;
        this.vehicleStatusParser = vehicleStatusParser;
        this.walkAwayLockingStatusParser = walkAwayLockingStatusParser;
        this.ptgStatusParser = ptgStatusParser;
    }

    public Flowable<CarStatus> parseResponse(ReceivedData response) {
        return Flowable.fromCallable( () -> {
            // The same array reference goes to all nine parsers. They run in the order of the
            // setter calls below, AC function first and PTG last.
            byte[] responseBytes = response.getData();
            // Logs the whole frame as hex before parsing, so the raw input is on record even when
            // a parser then throws.
            Plop.d("[CarStatus] Parsing Response of data: %s", ByteUtils.bytesToHexString(responseBytes));
            // If any parser or build throws, the remaining parsers are not run, no CarStatus is
            // emitted, and the Flowable signals that exception.
            CarStatus carStatus = new CarStatus.Builder()
                    .setAcFunctionStatus(acFunctionStatusParser.parseResponse(responseBytes))
                    .setDrivingStatus(drivingStatusParser.parseResponse(responseBytes))
                    .setEvStatus(evStatusParser.parseResponse(responseBytes))
                    .setVehicleStatus(vehicleStatusParser.parseResponse(responseBytes))
                    .setSecurityStatus(securityStatusParser.parseResponse(responseBytes))
                    .setNaeDtcStatus(naeDtcParser.parseResponse(responseBytes))
                    .setOtherStatus(otherStatusParser.parseResponse(responseBytes))
                    .setWalkAwayLockingStatus(walkAwayLockingStatusParser.parseResponse(responseBytes))
                    .setPtgStatus(ptgStatusParser.parseResponse(responseBytes))
                    .build();
            // Reached only when all nine parsers and build returned without throwing.
            Plop.d("[CarStatus]Parsed Response successfully");
            return carStatus;
        });
    }
    
}
