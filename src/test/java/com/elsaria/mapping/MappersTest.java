/*
 * Plain JUnit tests, without Robolectric, for the static parsers that turn JS strings into SDK
 * values and the mappers that turn SDK objects into bridge values. Parsers signal bad text with
 * InvalidObjectException; mappers nest maps and lists and convert numbers and dates into forms JS
 * can take.
 */
package com.elsaria.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solraria.cosma.ble.BleStartResult;
import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.core.external.VirtualKey;
import com.solraria.cosma.honda.carstatus.CarStatus;
import com.solraria.cosma.honda.carstatus.security.model.LockingStatus;
import com.solraria.cosma.honda.carstatus.security.model.SecurityStatus;
import com.solraria.cosma.honda.carstatus.vehicle.model.PowerStatus;
import com.solraria.cosma.honda.carstatus.vehicle.model.VehicleStatus;
import com.solraria.cosma.honda.rke.RkeCommand;
import com.solraria.cosma.nfc.NfcStartResult;
import com.solraria.kaas.logging.Plop;

import java.io.InvalidObjectException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

public class MappersTest {

    @Test
    public void rkeCommandsMatchIgnoringCaseAndOthersAreRejected() throws Exception {
        // Case is ignored and the underscore in the enum name is not part of the accepted text:
        // "lidopen" gives LID_OPEN and "guidanceDisplay" gives GUIDANCE_DISPLAY.
        assertEquals(RkeCommand.UNLOCK, RkeCommandParser.parseRkeCommand("UNLOCK"));
        assertEquals(RkeCommand.LID_OPEN, RkeCommandParser.parseRkeCommand("lidopen"));
        assertEquals(RkeCommand.GUIDANCE_DISPLAY, RkeCommandParser.parseRkeCommand("guidanceDisplay"));
        try {
            RkeCommandParser.parseRkeCommand("honk");
            fail();
        } catch (InvalidObjectException expected) {
        }
    }

    @Test
    public void loggerLevelsTakeWarningNotWarn() throws Exception {
        // The accepted text is not the enum name: "Warning" gives WARN while "warn" is refused.
        assertEquals(Plop.Priority.WARN, LoggerLevelParser.parseLoggerLevel("Warning"));
        assertEquals(Plop.Priority.NONE, LoggerLevelParser.parseLoggerLevel("none"));
        try {
            LoggerLevelParser.parseLoggerLevel("warn");
            fail();
        } catch (InvalidObjectException expected) {
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void carStatusNestsSectionsAndANullWindowStatusGivesAnEmptyMap() {
        // Only the driver door and ignition are set, and windowStatus is set to null.
        CarStatus carStatus = new CarStatus.Builder()
                .setSecurityStatus(new SecurityStatus.Builder()
                        .setLockingStatus(new LockingStatus.Builder().setDriverDoor(false).build()).build())
                .setVehicleStatus(new VehicleStatus.Builder()
                        .setPowerStatus(new PowerStatus.Builder().setIgnitionOn(true).build())
                        .setWindowStatus(null).build())
                .build();

        Map<String, Object> json = (Map<String, Object>) CarStatusMapper.convertCarStatus(carStatus);
        Map<String, Object> locking = (Map<String, Object>) ((Map<String, Object>) json.get("securityStatus")).get("lockingStatus");
        Map<String, Object> vehicle = (Map<String, Object>) json.get("vehicleStatus");
        assertEquals(false, locking.get("isDriverDoorLocked"));
        // isTrunkLocked comes out true although the test never set it.
        assertEquals(true, locking.get("isTrunkLocked"));
        assertEquals(true, ((Map<String, Object>) vehicle.get("powerStatus")).get("isIgnitionOn"));
        // A null windowStatus maps to an empty map, not to null.
        assertTrue(((Map<String, Object>) vehicle.get("windowStatus")).isEmpty());
    }

    @Test
    public void startResultsGetFixedNamesInOrderAndUnknownOnesTheirText() {
        // A result the mapper has no name for; its toString text is what should come out.
        CommunicationController.StartResult other = new CommunicationController.StartResult() {
            @Override
            public boolean isSuccessful() {
                return false;
            }

            @Override
            public String toString() {
                return "other";
            }
        };
        Object names = StartResultMapper.convertStartResults(new CommunicationController.StartResultContainer(Arrays.asList(
                CommunicationController.DefaultStartResult.SUCCESSFUL,
                BleStartResult.ERROR_MULTIPLE_ADVERTISEMENTS_NOT_SUPPORTED,
                NfcStartResult.ERROR_NFC_DISABLED,
                other)));
        // Names follow input order; known results get fixed camelCase names that are not spelled
        // from their constant names (ERROR_MULTIPLE_ADVERTISEMENTS_NOT_SUPPORTED gives
        // errorMultipleAdvertisingNotSupported), and the unknown one falls back to its toString.
        assertEquals(Arrays.asList("successful", "errorMultipleAdvertisingNotSupported", "errorNfcDisabled", "other"), names);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void virtualKeysSendLongsAsDoublesAndDatesAsIsoText() {
        VirtualKey key = new VirtualKey();
        key.setId("k1");
        key.setSerialNumber(7L);
        key.setVirtualKeyVersion(3L);
        key.setValidityStartDate(new DateTime(2024, 1, 2, 3, 4, DateTimeZone.UTC));
        key.setValidityEndDate(new DateTime(2025, 1, 2, 3, 4, DateTimeZone.UTC));

        Map<String, Object> json = (Map<String, Object>) ((List<Object>) VirtualKeyMapper.convertVirtualKeys(Arrays.asList(key))).get(0);
        assertEquals("k1", json.get("id"));
        // Longs come out as Doubles, so 7L reads back as 7.0.
        assertEquals(7.0, json.get("serialNumber"));
        assertEquals(3.0, json.get("virtualKeyVersion"));
        // UTC dates become ISO text with milliseconds and a Z suffix.
        assertEquals("2024-01-02T03:04:00.000Z", json.get("validityStartDate"));
        assertEquals("2025-01-02T03:04:00.000Z", json.get("validityEndDate"));
    }
}
