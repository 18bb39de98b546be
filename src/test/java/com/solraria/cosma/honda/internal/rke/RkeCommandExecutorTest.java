/*
 * Sends RKE and ansback commands through CommandExecutor to SmartAccess.SDK, whose private
 * sendCommand field is replaced by reflection with an RkeCommandUseCase over a proxy channel.
 * SessionHolder's session field gets a proxy component that answers null to every call. The
 * channel records each written frame and answers the write with writeResult; the car's answer is
 * pushed into received by send() after the command is subscribed. tearDown sets both fields back
 * to null so the shared SDK does not carry them into other tests.
 */
package com.solraria.cosma.honda.internal.rke;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.solraria.cosma.core.SmartAccess;
import com.solraria.cosma.core.di.SmartAccessComponent;
import com.solraria.cosma.core.executor.Clearable;
import com.solraria.cosma.core.internal.util.FrameUtils;
import com.solraria.cosma.core.rke.RkeCommandUseCase;
import com.solraria.cosma.core.session.factory.SessionHolder;
import com.solraria.cosma.honda.ansback.AnsbackController;
import com.solraria.cosma.honda.rke.RkeCommand;
import com.solraria.cosma.honda.rke.RkeResponse;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.UnencryptedData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import io.reactivex.Single;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

/** RKE commands through CommandExecutor and the SDK's RKE use case to a secured channel held here. */
public class RkeCommandExecutorTest {

    /**
     * A PublishProcessor only passes items to current subscribers, so the answer must be pushed
     * after the command subscribes or it is lost.
     */
    private final PublishProcessor<UnencryptedData> received = PublishProcessor.create();
    private byte[] written;
    /**
     * Fresh per test instance; failedWriteGivesAnErrorResponse changes it before sending.
     */
    private SecurityController.OperationResult writeResult = SecurityController.OperationResult.SUCCESSFUL;

    /**
     * A null target sets a static field, as SessionHolder.session needs.
     */
    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }

    @Before
    public void setUp() throws Exception {
        // Any call other than the write and tlsDataReceived answers null.
        SecurityController channel = proxy(SecurityController.class, (p, method, args) -> {
            if (method.getName().equals("tlsWriteData")) {
                written = (byte[]) args[0];
                // the car answers once the frame is written
                return Single.just(writeResult);
            }
            return method.getName().equals("tlsDataReceived") ? received : null;
        });
        set(SessionHolder.class, null, "session", proxy(SmartAccessComponent.class, (p, m, a) -> null));
        // The trampoline scheduler runs work on the calling thread, so responses arrive during
        // onNext.
        Clearable clearable = Schedulers::trampoline;
        set(SmartAccess.class, SmartAccess.SDK, "sendCommand",
                new RkeCommandUseCase(Runnable::run, clearable, null, channel, new FrameUtils()));
    }

    @After
    public void tearDown() throws Exception {
        set(SessionHolder.class, null, "session", null);
        set(SmartAccess.class, SmartAccess.SDK, "sendCommand", null);
    }

    /**
     * Each int becomes one byte of the answer frame.
     */
    private RkeResponse send(Single<RkeResponse> command, int... answer) {
        byte[] frame = new byte[answer.length];
        for (int i = 0; i < answer.length; i++) {
            frame[i] = (byte) answer[i];
        }
        // Subscribing first registers with received before the answer is pushed.
        io.reactivex.observers.TestObserver<RkeResponse> result = command.test();
        received.onNext(new UnencryptedData(frame));
        // Waits for one response up to RxJava's default await timeout; if none arrived, get(0)
        // throws.
        return result.awaitCount(1).values().get(0);
    }

    private CommandExecutor executor() {
        return CommandExecutor_Factory.newInstance(SmartAccess.SDK);
    }

    @Test
    public void commandBecomesItsFrameAndTheAnswerItsResponse() {
        RkeCommandExecutor rke = RkeCommandExecutor_Factory.newInstance(executor());

        assertEquals(RkeResponse.SUCCESSFUL, send(rke.sendRkeCommand(RkeCommand.UNLOCK), 26, 0x02, 0x00));
        // right index, 0x01, command value
        assertArrayEquals(new byte[]{0x01, 0x01, 0x02}, written);

        // These three answers differ only after the command byte: status 0x02 gives RIGHT_ISSUE,
        // 0x7F gives ERROR_UNKNOWN, and a missing status byte also gives ERROR_UNKNOWN.
        assertEquals(RkeResponse.RIGHT_ISSUE, send(rke.sendRkeCommand(RkeCommand.LOCK), 26, 0x01, 0x02));
        assertEquals(RkeResponse.ERROR_UNKNOWN, send(rke.sendRkeCommand(RkeCommand.LOCK), 26, 0x01, 0x7F));
        assertEquals(RkeResponse.ERROR_UNKNOWN, send(rke.sendRkeCommand(RkeCommand.LOCK), 26, 0x01));
    }

    @Test
    public void failedWriteGivesAnErrorResponse() {
        writeResult = SecurityController.OperationResult.TLS_SESSION_CLOSED;
        RkeResponse response = send(RkeCommandExecutor_Factory.newInstance(executor()).sendRkeCommand(RkeCommand.LOCK), 26, 0x01, 0x00);
        // The write result alone decides this, since the answer pushed afterwards carries status
        // 0.
        assertEquals(RkeResponse.ERROR_SENDING_REQUEST_FAILED, response);
    }

    @Test
    public void ansbackOptionsGoOutAsFlagsAndAmount() {
        AnsbackController.Options options = new AnsbackController.Options.Builder()
                .setHornEnabled(true).setHazardEnabled(true)
                .setAmount(3, AnsbackController.AmountUnit.TIMES).build();

        assertEquals(RkeResponse.SUCCESSFUL,
                send(AnsbackControllerImpl_Factory.newInstance(executor()).startAnsback(options), 26, 14, 0x00));
        // Right index 13 and 1 come first, then command 14, then one byte built from the horn and
        // hazard options and the amount 3; the answer 26, 14, 0x00 repeats the command 14 with
        // status 0.
        assertArrayEquals(new byte[]{13, 0x01, 14, 0x31, 3}, written);
    }
}
