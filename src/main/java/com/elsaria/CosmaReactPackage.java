/*
 * Builds the set of native modules offered to the React Native bridge: a module for the vehicle
 * controller and one for ansback, plus no view managers.
 */
package com.elsaria;

import android.app.Application;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements {@link ReactPackage}.
 * Registers the native modules in the createNativeModules method.
 */

public class CosmaReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // The cast throws ClassCastException if the application context is not an Application.
        Application applicationContext = (Application) reactContext.getApplicationContext();
        modules.add(new RNCosmaHondaController(reactContext, applicationContext));
        modules.add(new RNAnsbackController(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // An empty immutable list, since this package contributes no views.
        return Collections.emptyList();
    }
}
