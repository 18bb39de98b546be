/*
 * Adapts NFC card emulation to the communication controller's plugin contract, with the one
 * injected NfcCommunication object serving as both communication and connection interface. Both
 * ignore flags live on the plugin so they outlast any single run. start builds a new
 * NfcServiceConnector from the config, copies the flags into it, registers it on the Application,
 * then hands it to authentication and communication. stop undoes these steps, clearing the
 * Application's connector first.
 */
package com.solraria.cosma.nfc;

import android.content.Context;
import android.nfc.NfcManager;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.communication.plugin.Plugin;
import com.solraria.cosma.communication.plugin.PluginConfig;
import com.solraria.cosma.communication.plugin.PluginStartResult;
import com.solraria.cosma.nfc.internal.NfcServiceConnector;
import com.solraria.cosma.nfc.internal.authentication.NfcAuthenticator;
import com.solraria.cosma.nfc.internal.injection.NfcComponentHolder;
import com.solraria.cosma.nfc.internal.plugin.NfcCommunication;

import io.reactivex.Single;

/**
 * Plugin that lets the communication controller communicate over NFC.
 */
@Keep
public class NfcPlugin implements Plugin {

    private static final int COMMUNICATION_PRIORITY = 2;
    /**
     * These three package-private fields are filled by NfcPluginInjector during construction, and
     * later methods use them without null checks.
     */
    NfcManager nfcManager;
    NfcCommunication communication;
    NfcAuthenticator authentication;
    private NfcServiceConnector serviceConnector;
    /**
     * Copied into each new connector in start, so a value set while stopped still takes effect on
     * the next run.
     */
    private boolean ignoreNfcMessages;
    private boolean ignoreNfcMessagesWhenLocked;

    /**
     * Creates the plugin.
     *
     * @param context Represents the global Application state.
     */
    public NfcPlugin(Context context) {
        NfcComponentHolder.initialize(context);
        // Must run before any other method, since every later method relies on the injected
        // nfcManager, communication or authentication.
        NfcComponentHolder.getComponent().inject(this);

        ignoreNfcMessages = false;
        ignoreNfcMessagesWhenLocked = false;
    }

    @Override
    @NonNull
    public Communication getCommunicationInterface() {
        return communication;
    }

    @Override
    public int getCommunicationPriority() {
        return COMMUNICATION_PRIORITY;
    }

    @Override
    @NonNull
    public Connection getConnectionInterface() {
        return communication;
    }

    @Override
    @NonNull
    public String getName() {
        return NfcPlugin.class.getName();
    }

    @Override
    @NonNull
    public PluginStartResult performStartupChecks(@NonNull Context context) {
        // A null default adapter means the device has no NFC, which is an ERROR; an adapter that
        // exists but is switched off only gives a WARNING.
        if (nfcManager.getDefaultAdapter() == null) {
            return new PluginStartResult(PluginStartResult.Level.ERROR, NfcStartResult.ERROR_NFC_NOT_AVAILABLE);
        } else if (!nfcManager.getDefaultAdapter().isEnabled()) {
            return new PluginStartResult(PluginStartResult.Level.WARNING, NfcStartResult.ERROR_NFC_DISABLED);
        }

        return new PluginStartResult(PluginStartResult.Level.INFO, CommunicationController.DefaultStartResult.SUCCESSFUL);
    }

    @Override
    public void setConnectable(@NonNull Context context) {
        //Do nothing
    }

    @Override
    public void setNotConnectable(@NonNull Context context) {
        //Do nothing
    }

    /**
     * Set or unset if the NFC messages are ignored.
     *
     * @param ignore Whether all NFC messages should be ignored.
     */
    @NonNull
    public Single<Boolean> ignoreNfcMessages(boolean ignore) {
        // Nothing changes until the returned Single is subscribed; a running connector gets the
        // value at once, otherwise start copies it later.
        return Single.fromCallable(() -> {
            this.ignoreNfcMessages = ignore;
            NfcServiceConnector connector = serviceConnector;
            if (connector != null) {
                connector.setIgnoreNfcMessages(this.ignoreNfcMessages);
            }
            return true;
        });
    }

    /**
     * Set or unset if the NFC messages should be ignored when locked.
     *
     * @param ignoreWhenLocked Whether NFC messages should be ignored while the device is locked.
     */
    @NonNull
    public Single<Boolean> ignoreNfcMessagesWhenLocked(boolean ignoreWhenLocked) {
        return Single.fromCallable(() -> {
            this.ignoreNfcMessagesWhenLocked = ignoreWhenLocked;
            NfcServiceConnector connector = serviceConnector;
            if (connector != null) {
                connector.setIgnoreNfcMessageWhenLocked(this.ignoreNfcMessagesWhenLocked);
            }
            return true;
        });
    }

    @Override
    public void start(@NonNull Context context, @NonNull PluginConfig config) {
        // Flags are set before the connector is published to the Application, so NfcService never
        // reads it with its default flags.
        serviceConnector = new NfcServiceConnector(config);
        serviceConnector.setIgnoreNfcMessageWhenLocked(ignoreNfcMessagesWhenLocked);
        serviceConnector.setIgnoreNfcMessages(ignoreNfcMessages);

        ((NfcApplication) context.getApplicationContext()).setNfcServiceConnector(serviceConnector);

        authentication.startAuthentication(serviceConnector, config);
        communication.connect(serviceConnector);
    }

    @Override
    public void stop(@NonNull Context context) {
        ((NfcApplication) context.getApplicationContext()).setNfcServiceConnector(null);
        // Runs after the Application's connector is cleared, so NfcService already answers new
        // commands with its not-allowed response while authentication and communication shut down.
        authentication.cancelAuthentication();
        communication.disconnect();
        serviceConnector = null;
    }
}
