/*
 * Use case whose createObservable turns the push token from its parameters into an
 * UpdateClientDeviceJsonRequest and returns the repository's Single; the executor and clearable go
 * to ParameterizedUseCase unchanged.
 */
package com.solraria.cosma.core.clientdevice;

import com.solraria.cosma.core.executor.Clearable;
import com.solraria.cosma.core.executor.TaskExecutor;
import com.solraria.cosma.core.usecase.ParameterizedUseCase;
import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;

import io.reactivex.Single;

/**
 * Sends the push token of this device to the key server.
 */
public class UpdateClientDeviceCommand
        extends ParameterizedUseCase<Boolean, UpdateClientDeviceCommand.UpdateClientDeviceParams> {
    private final ClientDeviceRepository clientDeviceRepository;

    public UpdateClientDeviceCommand(TaskExecutor executor, Clearable clearable,
            ClientDeviceRepository clientDeviceRepository) {
        super(executor, clearable);
        this.clientDeviceRepository = clientDeviceRepository;
    }

    @Override
    protected Single<Boolean> createObservable(UpdateClientDeviceParams params) {
        // Only the push token is set on the request builder; the Boolean result is whatever the
        // repository emits.
        return clientDeviceRepository.updateClientDevice(
                new UpdateClientDeviceJsonRequest.Builder(params.pushToken).build());
    }

    public static final class UpdateClientDeviceParams {
        private final String pushToken;

        /**
         * Private, so params are made only through create; a null token is passed on as it is.
         */
        private UpdateClientDeviceParams(String pushToken) {
            this.pushToken = pushToken;
        }

        public static UpdateClientDeviceParams create(String pushToken) {
            return new UpdateClientDeviceParams(pushToken);
        }
    }
}
