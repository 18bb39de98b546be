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

import g.a.a0;
import g.a.b0;
import g.a.b_2;
import g.a.h0.g_2;
import g.a.h0.i_2;
import g.a.h_2;
import g.a.l0.a_2;
import g.a.l0.c_2;
import g.a.x;
import g.a.y;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Client side of the service: binds to it and forwards its callbacks into one stream per callback
 * type.
 */
public final class CommunicationClientImpl implements com.solraria.cosma.communication.CommunicationController {

    private final Context context;
    private final CommunicationController.ServiceCallback callback;
    private final a_2<String> logSubject;
    private final c_2<WriteDataResponse> writeResponseSubject;
    private final a_2<ConnectionEvent> connectionSubject;
    private final c_2<DataContainer> dataSubject;
    private final c_2<Throwable> errorSubject;
    private final AtomicBoolean bindingInProgress;
    private CommunicationController.LocalBinder binder;
    private BoundServiceConnection serviceConnection;

    public CommunicationClientImpl(Context context) {
        this.context = context;
        bindingInProgress = new AtomicBoolean(false);
        callback = new CallbackForwarder();

        logSubject = a_2.p();
        writeResponseSubject = c_2.p();
        // Created with the same all-disconnected event that stopServiceInternal emits.
        connectionSubject = a_2.g(ConnectionEvent.buildForAllDisconnected());
        dataSubject = c_2.p();
        errorSubject = c_2.p();
    }

    private static StartResultContainer toStartResultContainer(List<PluginStartResult> startResults) {
        List<StartResult> result = new ArrayList<>(startResults.size());
        for (PluginStartResult r : startResults) {
            result.add(r.getStartResult());
        }
        return new StartResultContainer(result);
    }

    private static WriteDataResponse buildErrorResponse(WriteDataRequest request, Throwable error) {
        return WriteDataResponse.build(request.getRequestId(), WriteDataResponse.State.ERROR_UNKNOWN);
    }

    /**
     * Binds only when no binder is held yet. Otherwise the start result is passed through
     * unchanged.
     */
    private b0 startIfNotBound(StartResultContainer resultContainer) {
        if (binder == null) {
            return bindServiceCompletable().a(resultContainer);
        } else {
            return x.b(resultContainer);
        }
    }

    /**
     * Matches responses by request id. Responses to other requests are ignored.
     */
    private b0<WriteDataResponse> awaitWriteResponse(WriteDataRequest onWriteData, WriteDataRequest filterRequest) {
        return writeResponseSubject
                .a((i_2<WriteDataResponse>) response -> isSameRequest(filterRequest, response))
                .c(WriteDataResponse.build(onWriteData.getRequestId(), WriteDataResponse.State.ERROR_UNKNOWN));
    }

    /**
     * If the service is not running, this reports false without binding or touching any plugin.
     */
    private b0 startServiceAndConnect(Boolean isRunning) {
        if (!isRunning) {
            return x.b(false);
        }
        return bindIfNotRunning().a(x.a(this::connectPluginsInternal));
    }

    private synchronized b_2 bindServiceCompletable() {
        return b_2.a(this::bindService);
    }

    /**
     * Startup checks run on every plugin even when the service is already running. The service is
     * started only when it is not running, so a repeated call does not send a second start intent
     * with a new config.
     */
    private void startServiceInternal(CommunicationConfig config, y emitter) {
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
            b.h.e.b_2.a(this.context, intent);
        }

        emitter.onSuccess(toStartResultContainer(results));
    }

    private void writeDataInternal(WriteDataRequest request, y emitter) {
        if (emitter.isDisposed()) {
            return;
        }
        // Needs binder to be set, which writeData ensures by binding first. The response arrives
        // later through the callback, so only the request is emitted here.
        CommunicationController.writeData(binder.controller, request);
        emitter.onSuccess(request);
    }

    private void bindService(g.a.c_2 completableEmitter) {
        // Set before binding so that concurrent bindIfNotRunning calls do not bind a second time.
        // BoundServiceConnection clears it.
        bindingInProgress.set(true);
        Intent intent = CommunicationController.createDefaultIntent(context);
        serviceConnection = new BoundServiceConnection(completableEmitter);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void disconnectPluginsInternal(y emitter) {
        if (emitter.isDisposed()) {
            return;
        }

        CommunicationController.setPluginsNotConnectable(binder.controller);
        emitter.onSuccess(true);
    }

    private static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches on class name only.
            if (CommunicationController.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSameRequest(WriteDataRequest request, WriteDataResponse response) {
        return request.getRequestId() == response.getRequestId();
    }

    private b0 disconnectPlugins(Boolean isRunning) {
        if (!isRunning) {
            return x.b(false);
        }
        return bindIfNotRunning().a(x.a(this::disconnectPluginsInternal));
    }

    private synchronized b_2 bindIfNotRunning() {
        // Binds only when the service is running and not yet bound or binding; otherwise this is a NOP.
        if (!isServiceRunning(context) || binder != null || !bindingInProgress.compareAndSet(false, true)) {
            return b_2.a();
        }

        return bindServiceCompletable();
    }

    private void stopServiceInternal(y emitter) {
        // The callback is unregistered and the binder dropped before unbinding and stopping, so no
        // further callbacks reach this client. An all-disconnected event is then pushed locally.
        // Cleanup runs even when the emitter is already disposed.
        if (binder != null) {
            binder.controller.dispatcher.unregisterCallback(callback);
            binder = null;
        }
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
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

    private void connectPluginsInternal(y emitter) {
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
    public final h_2<ConnectionEvent> connectionStateChanged() {
        // Subscribing to the connection, data or log streams binds first if the service is
        // running. errors() never binds.
        return bindIfNotRunning().a(connectionSubject);
    }

    @Override
    public final h_2<DataContainer> dataReceived() {
        return bindIfNotRunning().a(dataSubject);
    }

    @Override
    public final h_2<Throwable> errors() {
        return errorSubject;
    }

    @Override
    public final h_2<String> logMessages() {
        return bindIfNotRunning().a(logSubject);
    }

    @Override
    public final x<Boolean> setConnectable() {
        return x.b(this::isServiceRunningNow)
                .a(this::startServiceAndConnect);
    }

    @Override
    public final x<Boolean> setNotConnectable() {
        return x.b(this::checkServiceRunning)
                .a(this::disconnectPlugins);
    }

    @Override
    public final x<StartResultContainer> startService(CommunicationConfig config) {
        return x.a((a0<StartResultContainer>) emitter -> startServiceInternal(config, emitter))
                .a(this::startIfNotBound);
    }

    @Override
    public final x<Boolean> stopService() {
        return x.a(this::stopServiceInternal);
    }

    @Override
    public final x<WriteDataResponse> writeData(WriteDataRequest request) {
        // Fails immediately when the service is not running instead of trying to bind.
        if (!isServiceRunning(context)) {
            return x.a(new IllegalStateException("No connection to background service."));
        }

        return bindIfNotRunning()
                .a(x.a((a0<WriteDataRequest>) emitter -> writeDataInternal(request, emitter)))
                .a((g_2<WriteDataRequest, b0<WriteDataResponse>>) writeRequestSent -> awaitWriteResponse(request, writeRequestSent))
                .g(error -> buildErrorResponse(request, error));
    }

    private final class BoundServiceConnection implements ServiceConnection {

        private CommunicationClientImpl owner;
        private g.a.c_2 connection;

        private BoundServiceConnection(g.a.c_2 connection) {
            this.owner = CommunicationClientImpl.this;
            this.connection = connection;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The callback is registered before notifyCurrentState, so the current state reaches
            // connectionSubject. Completion is signalled only once the binder is usable, and
            // bindingInProgress is cleared last.
            owner.binder = (CommunicationController.LocalBinder) service;
            CommunicationController.LocalBinder localBinder = owner.binder;
            localBinder.controller.dispatcher.registerCallback(owner.callback);
            localBinder.controller.connectionManager.notifyCurrentState();
            connection.onComplete();
            connection = null;
            owner.bindingInProgress.set(false);
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Dropping the binder lets the next bindIfNotRunning bind again.
            owner.binder = null;
            connection = null;
            owner.bindingInProgress.set(false);
        }
    }

    /**
     * Pushes each service callback into the matching stream of the owning client.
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
