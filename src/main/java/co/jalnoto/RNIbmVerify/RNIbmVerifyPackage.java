/*
 * Registers RNIbmVerifyModule with React Native so JavaScript can reach it, and supplies no view
 * managers.
 */
package co.jalnoto.RNIbmVerify;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RNIbmVerifyPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Each call builds a new module, and every construction reconfigures the shared SDK
    // singletons.
    return Arrays.<NativeModule>asList(new RNIbmVerifyModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
