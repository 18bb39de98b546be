/*
 * Builds CarStatusResponseParser from its generated factories, one sub-parser per status section,
 * and feeds it synthetic frames. frame() gives a zero-filled array of the given length with the
 * listed bytes set, and parse() wraps it in ReceivedData and takes the first CarStatus emitted.
 * The tests cover a full 84-byte frame, 75- and 81-byte frames whose trailing fields keep
 * defaults, sentinel byte values, and a 40-byte frame that ends in an error.
 */
package com.solraria.cosma.honda.internal.carstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solraria.cosma.core.external.ReceivedData;
import com.solraria.cosma.honda.carstatus.CarStatus;
import com.solraria.cosma.honda.carstatus.aircondition.model.DisplayStatus;
import com.solraria.cosma.honda.carstatus.aircondition.model.TemperatureUnit;
import com.solraria.cosma.honda.carstatus.ev.model.BatteryCommunicationStatus;
import com.solraria.cosma.honda.carstatus.ev.model.ChargeMode;
import com.solraria.cosma.honda.carstatus.ev.model.EVStatus;
import com.solraria.cosma.honda.carstatus.ev.model.HomeAwayInfo;
import com.solraria.cosma.honda.carstatus.ev.model.MileageUnit;
import com.solraria.cosma.honda.carstatus.other.model.RemainingTimeStatus;
import com.solraria.cosma.honda.carstatus.ptg.model.PtgOperationStatus;
import com.solraria.cosma.honda.carstatus.vehicle.model.PowerModeStatus;
import com.solraria.cosma.honda.carstatus.vehicle.model.VehicleStatus;
import com.solraria.cosma.honda.internal.carstatus.aircondition.ACFunctionStatusParser_Factory;
import com.solraria.cosma.honda.internal.carstatus.driving.DrivingStatusParser_Factory;
import com.solraria.cosma.honda.internal.carstatus.dtc.parser.NaeDtcParser_Factory;
import com.solraria.cosma.honda.internal.carstatus.ev.parser.EVStatusParser_Factory;
import com.solraria.cosma.honda.internal.carstatus.other.parser.OtherStatusParser_Factory;
import com.solraria.cosma.honda.internal.carstatus.ptg.parser.PtgStatusParser_Factory;
import com.solraria.cosma.honda.internal.carstatus.security.parser.SecurityStatusParser_Factory;
import com.solraria.cosma.honda.internal.carstatus.vehicle.parser.VehicleStatusParser_Factory;
import com.solraria.cosma.honda.internal.carstatus.walkawaylocking.parser.WalkAwayLockingStatusParser_Factory;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

public class CarStatusResponseParserTest {

    /**
     * Generated _Factory.newInstance calls build the parser without an injection graph; the
     * argument order follows the parser's constructor.
     */
    private final CarStatusResponseParser parser = CarStatusResponseParser_Factory.newInstance(
            VehicleStatusParser_Factory.newInstance(), SecurityStatusParser_Factory.newInstance(),
            EVStatusParser_Factory.newInstance(), DrivingStatusParser_Factory.newInstance(),
            ACFunctionStatusParser_Factory.newInstance(), NaeDtcParser_Factory.newInstance(),
            OtherStatusParser_Factory.newInstance(), WalkAwayLockingStatusParser_Factory.newInstance(),
            PtgStatusParser_Factory.newInstance());

    /** A Cosma 1.5 frame (84 bytes) with the given index/value pairs set. */
    private static byte[] frame(int length, int... indexValue) {
        // Unlisted bytes stay zero.
        byte[] data = new byte[length];
        // Arguments are read in index/value pairs; a later pair for the same index overwrites an
        // earlier one, and an odd count or an index at or beyond length throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < indexValue.length; i += 2) {
            // Values above 127, such as 253, are narrowed to negative bytes with the same bit
            // pattern (253 becomes -3).
            data[indexValue[i]] = (byte) indexValue[i + 1];
        }
        return data;
    }

    private CarStatus parse(byte[] data) {
        // blockingFirst rethrows an error from the stream instead of returning a status.
        return parser.parseResponse(ReceivedData.buildForPayload(data)).blockingFirst();
    }

    @Test
    public void fullFrameFillsEverySection() {
        // Every section reads at least one byte in this frame, so all getters used below return
        // non-null objects.
        CarStatus status = parse(frame(84,
                2, 0x03, 3, 1, 5, 1, 13, 1, 17, 1, 18, 1,
                22, 0x40, 23, 0x70, 24, 0x31, 25, 0x00,          // longitude 3,240,000 * 0.004" = 3.6°
                26, 0x40, 27, 0x70, 28, 0x31, 29, 0x20,          // latitude, sign bit 29 set
                31, 0x22, 32, 1,
                35, 50, 41, 0, 42, 0x3C, 43, 45, 44, 1,
                45, 0x01, 46, 0x2C, 47, 1, 50, 7, 51, 253,
                53, 1, 54, 2, 56, 45, 57, 7, 58, 254, 59, 80, 63, 80, 64, 0, 67, 123, 68, 2,
                72, 0x1F, 73, 0x14, 74, 0x03, 75, 0x2C,
                76, 9, 77, 1, 78, 0x05, 81, 0x0A, 82, 200, 83, 5));

        VehicleStatus vehicle = status.getVehicleStatus();
        assertTrue(vehicle.getPowerStatus().isAccOn() && vehicle.getPowerStatus().isIgnitionOn());
        assertTrue(vehicle.getPowerStatus().isStopOn());
        assertFalse(vehicle.getPowerStatus().isDrivable());
        assertTrue(vehicle.getLightStatus().isHazardSwitchOn());
        assertTrue(vehicle.getDoorOpenStatus().isDriverDoorOpen() && vehicle.getDoorOpenStatus().isTrunkOpen());
        assertFalse(vehicle.getDoorOpenStatus().isAssistantDoorOpen());
        assertTrue(vehicle.getWindowStatus().isDriverWindowOpen());
        // Longitude bytes read least significant first give 0x40 + 0x70·256 + 0x31·65536 =
        // 3,240,000.
        assertEquals(3.6, vehicle.getVehicleLocation().getLocation().getLongitudeInDegree(), 1e-9);
        // Latitude repeats the longitude's lower three bytes, so only the 0x20 in byte 29 turns
        // 3.6 into -3.6.
        assertEquals(-3.6, vehicle.getVehicleLocation().getLocation().getLatitudeInDegree(), 1e-9);
        assertEquals(PowerModeStatus.IG_RUN, vehicle.getPowerModeStatus());
        assertTrue(vehicle.isEngineStarterOn() && vehicle.isSunroofClosed() && vehicle.isTwoDoorType());
        assertFalse(vehicle.isSunroofApplicable());

        assertTrue(status.getSecurityStatus().getLockingStatus().isDriverDoorLocked());
        assertTrue(status.getSecurityStatus().getLockingStatus().isTrunkLocked());
        assertFalse(status.getSecurityStatus().getLockingStatus().isAssistantDoorLocked());
        assertTrue(status.getSecurityStatus().isPanicModeOn());

        assertEquals(Integer.valueOf(20), status.getAcFunctionStatus().getInteriorTemperature().getTemperature());
        assertEquals(Integer.valueOf(20), status.getAcFunctionStatus().getOutsideTemperature().getTemperature());
        // A delta of 0 works because 22.5 and 15.5 are exact in binary floating point.
        assertEquals(22.5f, status.getAcFunctionStatus().getCurrentOperation().getTemperature(), 0f);
        assertEquals(TemperatureUnit.CELSIUS, status.getAcFunctionStatus().getCurrentOperation().getTemperatureUnit());
        assertEquals(15.5f, status.getAcFunctionStatus().getResSetting5().getResSetting5Temperature(), 0f);

        assertEquals(Integer.valueOf(300), status.getDrivingStatus().getRemainingMileage().getRemainingRange());
        assertEquals(MileageUnit.MILES, status.getDrivingStatus().getRemainingMileage().getRemainingRangeUnit());
        assertTrue(status.getDrivingStatus().getEvRange().isExceedsMaximum());
        assertEquals(Integer.valueOf(200), status.getDrivingStatus().getBatteryWarmUpRemainingTime());

        EVStatus ev = status.getEvStatus();
        assertTrue(ev.isPluggedIn());
        assertFalse(ev.isLidOpen());
        assertEquals(ChargeMode.MODE_200V, ev.getChargeMode());
        assertEquals(90, ev.getRemainingChargeDuration());
        assertTrue(ev.getCruisingRangeWithACOff().isNoIndication());
        assertEquals(Integer.valueOf(80), ev.getBatteryStatus().getRemainingBatteryInPercent());
        // The max limits come wrapped; get() gives the value, or null for away.
        assertEquals(Integer.valueOf(80), ev.getMaxLimitHome().get());
        assertNull(ev.getMaxLimitAway().get());
        // BigDecimal.equals also compares scale, so the parsed value must carry exactly one
        // decimal place.
        assertEquals(new BigDecimal("12.3"), ev.getConsumptionAsExternalSupply());
        assertEquals(HomeAwayInfo.AWAY, ev.getHomeAwayInfo());
        assertEquals(Integer.valueOf(5), ev.getPowerSupplyAvailableTimeNotAsPowerSupply());
        assertEquals(TimeUnit.HOURS, ev.getPowerSupplyAvailableTimeNotAsPowerSupplyTimeUnit());

        assertEquals(RemainingTimeStatus.NOT_STARTING, status.getOtherStatus().getPreAcRemainingTime().getRemainingTimeStatus());
        assertTrue(status.getNaeDtcStatus().isDtcNaeCpu() && status.getNaeDtcStatus().isDtcNaePCanBus());
        assertFalse(status.getNaeDtcStatus().isDtcNaeNfcIc());
        assertTrue(status.getWalkAwayLockingStatus().isWalPlusPolling());
        assertEquals(PtgOperationStatus.OTHER, status.getPtgStatus().getOperationStatus());
        assertTrue(status.getPtgStatus().isOkForOpenOperation());
    }

    @Test
    public void cosma10FrameLeavesTheTrailingFieldsAtTheirDefaults() {
        // A 75-byte all-zero frame parses without error and leaves the listed fields at UNDEFINED
        // or null.
        CarStatus status = parse(frame(75));

        assertEquals(PowerModeStatus.UNDEFINED, status.getVehicleStatus().getPowerModeStatus());
        assertNull(status.getAcFunctionStatus().getAutoDefrosterSetting());
        assertNull(status.getDrivingStatus().getBatteryWarmUpRemainingTime());
        assertNull(status.getEvStatus().getPowerSupplyAvailableTimeNotAsPowerSupplyTimeUnit());
        assertNull(status.getPtgStatus().getOperationStatus());
        // An 81-byte frame still leaves the auto defroster setting null.
        assertNull(parse(frame(81)).getAcFunctionStatus().getAutoDefrosterSetting());
    }

    @Test
    public void sentinelBytesTakeTheirBranches() {
        // 255 (0xFF) values are the sentinels; other pairs fix the bytes that the sentinel
        // branches are read against.
        CarStatus status = parse(frame(84, 35, 0xFF, 42, 0xFF, 43, 45, 44, 0, 57, 7, 58, 255, 59, 255, 72, 10));

        assertTrue(status.getAcFunctionStatus().getInteriorTemperature().isSensorError());
        assertEquals(DisplayStatus.UNDEFINED, status.getAcFunctionStatus().getOutsideTemperature().getDisplayStatus());
        assertNull(status.getAcFunctionStatus().getOutsideTemperature().getTemperature());
        // whole-step byte 45 is Fahrenheit: 45 + 26
        assertEquals(71f, status.getAcFunctionStatus().getCurrentOperation().getTemperature(), 0f);
        assertEquals(TemperatureUnit.FAHRENHEIT, status.getAcFunctionStatus().getCurrentOperation().getTemperatureUnit());
        assertTrue(status.getEvStatus().getCruisingRangeWithACOff().isIndefinite());
        assertEquals(BatteryCommunicationStatus.RECEIVING, status.getEvStatus().getBatteryStatus().getBatteryCommunicationStatus());
        assertEquals(Integer.valueOf(10), status.getOtherStatus().getPreAcRemainingTime().getTimeLeft());
    }

    @Test
    public void shortFrameEndsInAnError() {
        // The parser reads past the end of the 40-byte frame, and the exception reaches the
        // subscriber as an error instead of being thrown to the caller.
        parser.parseResponse(ReceivedData.buildForPayload(frame(40))).test()
                .assertError(ArrayIndexOutOfBoundsException.class);
    }
}
