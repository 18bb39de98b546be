package com.solraria.cosma.honda.internal.guidancedisplay;

import com.solraria.cosma.core.SmartAccess;
import com.solraria.cosma.honda.guidancedisplay.GuidanceDisplayStatus;

import io.reactivex.Flowable;

/**
 * Controller to inform about the current status of the guidance display
 *
 */
public class GuidanceDisplayStatusController {
    /**
     * The value for the car status data type that informs about the current status of the
     * guidance display.
     */
    public static final byte GUIDANCE_DISPLAY_STATUS_TYPE = 0x20;

    private final SmartAccess smartAccessController;
    private final GuidanceDisplayStatusParser guidanceDisplayStatusParser;

    public GuidanceDisplayStatusController(SmartAccess smartAccessController,
                                           GuidanceDisplayStatusParser guidanceDisplayStatusParser) {
        this.smartAccessController = smartAccessController;
        this.guidanceDisplayStatusParser = guidanceDisplayStatusParser;
    }

    /**
     * Listen to received guidance display status.
     * @return a flowable for info about the status of the guidance display.
     */
    public Flowable<GuidanceDisplayStatus> guidanceDisplayStatusReceived(){
        // Each received payload goes to parseResponse, which reads index 2. A payload shorter than
        // three bytes therefore throws inside this lambda instead of yielding a status.
        return smartAccessController.carStatusReceived(GUIDANCE_DISPLAY_STATUS_TYPE)
                .map(receivedData -> guidanceDisplayStatusParser.parseResponse(receivedData.getData()));
    }
}
