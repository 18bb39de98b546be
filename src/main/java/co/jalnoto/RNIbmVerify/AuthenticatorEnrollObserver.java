/*
 * Handles the end of the key-creation stream that RNIbmVerifyModule.createAuthenticator starts,
 * and carries the module, authenticator, methods and promise that enrollment needs next. On
 * success it hands off to enrollAuthenticator, which settles the promise; on error it rejects the
 * promise itself.
 */
package co.jalnoto.RNIbmVerify;

import com.facebook.react.bridge.Promise;
import com.ibm.security.verifysdk.IMfaAuthenticator;

import io.reactivex.observers.DisposableSingleObserver;

import java.util.List;

class AuthenticatorEnrollObserver extends DisposableSingleObserver<List<Object>> {
    final RNIbmVerifyModule module;
    final IMfaAuthenticator authenticator;
    final List methods;
    final Promise promise;

    AuthenticatorEnrollObserver(RNIbmVerifyModule module, IMfaAuthenticator authenticator, List methods, Promise promise) {
        this.module = module;
        this.authenticator = authenticator;
        this.methods = methods;
        this.promise = promise;
    }

    @Override
    public void onSuccess(List<Object> ss) {
        // The emitted list is ignored; only completion of the stream matters here.
        module.enrollAuthenticator(authenticator, methods, promise);
    }

    @Override
    public void onError(Throwable e) {
        module.logger.logException("createAuthenticator", e, "Error creating authentication key");
        promise.reject("", "Error creating authentication key", e);
    }
}
