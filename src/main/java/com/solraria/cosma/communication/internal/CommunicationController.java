/*
 * Android service that hosts the plugins, starts them once per service instance, routes their
 * received data and write results to registered callbacks through EventDispatcher, and offers
 * static helpers the client reaches through LocalBinder. onCreate builds the dispatcher, binder
 * and connection manager. onStartCommand reads the config from the intent, injects storage and the
 * plugin registry, goes foreground and starts each plugin whose startup checks don't report ERROR.
 * A write picks the highest-priority plugin that can write and reports the outcome, success or
 * failure, as a write response; onDestroy stops the plugins, closes the authentication session and
 * releases subscriptions.
 */
package com.solraria.cosma.communication.internal;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.core.util.Pair;

import com.solraria.cosma.communication.config.CommunicationConfig;
import com.solraria.cosma.communication.connection.ConnectionEvent;
import com.solraria.cosma.communication.internal.connection.ConnectionManager;
import com.solraria.cosma.communication.internal.di.ServiceHolder;
import com.solraria.cosma.communication.internal.event.EventDispatcher;
import com.solraria.cosma.communication.internal.store.ConfigStore;
import com.solraria.cosma.communication.io.DataContainer;
import com.solraria.cosma.communication.io.WriteDataRequest;
import com.solraria.cosma.communication.io.WriteDataResponse;
import com.solraria.cosma.communication.notification.NotificationController;
import com.solraria.cosma.communication.plugin.Plugin;
import com.solraria.cosma.communication.plugin.PluginConfig;
import com.solraria.cosma.communication.plugin.PluginRegistry;
import com.solraria.cosma.communication.plugin.PluginStartResult;
import com.solraria.kaas.logging.Plop;

import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Flowable;

import java.util.Collection;
import java.util.NoSuchElementException;

public class CommunicationController extends Service {

    /**
     * Extra key built from the class's canonical name, shared by createIntent and onStartCommand.
     */
    private static final String CONFIG_EXTRA = CommunicationController.class.getCanonicalName() + "/CONFIGURATION";
    /**
     * Package-private so the generated members injector can set it; null until onStartCommand
     * injects it.
     */
    PluginRegistry pluginRegistry;
    ConfigStore storage;
    EventDispatcher dispatcher;
    private LocalBinder binder;
    private CommunicationConfig config;
    ConnectionManager connectionManager;
    private io.reactivex.disposables.CompositeDisposable subscriptions;
    /**
     * Stops the plugin start loop from running again when onStartCommand is called more than once.
     */
    private boolean pluginsStarted;

    public static Intent createIntent(Context context) {
        return new Intent(context, CommunicationController.class);
    }

    public static Intent createIntent(Context context, CommunicationConfig config) {
        Intent intent = new Intent(context, CommunicationController.class);
        intent.putExtra(CONFIG_EXTRA, config);
        return intent;
    }

    public static Intent createDefaultIntent(Context context) {
        return new Intent(context, CommunicationController.class);
    }

    private static Pair<Plugin, WriteDataResponse> createPair(Plugin plugin, WriteDataResponse response) {
        return new Pair<>(plugin, response);
    }

    /**
     * Tags each response with the plugin that produced it.
     */
    private static SingleSource<Pair<Plugin, WriteDataResponse>> writeToPlugin(WriteDataRequest request, Plugin plugin) {
        return plugin.getCommunicationInterface().writeData(request)
                .map(response -> createPair(plugin, response));
    }

    /**
     * Passes the response to the dispatcher for its registered callbacks.
     */
    private void handleWriteSuccess(Pair<Plugin, WriteDataResponse> pair) {
        WriteDataResponse response = pair.second;
        Plugin plugin = pair.first;
        dispatcher.dispatch(callback -> notifyWriteResponse(response, callback));
    }

    private static void onConnectionEvent(ConnectionEvent event) {
        // No action on connection state changes.
    }

    // Sends the request through the first plugin, by communication priority, that can write data.
    static void writeData(CommunicationController controller, WriteDataRequest request) {
        // If no plugin can write, firstOrError fails with NoSuchElementException, which
        // handleWriteError turns into ERROR_NO_DEVICE_CONNECTED. Both the write and the result
        // handling run on the io scheduler.
        Flowable.fromIterable(controller.pluginRegistry.getPluginsOrderedByHighestCommunicationPriority())
                .filter((Predicate<Plugin>) CommunicationController::canWritePlugin)
                .firstOrError()
                .flatMap((Function<Plugin, SingleSource<Pair<Plugin, WriteDataResponse>>>) plugin -> writeToPlugin(request, plugin))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe((Consumer<Pair<Plugin, WriteDataResponse>>) controller::handleWriteSuccess,
                        (Consumer<Throwable>) error -> controller.handleWriteError(request, error));
    }

    private void dispatchData(DataContainer container) {
        dispatcher.dispatch(serviceCallback -> notifyData(container, serviceCallback));
    }

    private static void notifyData(DataContainer container, ServiceCallback callback) {
        callback.onDataReceived(container);
    }

    /**
     * Any other error, for example one from the plugin's own write, gives ERROR_UNKNOWN; in both
     * cases a response with the request's id is dispatched so the client's waiting Single can
     * finish.
     */
    private void handleWriteError(WriteDataRequest request, Throwable error) {
        Plop.e(error, "[Write Data] An unexpected error occurred while trying to send data to the vehicle.");
        WriteDataResponse.State responseState = WriteDataResponse.State.ERROR_UNKNOWN;
        if (error instanceof NoSuchElementException) {
            responseState = WriteDataResponse.State.ERROR_NO_DEVICE_CONNECTED;
        }
        WriteDataResponse response = WriteDataResponse.build(request.getRequestId(), responseState);
        dispatcher.dispatch(callback -> notifyWriteResponse(response, callback));
    }

    private static void notifyWriteResponse(WriteDataResponse response, ServiceCallback callback) {
        callback.onWriteResponse(response);
    }

    private void setPluginNotConnectable(Plugin plugin) {
        String message = String.format("Setting plugin %s to not connectable", plugin.getName());
        dispatcher.dispatch(callback -> notifyLogMessage(message, callback));
        plugin.setNotConnectable(getApplicationContext());
    }

    private static void logPluginError(Plugin plugin, Throwable e) {
        Plop.e(e, "An unknown error occurred while trying to retrieve data from the plugin %s.", plugin.getName());
    }

    private static void notifyLogMessage(String message, ServiceCallback callback) {
        callback.onLogMessage(message);
    }

    /**
     * A null registry means nothing has been injected yet, for example when onDestroy runs without
     * any onStartCommand, and the call does nothing. An exception from one plugin is logged and
     * the loop moves on to the next.
     */
    private void forEachPlugin(Consumer<Plugin> pluginActionFunction) {
        if (pluginRegistry == null) {
            return;
        }
        Collection<Plugin> plugins = pluginRegistry.getPlugins();
        for (Plugin plugin : plugins) {
            try {
                pluginActionFunction.accept(plugin);
            } catch (Exception e) {
                Plop.e(e, "An unexpected error occurred while executing a operaiton for Plugin %s", plugin.getName());
            }
        }
    }

    private static void logSubscriptionError(Throwable e) {
        Plop.e(e, "An unexpected error occurred while subscribing for global disconnect event.");
    }

    /**
     * Runs synchronously on the caller's thread; setPluginsNotConnectable works the same way.
     */
    static void setPluginsConnectable(CommunicationController controller) {
        controller.forEachPlugin(plugin -> controller.setPluginConnectable(plugin));
    }

    static void setPluginsNotConnectable(CommunicationController controller) {
        controller.forEachPlugin(plugin -> controller.setPluginNotConnectable(plugin));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the binder created in onCreate; clients cast it to LocalBinder to get the
        // service instance.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        subscriptions = new io.reactivex.disposables.CompositeDisposable();
        dispatcher = new EventDispatcher();
        binder = new LocalBinder();
        connectionManager = new ConnectionManager(dispatcher);
        // onConnectionEvent ignores every event and errors are only logged; the subscription sits
        // in subscriptions so onDestroy clears it.
        Disposable connectionStateChangeSubscription = connectionManager
                .connectionEvents()
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .subscribe(CommunicationController::onConnectionEvent,
                        CommunicationController::logSubscriptionError);
        subscriptions.add(connectionStateChangeSubscription);
    }

    @Override
    public void onDestroy() {
        // Plugins are stopped first, then the session is closed, the connection manager stopped
        // and subscriptions, callbacks and the DI holder released. config is null when no start
        // command ever arrived.
        forEachPlugin(this::stopPlugin);
        if (config != null) {
            config.getAuthenticationController().closeSession();
        }
        connectionManager.stop();
        subscriptions.clear();
        dispatcher.clear();
        ServiceHolder.release();
        stopForeground(true);
        super.onDestroy();
    }

    private void setPluginConnectable(Plugin plugin) {
        String message = String.format("Setting plugin %s to connectable", plugin.getName());
        dispatcher.dispatch(callback -> notifyLogMessage(message, callback));
        plugin.setConnectable(getApplicationContext());
    }

    private void stopPlugin(Plugin plugin) {
        String message = String.format("Stop plugin %s", plugin.getName());
        dispatcher.dispatch(callback -> notifyLogMessage(message, callback));
        plugin.stop(getApplicationContext());
    }

    private static boolean canWritePlugin(Plugin plugin) {
        boolean pluginCanWriteData = plugin.getCommunicationInterface().canWriteData();
        return pluginCanWriteData;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_REDELIVER_INTENT makes the system redeliver the last intent after the process is
        // killed, so the config extra is available on restart. The config is read and injected on
        // every start command, even after the plugins have started.
        final CommunicationConfig config = intent.getParcelableExtra(CONFIG_EXTRA);
        this.config = config;
        ServiceHolder.init(getApplicationContext(), this.config);
        ServiceHolder.get().inject(this);
        NotificationController notificationController = config.getNotificationController();
        Notification serviceNotification = notificationController.buildServiceRunningNotification(getApplicationContext());
        // A service started with startForegroundService must call startForeground soon after, so
        // this happens before the plugins start.
        startForeground(notificationController.getServiceRunningNotificationId(), serviceNotification);
        // Initialize our event bus.
        storage.setEventDispatcher(dispatcher);

        // Plugins are started only once per service instance.
        if (pluginsStarted) {
            return START_REDELIVER_INTENT;
        }
        // Set before the loop, so a plugin that fails to start is not retried by a later start
        // command.
        pluginsStarted = true;
        Collection<Plugin> plugins = pluginRegistry.getPlugins();
        // One PluginConfig is built and shared by all plugins.
        PluginConfig finalPluginConfig = PluginConfig.fromCommunicationConfig(getApplicationContext(), storage, this.config);
        for (Plugin plugin : plugins) {
            PluginStartResult startResult = plugin.performStartupChecks(getApplicationContext());
            // Any result level other than ERROR still starts the plugin and adds it to the
            // connection manager.
            if (!startResult.getResultLevel().equals(PluginStartResult.Level.ERROR)) {
                String message = String.format("Starting plugin %s", plugin.getName());
                dispatcher.dispatch(callback -> notifyLogMessage(message, callback));
                plugin.start(getApplicationContext(), finalPluginConfig);
                connectionManager.addPlugin(plugin);

                // Each started plugin's received data goes to the dispatcher on io threads; the
                // subscription is kept so onDestroy can clear it.
                Disposable subscription = plugin.getCommunicationInterface()
                        .dataReceived()
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(container -> dispatchData(container),
                                e -> logPluginError(plugin, e));
                subscriptions.add(subscription);
            } else {
                Plop.e("Plugin %s not started due to error %s", plugin.getName(), startResult.getResultLevel());
            }
        }

        return START_REDELIVER_INTENT;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Receives the service's events; implementations register through the dispatcher.
     */
    public interface ServiceCallback {
        void onConnectionEvent(ConnectionEvent event);

        void onDataReceived(DataContainer container);

        void onWriteResponse(WriteDataResponse response);

        void onLogMessage(String message);

        void onError(Throwable error);
    }

    /**
     * Exposes the service instance itself, so it only works for clients in the same process.
     */
    final class LocalBinder extends Binder {
        final CommunicationController controller = CommunicationController.this;
    }
}
