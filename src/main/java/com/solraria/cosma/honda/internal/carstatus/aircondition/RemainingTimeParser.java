/*
 * Returns a byte as remaining minutes when it is 1 to 30, otherwise null; zero and negative signed
 * bytes give null.
 */
package com.solraria.cosma.honda.internal.carstatus.aircondition;

/**
 * static helper class for remainingTime calculation.
 */
public class RemainingTimeParser {
    public static Integer parseRemainingTime(byte remainingMinutesByteOne){
        if (remainingMinutesByteOne < 31 && remainingMinutesByteOne > 0) {
            return (int) remainingMinutesByteOne;
        }
        return null;
    }
}
