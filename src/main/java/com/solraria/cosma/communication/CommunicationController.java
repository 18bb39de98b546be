/*
 * Public contract for a communication client: streams of log messages, errors, connection events
 * and received data, plus one-shot operations to start and stop the service, write data and switch
 * connectability on or off. startService takes a CommunicationConfig and reports the outcome as a
 * StartResultContainer, whose nested types let any StartResult implementation say whether it
 * succeeded.
 */
package com.solraria.cosma.communication;

import androidx.annotation.Keep;

import com.solraria.cosma.communication.config.CommunicationConfig;
import com.solraria.cosma.communication.connection.ConnectionEvent;
import com.solraria.cosma.communication.io.DataContainer;
import com.solraria.cosma.communication.io.WriteDataRequest;
import com.solraria.cosma.communication.io.WriteDataResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

@Keep
public interface CommunicationController {

    Flowable<String> logMessages();

    Flowable<Throwable> errors();

    Flowable<ConnectionEvent> connectionStateChanged();

    Flowable<DataContainer> dataReceived();

    Single<StartResultContainer> startService(
            final CommunicationConfig communicationConfig
    );
    Single<Boolean> stopService();

    Single<WriteDataResponse> writeData(WriteDataRequest writeDataRequest);

    Single<Boolean> setConnectable();

    Single<Boolean> setNotConnectable();

    @Keep
    interface StartResult {
        boolean isSuccessful();
    }

    @Keep
    enum DefaultStartResult implements StartResult {
        SUCCESSFUL;

        @Override
        public final boolean isSuccessful() {
            return true;
        }
    }

    @Keep
    class StartResultContainer {

        private final List<StartResult> startResults;

        public StartResultContainer(final List<StartResult> startResults) {
            this.startResults = startResults;
        }

        public List<StartResult> getStartResults() {
            return startResults;
        }

        public boolean hasStartResult(final StartResult startResult) {
            // Matches by equals, so an enum value such as DefaultStartResult.SUCCESSFUL is found
            // by identity.
            for (final StartResult result : startResults) {
                if (result.equals(startResult)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Scans every entry rather than stopping at the first failure; an empty list yields true.
         */
        public boolean allPluginsSuccessfulStarted() {
            boolean result = true;
            for (final StartResult startResult: startResults) {
                if (!startResult.isSuccessful()) result = false;
            }

            return result;
        }

        @Override
        public String toString() {
           StringBuilder stringBuilder = new StringBuilder();
           // Each result is followed by a space, so two entries give "A B " with a trailing space,
           // and an empty list gives an empty string.
           for (final StartResult result: startResults) {
              stringBuilder.append(result).append(" ");
           }

           return stringBuilder.toString();
        }
    }
}
