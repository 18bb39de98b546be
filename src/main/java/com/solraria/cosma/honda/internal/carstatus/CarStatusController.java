/*
 * Exposes car status updates: it asks SmartAccess for car-status data of type 0x01 and turns each
 * item into a CarStatus through CarStatusResponseParser.
 */
package com.solraria.cosma.honda.internal.carstatus;

import com.solraria.cosma.core.SmartAccess;
import com.solraria.cosma.honda.carstatus.CarStatus;

import io.reactivex.Flowable;

public class CarStatusController {

    public static final byte CAR_STATUS_TYPE = 0x01;

    private final SmartAccess smartAccessController;
    private final CarStatusResponseParser carStatusResponseParser;

    public CarStatusController(SmartAccess smartAccessController, CarStatusResponseParser carStatusResponseParser) {
        this.smartAccessController = smartAccessController;
        this.carStatusResponseParser = carStatusResponseParser;
    }

    public Flowable<CarStatus> carStatusReceived() {
        return smartAccessController.carStatusReceived(CAR_STATUS_TYPE)
                .flatMap(carStatusResponseParser::parseResponse);
    }
}
