/*
 * Drives each bridge method of RNIbmVerifyModule inside Robolectric against a local VerifyServer,
 * and checks both how the promise settled and what the server itself recorded. setUp starts a
 * fresh server, builds a React context whose event emitter appends to events, gives it a live
 * Activity and takes the module from RNIbmVerifyPackage; tearDown stops the server again. Promises
 * are Result objects, and await pumps the main looper until one settles. Most tests first enroll
 * an authenticator from a server-issued registration QR, then create transactions on the server
 * side and read or answer them through the module.
 */
package co.jalnoto.RNIbmVerify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidkeystore.AndroidKeyStoreStandIn;

import co.jalnoto.RNIbmVerify.Utils.MFAPoller;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.ibm.security.verifysdk.AuthenticatorContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import verifyserver.VerifyServer;

/** Each @ReactMethod through the module RNIbmVerifyPackage gives the host, against the verify-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RNIbmVerifyModuleTest {
    /**
     * A new server is started for every test in setUp and stopped in tearDown, so no authenticator
     * or transaction carries over between tests.
     */
    private VerifyServer server;
    private RNIbmVerifyModule module;
    /**
     * Every (name, data) pair the context emits toward JS, in emit order; the poller test searches
     * it for onPendingTransaction.
     */
    private final List<Object[]> events = new ArrayList<>();

    /** Records how a promise settled: resolved value, or the rejection message. */
    static final class Result implements Promise {
        /**
         * Set by resolve and by every reject overload, and polled by await; resolve(null) still
         * counts as settled, with value left null.
         */
        boolean settled;
        Object value;
        /**
         * Only the message is kept; the code and throwable are dropped, so tests compare rejection
         * messages. It stays null while the promise is resolved or unsettled.
         */
        String rejection;

        @Override public void resolve(Object v) { settled = true; value = v; }
        @Override public void reject(String message) { reject("", message, null); }
        @Override public void reject(String code, String message) { reject(code, message, null); }
        /**
         * The throwable's toString text becomes the message; String.valueOf gives "null" when the
         * throwable is null.
         */
        @Override public void reject(String code, Throwable t) { reject(code, String.valueOf(t), t); }
        @Override public void reject(String code, String message, Throwable t) { settled = true; rejection = message; }
    }

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreStandIn.install();
        server = VerifyServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // The lambda receives every event the module emits, so tests can assert on what reached JS
        // without a JS runtime.
        ReactApplicationContext context = new ReactApplicationContext(app, (name, data) -> events.add(new Object[] {name, data}));
        // A fully set up Robolectric Activity becomes the current activity, so module code that
        // asks the context for one finds it.
        context.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        // Takes index 0 of the package's module list, so RNIbmVerifyModule must stay first there
        // or this cast throws ClassCastException.
        module = (RNIbmVerifyModule) new RNIbmVerifyPackage().createNativeModules(context).get(0);
    }

    @After
    public void tearDown() {
        // Frees the server so the next test's setUp can start its own.
        server.stop();
    }

    /**
     * Polls up to 2000 times, each round idling the paused main looper (work posted there only
     * runs when idled) and sleeping 5 ms, so roughly 10 s before failing with "promise settled".
     * Returns the same Result so calls can chain, as in await(exists).value.
     */
    static Result await(Result result) throws InterruptedException {
        for (int i = 0; i < 2000 && !result.settled; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("promise settled", result.settled);
        return result;
    }

    /**
     * Registers user alice from a QR the server issued, fails the test on any rejection, and
     * returns the resolved value, which the tests use as the authenticator id on the server side.
     */
    private String enroll() throws InterruptedException {
        Result created = new Result();
        module.createAuthenticator(server.registrationQr("alice"), created);
        await(created);
        assertNull(created.rejection);
        return (String) created.value;
    }

    @Test
    public void createAuthenticatorEnrollsWithTheServerAndExistsAfterwards() throws Exception {
        String id = enroll();
        assertEquals(1, server.authenticator(id).methods.size());
        Result exists = new Result();
        module.authenticatorExists(exists);
        assertEquals(id, await(exists).value);
    }

    @Test
    public void createAuthenticatorRejectsMalformedDataAndACodeTheServerNeverIssued() throws Exception {
        // The regex swaps only the value of the code field for "forged", leaving the rest of the
        // QR intact, so the only thing wrong is a code the server never issued.
        String qr = server.registrationQr("alice").replaceAll("\"code\":\"[^\"]+\"", "\"code\":\"forged\"");
        Result created = new Result();
        module.createAuthenticator(qr, created);
        assertEquals("Error while creating QR code", await(created).rejection);
        Result malformed = new Result();
        // The second input is valid JSON holding nothing but a code; both cases reject with the
        // same message.
        module.createAuthenticator("{\"code\":\"c1\"}", malformed);
        assertEquals("Error while creating QR code", await(malformed).rejection);
    }

    @Test
    public void deleteAuthenticatorLeavesNone() throws Exception {
        // deleteAuthenticator resolves true, and afterwards authenticatorExists resolves false
        // instead of an id.
        enroll();
        Result deleted = new Result();
        module.deleteAuthenticator(deleted);
        assertEquals(true, await(deleted).value);
        Result exists = new Result();
        module.authenticatorExists(exists);
        assertEquals(false, await(exists).value);
    }

    @Test
    public void checkPendingTransactionFindsTheServersTransaction() throws Exception {
        String id = enroll();
        Result none = new Result();
        module.checkPendingTransaction(none);
        // With no transaction yet, the result map carries pendingTransaction false; once the
        // server creates one, transactionId matches the server's id.
        assertEquals(false, ((Map<?, ?>) await(none).value).get("pendingTransaction"));
        String tx = server.createTransaction(id, "Sign in?", Map.of());
        Result found = new Result();
        module.checkPendingTransaction(found);
        assertEquals(tx, ((Map<?, ?>) await(found).value).get("transactionId"));
    }

    @Test
    public void checkPushTypeTellsPrimaryLoginSwapAndSecondaryLogin() throws Exception {
        String id = enroll();
        String primary = server.createTransaction(id, "Sign in?", Map.of("authenticatorId", id));
        String swap = server.createTransaction(id, "Swap?", Map.of("transactionType", "requestPrimaryDeviceChange"));
        String secondary = server.createTransaction(id, "Sign in?", Map.of());
        // Expected codes: 0 when the transaction attributes carry this authenticatorId, 2 when
        // transactionType is requestPrimaryDeviceChange, 1 when neither is present. Each pair is
        // checked with its own Result.
        for (Object[] expected : new Object[][] {{primary, 0}, {swap, 2}, {secondary, 1}}) {
            Result type = new Result();
            module.checkPushType((String) expected[0], type);
            assertEquals(expected[1], await(type).value);
        }
    }

    @Test
    public void nextTransactionApprovesWithASignatureAndDenies() throws Exception {
        String id = enroll();
        String approved = server.createTransaction(id, "Sign in?", Map.of());
        String denied = server.createTransaction(id, "Sign in?", Map.of());
        Result approve = new Result();
        module.nextTransaction(approved, true, approve);
        // Approving resolves a map carrying the authenticatorId; denying is only awaited, and its
        // outcome is read from the server's transaction states afterwards.
        assertEquals(id, ((Map<?, ?>) await(approve).value).get("authenticatorId"));
        Result deny = new Result();
        module.nextTransaction(denied, false, deny);
        await(deny);
        assertEquals("VERIFIED", server.authenticator(id).transactions.get(approved).state);
        assertEquals("USER_DENIED", server.authenticator(id).transactions.get(denied).state);
    }

    @Test
    public void expiredAccessTokenIsRefreshedOnTheNextCall() throws Exception {
        String id = enroll();
        String tx = server.createTransaction(id, "Sign in?", Map.of());
        // The server stops accepting the tokens issued so far, so the next call can only find tx
        // if the module obtains a fresh access token first.
        server.expireAccessTokens();
        Result found = new Result();
        module.checkPendingTransaction(found);
        assertEquals(tx, ((Map<?, ?>) await(found).value).get("transactionId"));
    }

    @Test
    public void setPushTokenRefreshesAndDeletePushTokenClearsIt() throws Exception {
        enroll();
        Result set = new Result();
        module.setPushToken("push-1", set);
        assertEquals(true, await(set).value);
        // The SDK's shared preferences are opened by the name AuthenticatorContext reports (mode 0
        // is MODE_PRIVATE); pushToken is present after setPushToken and absent after
        // deletePushToken.
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(AuthenticatorContext.sharedInstance().getSharedPreferencesName(), 0);
        assertEquals("push-1", prefs.getString("pushToken", null));
        Result cleared = new Result();
        module.deletePushToken(cleared);
        await(cleared);
        assertNull(prefs.getString("pushToken", null));
    }

    @Test
    public void loginPollingStartsAndStopsThePollerService() throws Exception {
        // No enrollment is needed here. startLoginPolling and stopLoginPolling are not awaited, so
        // both must resolve before returning; the started intent must target MFAPoller and carry
        // the heading set just before.
        module.setForegroundServiceName("Example", "Heading", "Body");
        Result started = new Result();
        module.startLoginPolling(started);
        assertEquals(true, started.value);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MFAPoller.class.getName(), intent.getComponent().getClassName());
        assertEquals("Heading", intent.getStringExtra("LOGIN_FOREGROUND_SERVICE_HEADING"));
        Result stopped = new Result();
        module.stopLoginPolling(stopped);
        assertEquals(true, stopped.value);
        assertEquals(MFAPoller.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void pollerSendsEachPendingTransactionToJs() throws Exception {
        String tx = server.createTransaction(enroll(), "Sign in?", Map.of());
        Result started = new Result();
        module.startLoginPolling(started);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric records started services without running them, so the service is built from
        // the module's intent and onStartCommand is run by hand with flags 0 and startId 1.
        Robolectric.buildService(MFAPoller.class, intent).create().startCommand(0, 1);
        // Waits up to the same 2000 rounds of 5 ms for the poller's event; if none arrives,
        // findFirst().get() below throws NoSuchElementException.
        for (int i = 0; i < 2000 && events.stream().noneMatch(e -> e[0].equals("onPendingTransaction")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        Object[] event = events.stream().filter(e -> e[0].equals("onPendingTransaction")).findFirst().get();
        assertEquals(tx, ((Map<?, ?>) event[1]).get("transactionId"));
    }

    @Test
    public void sampleMethodAnswersWithTheHotpCode() {
        Object[][] answer = new Object[1][];
        // The callback is called before sampleMethod returns, and the one-slot array lets the
        // lambda hand its arguments out. Only the prefix is compared, since the HOTP code itself
        // varies.
        module.sampleMethod("s", 7, args -> answer[0] = args);
        assertTrue(String.valueOf(answer[0][0]).startsWith("Received numberArgument: 7 stringArgument: s IBM Verify HOTP: "));
    }
}
