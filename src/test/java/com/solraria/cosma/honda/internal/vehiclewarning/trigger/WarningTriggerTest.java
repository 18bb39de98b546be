/*
 * Drives the vehicle warning triggers with hand-built car status frames and a virtual clock. setUp
 * sends new-thread and computation scheduling to one TestScheduler. It then builds a
 * VehicleStatusObserver over a controller whose status stream is a PublishProcessor that the test
 * feeds. receive turns index/value pairs into a parsed CarStatus, pushes it, and runs pending
 * scheduler work, so the triggers have reacted before any assertion runs. The tests cover the
 * reset-and-locking trigger and the timer trigger, including how a timer value is validated and
 * stored.
 */
package com.solraria.cosma.honda.internal.vehiclewarning.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solraria.cosma.core.SmartAccess;
import com.solraria.cosma.core.external.ReceivedData;
import com.solraria.cosma.honda.carstatus.CarStatus;
import com.solraria.cosma.honda.carstatus.vehiclewarning.model.VehicleWarningStatus;
import com.solraria.cosma.honda.internal.carstatus.CarStatusController;
import com.solraria.cosma.honda.internal.carstatus.CarStatusResponseParser_Factory;
import com.solraria.cosma.honda.internal.carstatus.aircondition.ACFunctionStatusParser_Factory;
import com.solraria.cosma.honda.internal.carstatus.driving.DrivingStatusParser_Factory;
import com.solraria.cosma.honda.internal.carstatus.dtc.parser.NaeDtcParser_Factory;
import com.solraria.cosma.honda.internal.carstatus.ev.parser.EVStatusParser_Factory;
import com.solraria.cosma.honda.internal.carstatus.other.parser.OtherStatusParser_Factory;
import com.solraria.cosma.honda.internal.carstatus.ptg.parser.PtgStatusParser_Factory;
import com.solraria.cosma.honda.internal.carstatus.security.parser.SecurityStatusParser_Factory;
import com.solraria.cosma.honda.internal.carstatus.vehicle.parser.VehicleStatusParser_Factory;
import com.solraria.cosma.honda.internal.carstatus.walkawaylocking.parser.WalkAwayLockingStatusParser_Factory;
import com.solraria.cosma.honda.internal.storage.ElsaRiaPreferences;
import com.solraria.cosma.honda.internal.vehiclewarning.VehicleStatusObserver;
import com.solraria.cosma.honda.internal.vehiclewarning.VehicleStatusObserver_Factory;
import com.solraria.cosma.honda.internal.vehiclewarning.VehicleWarningBuilder_Factory;
import com.solraria.cosma.honda.internal.vehiclewarning.light.EuropeLightWarningBuilder;
import com.solraria.cosma.honda.vehiclewarning.WarningTimerConfig;
import com.solraria.cosma.honda.vehiclewarning.WarningTimerResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.TestScheduler;
import io.reactivex.subscribers.TestSubscriber;

@RunWith(RobolectricTestRunner.class)
public class WarningTriggerTest {

    /**
     * Virtual clock shared by all Rx work redirected in setUp; time moves only when the test
     * triggers or advances it.
     */
    private final TestScheduler scheduler = new TestScheduler();
    /**
     * Stands in for frames from the car: whatever is emitted here is what the observer receives as
     * car status.
     */
    private final PublishProcessor<CarStatus> statuses = PublishProcessor.create();
    private VehicleStatusObserver observer;

    @Before
    public void setUp() {
        // The handlers must be installed before observer.start, so that work it schedules lands on
        // the test scheduler and not on real threads.
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> scheduler);
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        // Only carStatusReceived is overridden, so the observer's statuses come from the test
        // processor.
        CarStatusController carStatusController = new CarStatusController(SmartAccess.SDK, null) {
            @Override
            public Flowable<CarStatus> carStatusReceived() {
                return statuses;
            }
        };
        observer = VehicleStatusObserver_Factory.newInstance(carStatusController,
                VehicleWarningBuilder_Factory.newInstance(new EuropeLightWarningBuilder()));
        observer.start();
        // Runs the subscription work that start queued, so the observer is listening before the
        // first receive call.
        scheduler.triggerActions();
    }

    @After
    public void tearDown() {
        // Restores the default schedulers so later tests in the same JVM do not inherit the
        // virtual clock.
        RxJavaPlugins.reset();
    }

    /** A car status frame with the given index/value pairs set, parsed by the car status parser. */
    private void receive(int... indexValue) {
        // Unset bytes stay zero. An index of 84 or more, or an odd number of arguments, throws
        // ArrayIndexOutOfBoundsException. For example, receive(13, 1) sets only data[13] to 1.
        byte[] data = new byte[84];
        for (int i = 0; i < indexValue.length; i += 2) {
            data[indexValue[i]] = (byte) indexValue[i + 1];
        }
        // The real parser chain runs and blockingFirst waits for its result, so the status is
        // complete before it is emitted.
        statuses.onNext(CarStatusResponseParser_Factory.newInstance(
                VehicleStatusParser_Factory.newInstance(), SecurityStatusParser_Factory.newInstance(),
                EVStatusParser_Factory.newInstance(), DrivingStatusParser_Factory.newInstance(),
                ACFunctionStatusParser_Factory.newInstance(), NaeDtcParser_Factory.newInstance(),
                OtherStatusParser_Factory.newInstance(), WalkAwayLockingStatusParser_Factory.newInstance(),
                PtgStatusParser_Factory.newInstance())
                .parseResponse(ReceivedData.buildForPayload(data)).blockingFirst());
        // Flushes the work the emission queued on the test scheduler.
        scheduler.triggerActions();
    }

    @Test
    public void lockingWithSmallLightsOnRaisesTheHeadlampWarning() {
        // Subscribed before any frame is sent, so the emission for the first frame is captured
        // too.
        TestSubscriber<WarningTrigger.TriggerConfig> triggers =
                ResetAndLockingWarningTrigger_Factory.newInstance(observer).observeTrigger().test();

        receive(6, 1, 9, 1);                 // unlocked, small-light switch and relay on
        receive(6, 1, 9, 1, 31, 0x3E);       // every door and the trunk locked

        // The first frame gives a RESET trigger and the second, which adds the lock byte, gives
        // VEHICLE_LOCKED: two values in all.
        triggers.assertValueCount(2);
        assertEquals(WarningTrigger.TriggerType.RESET, triggers.values().get(0).getTriggerType());
        WarningTrigger.TriggerConfig locked = triggers.values().get(1);
        assertEquals(WarningTrigger.TriggerType.VEHICLE_LOCKED, locked.getTriggerType());
        // Warnings are built for the lock trigger while the small lights are still on, so the
        // headlamp warning is expected and the unlock warning is not.
        VehicleWarningStatus warning = observer.buildVehicleWarnings(locked);
        assertTrue(warning.isHeadlampActive());
        assertFalse(warning.isUnlockActive());
    }

    @Test
    public void warningTimerIsStoredAndFiresAfterADoorOpens() {
        Context context = RuntimeEnvironment.getApplication();
        // Timer storage is backed by a private SharedPreferences file named "test" under the
        // Robolectric application.
        TimerWarningTrigger trigger = TimerWarningTrigger_Factory.newInstance(observer,
                new ElsaRiaPreferences(context.getSharedPreferences("test", Context.MODE_PRIVATE)));

        assertEquals(WarningTimerResult.SUCCESSFUL, trigger.setTimer(new WarningTimerConfig(2, TimeUnit.MINUTES)).blockingGet());
        // 1100 minutes is rejected. The read that follows shows the rejection leaves the earlier
        // 2-minute value in place.
        assertEquals(WarningTimerResult.ERROR_VALUE_OUT_OF_RANGE, trigger.setTimer(new WarningTimerConfig(1100, TimeUnit.MINUTES)).blockingGet());
        WarningTimerConfig stored = trigger.getTimerValue().blockingGet();
        // The accepted 2 minutes is kept as 120 seconds.
        assertEquals(120, stored.getTimerValue());
        assertEquals(TimeUnit.SECONDS, stored.getTimeUnit());

        TestSubscriber<WarningTrigger.TriggerConfig> triggers = trigger.observeTrigger().test();
        // The trigger stream is subscribed before start, so the timer emission is captured.
        trigger.start();
        scheduler.triggerActions();
        receive(13, 1);                      // driver door opens
        // After 119 seconds of virtual time since the door opened nothing fires. One more second
        // reaches the stored 120 seconds, and the trigger fires exactly once.
        scheduler.advanceTimeBy(119, TimeUnit.SECONDS);
        triggers.assertNoValues();
        scheduler.advanceTimeBy(1, TimeUnit.SECONDS);

        triggers.assertValueCount(1);
        assertEquals(WarningTrigger.TriggerType.OPEN_DOOR_TIMER, triggers.values().get(0).getTriggerType());
        // The warning built for the timer trigger flags the open door.
        assertTrue(observer.buildVehicleWarnings(triggers.values().get(0)).isDoorOpenActive());
    }
}
