/*
 * Turns errors from the communication controller, and errors reported through onError, into
 * numeric error codes, and can close the SDK session when certain codes appear. Both sources are
 * merged into one stream. Each throwable is matched against the mappings list in insertion order,
 * and throwables with no mapping are dropped. getErrorCodes exposes the code stream to any
 * subscriber. start subscribes internally and calls closeSession for codes 2817 and 2820, and
 * dispose ends only that internal subscription.
 */
package com.solraria.cosma.core.error;

import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.communication.internal.exception.VirtualKeyNotPresentException;
import com.solraria.cosma.core.SmartAccess;
import com.solraria.cosma.core.exception.VirtualKeyFetchFailedException;
import com.solraria.kaas.core.repository.exception.ApiException;
import com.solraria.kaas.core.repository.exception.ApiUnauthorizedException;
import com.solraria.kaas.core.security.exception.CorruptedKeystoreException;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.Flowable;
import io.reactivex.processors.PublishProcessor;

import java.util.LinkedList;
import java.util.List;

import org.reactivestreams.Publisher;

public class ErrorHandler {

    /**
     * Hot source behind onError: a throwable pushed while nothing is subscribed to errorCodes is
     * not buffered and is lost.
     */
    private final PublishProcessor<Throwable> errorSubject = PublishProcessor.create();
    private final Flowable<Integer> errorCodes;
    private final List<ErrorMapping> mappings;
    private io.reactivex.disposables.Disposable subscription;

    public ErrorHandler(CommunicationController communicationController) {
        // The chain is only assembled here, and findCode reads mappings at emission time, so
        // filling the list below before anyone subscribes is enough. Each throwable is matched
        // twice, once by the filter and once by the map.
        errorCodes = communicationController.errors().mergeWith((Publisher<Throwable>) errorSubject).filter((Predicate<Throwable>) this::hasMappedError).map(this::findCode);
        mappings = new LinkedList<>();
        mappings.add(new ErrorMapping(CorruptedKeystoreException.class, 2817));
        mappings.add(new ErrorMapping(com.solraria.kaas.core.security.exception.SecurityException.class, 2817));
        mappings.add(new ErrorMapping(VirtualKeyNotPresentException.class, 2818));
        mappings.add(new ErrorMapping(VirtualKeyFetchFailedException.class, 2819));
        mappings.add(new ErrorMapping(ApiUnauthorizedException.class, 2820));
        mappings.add(new ErrorMapping(ApiException.class, 2820));
    }

    private boolean hasMappedError(Throwable t) {
        return findCode(t)!=null;
    }
    /**
     * Returns the code of the first mapping whose type the throwable is an instance of, or null
     * for a null or unmatched throwable.
     */
    private Integer findCode(Throwable t) {
        if (t==null){
            return null;
        }
        for (ErrorMapping e:mappings){
            if (e.errorType.isInstance(t)){
                return e.errorCode;
            }
        }
        return null;
    }


    public final class ErrorMapping {
        public final Class<? extends Throwable> errorType;
        public final Integer errorCode;

        public ErrorMapping(Class<? extends Throwable> errorType, Integer errorCode) {
            this.errorType = errorType;
            this.errorCode = errorCode;
        }
    }
    public final Flowable<Integer> getErrorCodes() {
        return errorCodes;
    }

    public final void onError(Throwable error) {
        errorSubject.onNext(error);
    }

    public final void dispose() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
    }

    public final void start() {
        // Each session error closes the session in a deferred Single. A failed close is logged and
        // turned into an empty completion, so it does not terminate the stream and later codes
        // still trigger closing.
        subscription = errorCodes
                .filter((Predicate<Integer>) ErrorHandler::isSessionError)
                .flatMapMaybe(errorCode -> Single.defer(() -> (SingleSource<Boolean>) closeSessionFor(errorCode))
                        .doOnError(ErrorHandler::logError).toMaybe().onErrorComplete())
                .subscribe((Consumer<Boolean>) ErrorHandler::logResult, (Consumer<Throwable>) ErrorHandler::logError);
    }

    /**
     * The comparison unboxes error, which is never null here because null codes were filtered out
     * upstream.
     */
    private static boolean isSessionError(Integer error) {
        return 2817 == error || 2820 == error;
    }

    private static SingleSource closeSessionFor(
            Integer errorCode) {
        return SmartAccess.SDK.closeSession();
    }

    private static void logResult(Boolean wasClosed) {
        // The outcome of closing the session is not reported.
    }

    private static void logError(Throwable error) {
        Plop.e(error, "Closing session failed with exception.");
    }
}
