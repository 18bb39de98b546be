package com.solraria.cosma.honda.carstatus.vehicle.model;

import androidx.annotation.Keep;

/**
 * Data object containing location of the vehicle.
 */
@Keep
public class VehicleLocation{
    private final LatLng location;

    private VehicleLocation(Builder builder) {
        this.location = builder.location;
    }

    public LatLng getLocation() {
        return location;
    }

    /**
     * Builder for {@link VehicleLocation}.
     */
    public static class Builder {
        /**
         * No default is set. build() without setLocation gives a VehicleLocation whose
         * getLocation() returns null, and VehicleStatus.Builder uses exactly that as its default.
         */
        private LatLng location;

        /**
         * Builds a {@link VehicleLocation} with the current location.
         */
        public VehicleLocation build() {
            return new VehicleLocation(this);
        }

        /**
         * Sets the location of the vehicle.
         * @param location The location of the vehicle.
         * @return The Builder instance.
         */
        public Builder setLocation(LatLng location) {
            this.location = location;
            return this;
        }
    }
}
