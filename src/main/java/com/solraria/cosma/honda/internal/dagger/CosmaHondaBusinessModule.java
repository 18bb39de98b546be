/*
 * Supplies the objects the dependency graph needs from the Android context and configuration
 * captured at construction. Some results are built fresh on each call, while others come from
 * existing singletons. The configuration is only read when the light-warning builder is chosen.
 * Each provide method is reached through a matching factory class that rejects null results.
 */
package com.solraria.cosma.honda.internal.dagger;

import android.content.Context;
import android.content.SharedPreferences;

import com.solraria.cosma.ble.BlePlugin;
import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.communication.CommunicationFactory;
import com.solraria.cosma.core.SmartAccess;
import com.solraria.cosma.honda.Config;
import com.solraria.cosma.honda.internal.vehiclewarning.light.EuropeLightWarningBuilder;
import com.solraria.cosma.honda.internal.vehiclewarning.light.JapanLightWarningBuilder;
import com.solraria.cosma.honda.internal.vehiclewarning.light.LightWarningBuilder;
import com.solraria.cosma.honda.internal.vehiclewarning.light.OtherLightWarningBuilder;
import com.solraria.cosma.nfc.NfcPlugin;

/**
 * Dagger module providing several functionalities.
 *
 */
public class CosmaHondaBusinessModule {

    private final Context context;
    private final Config config;
    /**
     * Public so that other code can open the same preferences file. Renaming it would point every
     * reader at a different, initially empty file.
     */
    public static final String NAMED_SHARED_PREFS = "cosma_honda_preferences";

    CosmaHondaBusinessModule(Context context, Config config){
        this.context = context;
        this.config = config;
    }

    BlePlugin provideBlePlugin(Context context) {
        return new BlePlugin(context);
    }

    NfcPlugin provideNfcPlugin(Context context) {
        return new NfcPlugin(context);
    }

    CommunicationController provideBleServiceController(){
        // Each call asks the communication factory singleton for a controller. Whether that
        // controller is shared depends on the factory.
        return CommunicationFactory.INSTANCE.getCommunicationController(context);
    }

    SmartAccess provideSmartAccessController(){
        // Returns the static SDK instance rather than constructing one, so every consumer gets the
        // same object.
        return SmartAccess.SDK;
    }

    SharedPreferences provideSharedPreferences(Context context) {
        // MODE_PRIVATE restricts the file to the calling app.
        return context.getSharedPreferences(NAMED_SHARED_PREFS, Context.MODE_PRIVATE);
    }

    Context provideContext() {
        return context;
    }

    LightWarningBuilder provideLightWarningBuilder() {
        // EU and JAPAN get dedicated builders, and every other market value falls through to the
        // default builder. A null market config would make the enum switch throw a
        // NullPointerException.
        switch (config.getMarketConfig()) {
            case EU:
                return new EuropeLightWarningBuilder();
            case JAPAN:
                return new JapanLightWarningBuilder();
            default:
                return new OtherLightWarningBuilder();
        }
    }
}
