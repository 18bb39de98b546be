/*
 * Emits an OPEN_DOOR_TIMER trigger a stored number of seconds after a door or the trunk opens.
 * start() subscribes to car statuses, and scan turns each door status into previous and current
 * flags. checkForDoorStatus then starts the countdown on any opening, or restarts a running one on
 * any closing. When the countdown ends, the trigger goes into the PublishProcessor that
 * observeTrigger returns. started and timerDisposable are used from the caller's thread and two
 * worker threads, so the methods that read or change them synchronize on this.
 */
package com.solraria.cosma.honda.internal.vehiclewarning.trigger;

import com.solraria.cosma.honda.carstatus.CarStatus;
import com.solraria.cosma.honda.internal.storage.ElsaRiaPreferences;
import com.solraria.cosma.honda.internal.util.RxJavaUtil;
import com.solraria.cosma.honda.internal.vehiclewarning.VehicleStatusObserver;
import com.solraria.cosma.honda.internal.vehiclewarning.VehicleWarningBuilder;
import com.solraria.cosma.honda.vehiclewarning.WarningTimerConfig;
import com.solraria.cosma.honda.vehiclewarning.WarningTimerResult;
import com.solraria.kaas.logging.Plop;

import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

public class TimerWarningTrigger implements WarningTrigger {

    private static final int TIMER_MIN_VALUE_IN_SECONDS = 0;
    /**
     * Inclusive upper bound that setTimer checks after converting the value to seconds.
     */
    private static final int TIMER_MAX_VALUE_IN_SECONDS = 65535;
    private static final long TIMER_DEFAULT_VALUE = 120;

    /**
     * Seed for scan: all openings closed, so one that is already open in the first status counts
     * as an open transition.
     */
    private static final TimerWarningTriggerContainer INITIAL_VEHICLE_CLOSED = new TimerWarningTriggerContainer.Builder().build();

    private final VehicleStatusObserver vehicleStatusObserver;
    private final ElsaRiaPreferences preferences;
    private final CompositeDisposable disposable;
    private Disposable timerDisposable;
    /**
     * True between start() and stop(). Guarded by this.
     */
    private boolean started;
    private final io.reactivex.processors.PublishProcessor<TriggerConfig> triggerProcessor;
    private final Scheduler timerScheduler;
    private final Scheduler observeScheduler;

    TimerWarningTrigger(final VehicleStatusObserver vehicleStatusObserver, final ElsaRiaPreferences preferences) {
        this.vehicleStatusObserver = vehicleStatusObserver;
        this.preferences = preferences;
        this.disposable = new CompositeDisposable();
        this.triggerProcessor = io.reactivex.processors.PublishProcessor.create();
        this.timerScheduler = io.reactivex.schedulers.Schedulers.newThread();
        this.observeScheduler = io.reactivex.schedulers.Schedulers.newThread();
    }

    /**
     * An opening starts or restarts the timer; a closing restarts it only while one is counting. A
     * closing therefore never cancels the countdown, and a closing with no timer running does
     * nothing.
     */
    private void checkForDoorStatus(final TimerWarningTriggerContainer container) {
        if (container.isAnyDoorOpenTransition()) {
            Plop.d("[VehicleWarning] Any vehicle door was opened - start timer");
        } else if (isTimerAlreadyRunning() && container.isAnyDoorClosingTransition()) {
            Plop.d("[VehicleWarning] Any vehicle door was closed and last door status was open and timer is already running - restart timer");
        } else {
            Plop.d("[VehicleWarning] No Vehicle door transition was detected - don't do anything.");
            return;
        }
        startTimer();
    }

    private synchronized boolean isTimerAlreadyRunning() {
        return timerDisposable != null && !timerDisposable.isDisposed();
    }

    private void observeCarStatus() {
        // Statuses without door data are dropped before scan and leave the remembered flags
        // untouched; skip then drops the all-closed seed that scan emits first.
        disposable.add(vehicleStatusObserver.carStatusReceived()
                .filter((Predicate<CarStatus>) it -> it.getVehicleStatus().getDoorOpenStatus() != null)
                .map(carStatus -> carStatus.getVehicleStatus().getDoorOpenStatus())
                .scan(INITIAL_VEHICLE_CLOSED, (container, doorOpenStatus) -> new TimerWarningTriggerContainer.Builder()
                        .updateWithContainer(container, doorOpenStatus)
                        .build())
                .skip(1L)
                .subscribeOn(observeScheduler)
                .observeOn(observeScheduler)
                .subscribe((Consumer<TimerWarningTriggerContainer>) this::checkForDoorStatus, (Consumer<Throwable>) Plop::e));
    }

    private synchronized void startTimer() {
        // Disposing the old countdown first makes each call restart from the full value instead of
        // running two timers; the started check comes after it, so a call after stop() leaves no
        // timer behind.
        stopTimer();
        if (!started) {
            return;
        }
        // Options are computed once, from the vehicle state when the countdown begins, and reused
        // when it fires.
        final VehicleWarningBuilder.Options options = VehicleWarningBuilder.Options.byVehicleWarning(vehicleStatusObserver.buildVehicleWarnings(TriggerConfig.build(TriggerType.OPEN_DOOR_TIMER, VehicleWarningBuilder.Options.all())));
        // The value is read from preferences at each start, so a value saved by setTimer applies
        // from the next start, not to a countdown that is already running.
        timerDisposable = getTimerValue()
                .flatMap((Function<WarningTimerConfig, SingleSource<Long>>) config -> Single.timer(config.getTimerValue(), config.getTimeUnit()))
                .subscribeOn(timerScheduler)
                .observeOn(timerScheduler)
                .subscribe((Consumer<Long>) it -> {
                    Plop.d("[VehicleWarning] Vehicle Door is open and timer reached trigger received");
                    triggerProcessor.onNext(TriggerConfig.build(TriggerType.OPEN_DOOR_TIMER, options));
                }, (Consumer<Throwable>) Plop::e);
    }

    private synchronized void stopTimer() {
        RxJavaUtil.dispose(timerDisposable);
        timerDisposable = null;
    }

    public Single<WarningTimerConfig> getTimerValue() {
        return preferences.getLong(ElsaRiaPreferences.Key.VEHICLE_WARNING_TIMER_VALUE, TIMER_DEFAULT_VALUE)
                .map(it -> new WarningTimerConfig(it, TimeUnit.SECONDS));
    }

    @Override
    public Flowable<TriggerConfig> observeTrigger() {
        // A PublishProcessor delivers only to current subscribers, so triggers fired while no one
        // is subscribed are lost.
        return triggerProcessor;
    }

    public Single<WarningTimerResult> setTimer(final WarningTimerConfig timerConfig) {
        // Nothing is checked or saved until the Single is subscribed. Example: 2 minutes becomes
        // 120 seconds and is saved; 20 hours becomes 72000 seconds, exceeds 65535, and returns
        // ERROR_VALUE_OUT_OF_RANGE without writing anything.
        return Single.fromCallable(() -> timerConfig.getTimeUnit().toSeconds(timerConfig.getTimerValue()))
                .flatMap((Function<Long, SingleSource<? extends WarningTimerResult>>) seconds -> {
                    if (seconds < TIMER_MIN_VALUE_IN_SECONDS || seconds > TIMER_MAX_VALUE_IN_SECONDS) {
                        return Single.just(WarningTimerResult.ERROR_VALUE_OUT_OF_RANGE);
                    } else {
                        return preferences.saveLong(ElsaRiaPreferences.Key.VEHICLE_WARNING_TIMER_VALUE, seconds).map(it -> {
                            if (it) {
                                return WarningTimerResult.SUCCESSFUL;
                            } else {
                                return WarningTimerResult.ERROR;
                            }
                        });

                    }
                });
    }

    public synchronized void start() {
        // Stopping first keeps a repeated start() from adding a second car status subscription.
        stop();
        started = true;
        observeCarStatus();
    }

    public synchronized void stop() {
        started = false;
        // clear() disposes the subscriptions but, unlike dispose(), leaves the composite usable
        // for the next start().
        disposable.clear();
        stopTimer();
    }
}
