/*
 * Tests RNCosmaHondaController, the first of the two modules CosmaReactPackage creates, by
 * recording how it answers each promise. setUp checks that the second module is
 * RNAnsbackController and runs initialize with market EU, which must resolve false. The tests then
 * check the reject codes for an unknown market, a session query while the SDK is not initialized,
 * and malformed command and timer arguments.
 */
package com.elsaria;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CosmaReactPackageTest {

    private final List<Object[]> events = new ArrayList<>();
    private RNCosmaHondaController honda;

    /** Records what a module answers, as "resolve:value" or "reject:code:message". */
    private static class RecordingPromise implements Promise {
        /**
         * Each answer overwrites the last; it stays null until the module answers. The
         * three-argument reject keeps code and message but drops the throwable.
         */
        String answer;

        public void resolve(Object value) { answer = "resolve:" + value; }
        public void reject(String message) { answer = "reject:" + message; }
        public void reject(String code, String message) { answer = "reject:" + code + ":" + message; }
        public void reject(String code, Throwable t) { answer = "reject:" + code + ":" + t; }
        public void reject(String code, String message, Throwable t) { answer = "reject:" + code + ":" + message; }
    }

    @Before
    public void setUp() {
        List<NativeModule> modules = new CosmaReactPackage().createNativeModules(new ReactApplicationContext(
                RuntimeEnvironment.getApplication(), (name, data) -> events.add(new Object[]{name, data})));
        // The package's list order matters: index 1 must be named RNAnsbackController and index 0
        // is cast to RNCosmaHondaController.
        assertEquals("RNAnsbackController", modules.get(1).getName());
        honda = (RNCosmaHondaController) modules.get(0);
        RecordingPromise initialized = new RecordingPromise();
        // The answer is read right after the call, so initialize must answer before it returns.
        honda.initialize("EU", "app", "Title", "Text", initialized);
        // SmartAccess cannot start in this tree (HookDetector's strings are lost).
        assertEquals("resolve:false", initialized.answer);
    }

    @Test
    public void initializeRejectsAnUnknownMarket() {
        RecordingPromise promise = new RecordingPromise();
        // "MARS" is not a known market; only the code prefix is compared because the message text
        // follows it.
        honda.initialize("MARS", "app", null, null, promise);
        assertEquals(true, promise.answer.startsWith("reject:SDK_TRANSLATION_LIB_INITIALIZE_FAILED:"));
    }

    @Test
    public void isSessionOpenedRejectsWhileTheSdkIsNotInitialized() {
        RecordingPromise promise = new RecordingPromise();
        // setUp's initialize resolved false, so the SDK is not initialized when the session is
        // queried.
        honda.isSessionOpened(promise);
        assertEquals(true, promise.answer.startsWith("reject:SDK_TRANSLATION_LIB_IS_SESSION_OPENED_FAILED:"));
    }

    @Test
    public void malformedArgumentsAreRejectedAsTheParsersSay() {
        RecordingPromise rke = new RecordingPromise();
        // The module's own prefix and the parser's message are joined with no space between them,
        // giving "failedInvalid type" for "honk".
        honda.sendRKECommand("honk", rke);
        assertEquals("reject:SDK_TRANSLATION_LIB_RKECOMMAND_FAILED:RKECommand is failedInvalid type", rke.answer);

        RecordingPromise timer = new RecordingPromise();
        // "FORTNIGHTS" is not an accepted unit, and the rejection message must name the rejected
        // text.
        honda.setWarningTimer("30", "FORTNIGHTS", timer);
        assertEquals(true, timer.answer.startsWith("reject:SDK_TRANSLATION_LIB_SET_WARNING_TIMER_FAILED:"));
        assertEquals(true, timer.answer.contains("FORTNIGHTS"));
    }
}
