/*
 * Base React Native module that gives subclasses one shared event emitter and a single way to
 * reject a promise with an SDK error code and a description.
 */
package com.elsaria;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.elsaria.common.SdkError;
import com.elsaria.events.CosmaEventEmitter;

public class BaseController extends ReactContextBaseJavaModule {
    public CosmaEventEmitter rnCosmaHondaEventEmitter;

    BaseController(ReactApplicationContext reactContext) {
        super(reactContext);
        rnCosmaHondaEventEmitter =new CosmaEventEmitter(getReactApplicationContext());
    }

    @Override
    public String getName() {
        return "";
    }


    public void reject(SdkError sdkError, Throwable throwable, Promise promise) {
        // The rejection code is the SDK_TRANSLATION_LIB_ prefix followed by the specific error's
        // string form, and the message comes from SdkError.describe.
        promise.reject(SdkError.SDK_TRANSLATION_LIB_.toString() + sdkError.toString(), SdkError.describe(sdkError, throwable));
    }
}
