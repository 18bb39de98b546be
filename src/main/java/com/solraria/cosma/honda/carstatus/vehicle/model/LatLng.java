package com.solraria.cosma.honda.carstatus.vehicle.model;

import androidx.annotation.Keep;

/**
 * Data object containing coordinates of a location in latitude and longitude.
 */
@Keep
public class LatLng {
    private final double latitudeInDegree;
    private final double longitudeInDegree;

    /**
     * Values are stored as given, with no range check, so a latitude outside -90 to 90, or NaN,
     * passes through unchanged.
     */
    private LatLng(Builder builder) {
        this.latitudeInDegree = builder.latitudeInDegree;
        this.longitudeInDegree = builder.longitudeInDegree;
    }

    public double getLatitudeInDegree() {
        return latitudeInDegree;
    }

    public double getLongitudeInDegree() {
        return longitudeInDegree;
    }

    /**
     * Builder for {@link LatLng}.
     */
    public static class Builder {

        /**
         * Both default to 0, so an unset builder yields the point 0, 0, which cannot be told apart
         * from a real position there.
         */
        private double latitudeInDegree = 0;
        private double longitudeInDegree = 0;

        /**
         * Builds a {@link LatLng} with the current parameter values.
         */
        public LatLng build() {
            return new LatLng(this);
        }

        /**
         * Sets the latitude in decimal degree.
         * @param latitudeInDegree The latitude in decimal degree.
         * @return The Builder instance.
         */
        public Builder setLatitudeInDegree(double latitudeInDegree) {
            this.latitudeInDegree = latitudeInDegree;
            return this;
        }

        /**
         * Sets the longitude in decimal degree.
         * @param longitudeInDegree The longitude in decimal degree.
         * @return The Builder instance.
         */
        public Builder setLongitudeInDegree(double longitudeInDegree) {
            this.longitudeInDegree = longitudeInDegree;
            return this;
        }
    }
}
