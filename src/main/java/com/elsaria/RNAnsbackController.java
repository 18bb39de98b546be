/*
 * Exposes two promise-based React methods that switch ansback on or off through CosmaHondaManager.
 * Each resolves with the mapped RKE response or rejects through BaseController.reject with its own
 * SdkError.
 */
package com.elsaria;

import android.annotation.SuppressLint;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.elsaria.common.SdkError;
import com.elsaria.mapping.RkeResponseMapper;

@SuppressLint("CheckResult")
public class RNAnsbackController extends BaseController {

    private static final String MODULE_NAME = "RNAnsbackController";
    private ReactApplicationContext context;

    public RNAnsbackController(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = getReactApplicationContext();
    }

    @ReactMethod
     public void ansbackOff(Promise promise) {
        // The returned Disposable is not kept, so the request cannot be cancelled from here and
        // runs until it succeeds or fails.
        getSdkManager().stopAnsback().subscribe(
                rkeResponse -> promise.resolve(RkeResponseMapper.convertRkeResponse(rkeResponse)),
                throwable -> reject(SdkError.ANSBACK_OFF_FAILED, throwable, promise));
    }

    @ReactMethod
    public void ansbackOn(Promise promise) {
        getSdkManager().startAnsback().subscribe(
                rkeResponse -> promise.resolve(RkeResponseMapper.convertRkeResponse(rkeResponse)),
                throwable -> reject(SdkError.ANSBACK_ON_FAILED, throwable, promise));
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Each call asks CosmaHondaManager.getInstance with the stored context instead of caching the
     * result.
     */
    CosmaHondaManager getSdkManager() {
        return CosmaHondaManager.getInstance(context);
    }
}
