/*
 * Holds one immutable flag that is set through the nested Builder, starts as off, and is read back
 * with isUserGuidanceDisplayOn.
 */
package com.solraria.cosma.honda.guidancedisplay;

import androidx.annotation.Keep;

/**
 * This POJO is a container class for the user guidance display flag.
 */
@Keep
public class GuidanceDisplayStatus {

    private final boolean userGuidanceDisplayOn;

    private GuidanceDisplayStatus(Builder builder) {
        userGuidanceDisplayOn = builder.userGuidanceDisplayOn;
    }

    public boolean isUserGuidanceDisplayOn() {
        return userGuidanceDisplayOn;
    }

    public static class Builder {

        private boolean userGuidanceDisplayOn = false;

        public GuidanceDisplayStatus build() {
            return new GuidanceDisplayStatus(this);
        }

        /**
         * Writes the flag that isUserGuidanceDisplayOn returns, and returns the builder so calls
         * can be chained before build.
         */
        public Builder setGuidanceDisplayOn(boolean guidanceDisplayOn) {
            userGuidanceDisplayOn = guidanceDisplayOn;
            return this;
        }
    }
}
