/*
 * Client-side facade that starts, binds to and stops the background CommunicationController
 * service and exposes its callbacks as Rx streams. Service callbacks arrive through
 * CallbackForwarder and are pushed into processors: connection state and log messages replay their
 * latest value to new subscribers, while data, write responses and errors reach only current
 * subscribers. Most operations first check whether the service is running and bind lazily, sharing
 * one cached bind Completable among concurrent callers. The binder set in onServiceConnected is
 * then used to reach the controller. stopService unregisters, unbinds and stops the service, then
 * publishes an all-disconnected event.
 */
package com.solraria.cosma.communication.internal;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solraria.cosma.communication.config.CommunicationConfig;
import com.solraria.cosma.communication.connection.ConnectionEvent;
import com.solraria.cosma.communication.io.DataContainer;
import com.solraria.cosma.communication.io.WriteDataRequest;
import com.solraria.cosma.communication.io.WriteDataResponse;
import com.solraria.cosma.communication.plugin.Plugin;
import com.solraria.cosma.communication.plugin.PluginRegistry;
import com.solraria.cosma.communication.plugin.PluginStartResult;

import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.Completable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Flowable;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CommunicationClientImpl implements com.solraria.cosma.communication.CommunicationController {

    private final Context context;
    private final CommunicationController.ServiceCallback callback;
    private final BehaviorProcessor<String> logSubject;
    private final PublishProcessor<WriteDataResponse> writeResponseSubject;
    private final BehaviorProcessor<ConnectionEvent> connectionSubject;
    private final PublishProcessor<DataContainer> dataSubject;
    private final PublishProcessor<Throwable> errorSubject;
    /**
     * Set true when a bind starts and cleared when the connection reports connected or
     * disconnected, or on unbind in stopServiceInternal; sharedBind reads it to choose between
     * starting a new bind and reusing pendingBind.
     */
    private final AtomicBoolean bindingInProgress;
    private CommunicationController.LocalBinder binder;
    private BoundServiceConnection serviceConnection;
    /**
     * Cached Completable of the current bind; callers arriving while the bind runs get this same
     * instance, so bindService runs once per bind.
     */
    private Completable pendingBind;

    public CommunicationClientImpl(Context context) {
        this.context = context;
        bindingInProgress = new AtomicBoolean(false);
        callback = new CallbackForwarder();

        logSubject = BehaviorProcessor.create();
        writeResponseSubject = PublishProcessor.create();
        // Seeded with an all-disconnected event so a new subscriber sees a state before the
        // service has reported one.
        connectionSubject = BehaviorProcessor.createDefault(ConnectionEvent.buildForAllDisconnected());
        dataSubject = PublishProcessor.create();
        errorSubject = PublishProcessor.create();
    }

    /**
     * Keeps only each plugin's StartResult, in the order the list holds them.
     */
    private static StartResultContainer toStartResultContainer(List<PluginStartResult> startResults) {
        List<StartResult> result = new ArrayList<>(startResults.size());
        for (PluginStartResult r : startResults) {
            result.add(r.getStartResult());
        }
        return new StartResultContainer(result);
    }

    /**
     * Always answers ERROR_UNKNOWN with the request's id; the error itself is not inspected.
     */
    private static WriteDataResponse buildErrorResponse(WriteDataRequest request, Throwable error) {
        return WriteDataResponse.build(request.getRequestId(), WriteDataResponse.State.ERROR_UNKNOWN);
    }

    /**
     * After startService has started the service, binds if no binder is held yet and then emits
     * the same container; with a binder already present it emits at once.
     */
    private SingleSource startIfNotBound(StartResultContainer resultContainer) {
        if (binder == null) {
            return sharedBind().toSingleDefault(resultContainer);
        } else {
            return Single.just(resultContainer);
        }
    }

    /**
     * Waits for the first write response whose request id matches; if the processor completes
     * before one arrives, first() emits the fallback ERROR_UNKNOWN response. Responses published
     * before subscription are lost, so this must be subscribed before the write is sent;
     * Single.zip in writeData subscribes its sources in order, this one first.
     */
    private SingleSource<WriteDataResponse> awaitWriteResponse(WriteDataRequest onWriteData, WriteDataRequest filterRequest) {
        return writeResponseSubject
                .filter((Predicate<WriteDataResponse>) response -> isSameRequest(filterRequest, response))
                .first(WriteDataResponse.build(onWriteData.getRequestId(), WriteDataResponse.State.ERROR_UNKNOWN));
    }

    /**
     * When the service isn't running this yields false and does nothing else; otherwise it binds
     * if needed, then marks the plugins connectable through the controller and yields true.
     */
    private SingleSource startServiceAndConnect(Boolean isRunning) {
        if (!isRunning) {
            return Single.just(false);
        }
        return bindIfNotRunning().andThen(Single.create(this::connectPluginsInternal));
    }

    private synchronized Completable bindServiceCompletable() {
        return Completable.create(this::bindService);
    }

    /**
     * Runs every registered plugin's startup checks, starts the service in the foreground only if
     * it isn't already running, then emits the collected check results. These checks only gather
     * results here; onStartCommand runs performStartupChecks again before starting each plugin.
     */
    private void startServiceInternal(CommunicationConfig config, SingleEmitter emitter) {
        if (emitter.isDisposed()) {
            return;
        }
        Collection<Plugin> plugins = PluginRegistry.getInstance().getPlugins();
        List<PluginStartResult> results = new ArrayList<>(plugins.size());
        Context context = this.context;
        for (Plugin plugin : plugins) {
            PluginStartResult startResult = plugin.performStartupChecks(context);
            results.add(startResult);
        }

        if (!isServiceRunning(this.context)) {
            Intent intent = CommunicationController.createIntent(this.context, config);
            androidx.core.content.ContextCompat.startForegroundService(this.context, intent);
        }

        emitter.onSuccess(toStartResultContainer(results));
    }

    /**
     * Hands the request to the controller, which writes asynchronously, and emits the request at
     * once; the real outcome arrives later through onWriteResponse. Needs binder to be set.
     */
    private void writeDataInternal(WriteDataRequest request, SingleEmitter emitter) {
        if (emitter.isDisposed()) {
            return;
        }
        CommunicationController.writeData(binder.controller, request);
        emitter.onSuccess(request);
    }

    /**
     * The emitter is completed only from onServiceConnected, so the returned Completable stays
     * pending until the service actually connects.
     */
    private void bindService(io.reactivex.CompletableEmitter completableEmitter) {
        bindingInProgress.set(true);
        Intent intent = CommunicationController.createDefaultIntent(context);
        serviceConnection = new BoundServiceConnection(completableEmitter);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void disconnectPluginsInternal(SingleEmitter emitter) {
        if (emitter.isDisposed()) {
            return;
        }

        CommunicationController.setPluginsNotConnectable(binder.controller);
        emitter.onSuccess(true);
    }

    /**
     * Matches this service's class name against the running services; the argument to
     * getRunningServices is a maximum count, and Integer.MAX_VALUE sets no practical limit.
     */
    private static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (CommunicationController.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSameRequest(WriteDataRequest request, WriteDataResponse response) {
        return request.getRequestId() == response.getRequestId();
    }

    private SingleSource disconnectPlugins(Boolean isRunning) {
        if (!isRunning) {
            return Single.just(false);
        }
        return bindIfNotRunning().andThen(Single.create(this::disconnectPluginsInternal));
    }

    private synchronized Completable bindIfNotRunning() {
        // Binds only when the service is running and not yet bound; a bind already in progress is
        // shared, otherwise this is a NOP.
        if (!isServiceRunning(context) || binder != null) {
            return Completable.complete();
        }

        return sharedBind();
    }

    private synchronized Completable sharedBind() {
        // Only the caller that flips the flag from false to true creates a new bind; cache() runs
        // that bind once and replays its completion to every later subscriber of pendingBind.
        if (bindingInProgress.compareAndSet(false, true)) {
            pendingBind = bindServiceCompletable().cache();
        }
        return pendingBind;
    }

    /**
     * The callback is unregistered before the binder is dropped so the service stops calling into
     * this client, and clearing bindingInProgress lets the next operation start a fresh bind. The
     * all-disconnected event is published even when the emitter is already disposed; only the
     * success signal is skipped.
     */
    private void stopServiceInternal(SingleEmitter emitter) {
        if (binder != null) {
            binder.controller.dispatcher.unregisterCallback(callback);
            binder = null;
        }
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
            bindingInProgress.set(false);
        }
        Intent intent = CommunicationController.createIntent(context);
        context.stopService(intent);
        connectionSubject.onNext(ConnectionEvent.buildForAllDisconnected());

        if (emitter.isDisposed()) {
            return;
        }
        emitter.onSuccess(true);
    }

    private Boolean checkServiceRunning() {
        return isServiceRunning(context);
    }

    private void connectPluginsInternal(SingleEmitter emitter) {
        if (emitter.isDisposed()) {
            return;
        }

        CommunicationController.setPluginsConnectable(binder.controller);
        emitter.onSuccess(true);
    }

    private Boolean isServiceRunningNow() {
        return isServiceRunning(context);
    }

    @Override
    public final Flowable<ConnectionEvent> connectionStateChanged() {
        return bindIfNotRunning().andThen(connectionSubject);
    }

    @Override
    public final Flowable<DataContainer> dataReceived() {
        return bindIfNotRunning().andThen(dataSubject);
    }

    @Override
    public final Flowable<Throwable> errors() {
        return errorSubject;
    }

    @Override
    public final Flowable<String> logMessages() {
        return bindIfNotRunning().andThen(logSubject);
    }

    @Override
    public final Single<Boolean> setConnectable() {
        // fromCallable checks whether the service is running when the Single is subscribed, not
        // when this method is called.
        return Single.fromCallable(this::isServiceRunningNow)
                .flatMap(this::startServiceAndConnect);
    }

    @Override
    public final Single<Boolean> setNotConnectable() {
        return Single.fromCallable(this::checkServiceRunning)
                .flatMap(this::disconnectPlugins);
    }

    @Override
    public final Single<StartResultContainer> startService(CommunicationConfig config) {
        // Starts the service if needed, then binds if no binder is held, emitting the plugins'
        // startup results.
        return Single.create((SingleOnSubscribe<StartResultContainer>) emitter -> startServiceInternal(config, emitter))
                .flatMap(this::startIfNotBound);
    }

    @Override
    public final Single<Boolean> stopService() {
        return Single.create(this::stopServiceInternal);
    }

    @Override
    public final Single<WriteDataResponse> writeData(WriteDataRequest request) {
        // This check runs when writeData is called, not on subscription; a stopped service gives
        // an error Single right away and is not started.
        if (!isServiceRunning(context)) {
            return Single.error(new IllegalStateException("No connection to background service."));
        }

        // Any failure on the way, such as a failed bind or a missing binder, becomes an
        // ERROR_UNKNOWN response carrying the request's id instead of an error signal.
        return bindIfNotRunning()
                .andThen(Single.zip(awaitWriteResponse(request, request),
                        Single.create((SingleOnSubscribe<WriteDataRequest>) emitter -> writeDataInternal(request, emitter)),
                        (response, writeRequestSent) -> response))
                .onErrorReturn(error -> buildErrorResponse(request, error));
    }

    private final class BoundServiceConnection implements ServiceConnection {

        private CommunicationClientImpl owner;
        private io.reactivex.CompletableEmitter connection;

        private BoundServiceConnection(io.reactivex.CompletableEmitter connection) {
            this.owner = CommunicationClientImpl.this;
            this.connection = connection;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works because onBind returns the service's own LocalBinder in the same
            // process. The forwarder is registered before notifyCurrentState is called, so a state
            // report sent through the dispatcher can already reach this client.
            owner.binder = (CommunicationController.LocalBinder) service;
            CommunicationController.LocalBinder localBinder = owner.binder;
            localBinder.controller.dispatcher.registerCallback(owner.callback);
            localBinder.controller.connectionManager.notifyCurrentState();
            // Completes the shared bind, releasing everyone waiting on pendingBind; the emitter is
            // then dropped so it can't be completed twice.
            connection.onComplete();
            connection = null;
            owner.bindingInProgress.set(false);
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // With the binder cleared, the next operation that checks for a running service will
            // bind again; a bind still pending is not completed here.
            owner.binder = null;
            connection = null;
            owner.bindingInProgress.set(false);
        }
    }

    /**
     * Pushes each service callback into the matching processor; for data these calls come from the
     * io scheduler threads the service uses.
     */
    private final class CallbackForwarder implements CommunicationController.ServiceCallback {

        private CommunicationClientImpl owner;

        private CallbackForwarder() {
            this.owner = CommunicationClientImpl.this;
        }

        @Override
        public final void onConnectionEvent(ConnectionEvent event) {
            owner.connectionSubject.onNext(event);
        }

        @Override
        public final void onDataReceived(DataContainer container) {
            owner.dataSubject.onNext(container);
        }

        @Override
        public final void onWriteResponse(WriteDataResponse response) {
            owner.writeResponseSubject.onNext(response);
        }

        @Override
        public final void onLogMessage(String message) {
            owner.logSubject.onNext(message);
        }

        @Override
        public final void onError(Throwable error) {
            owner.errorSubject.onNext(error);
        }

    }
}
