/*
 * parseResponse reads the byte at index 2: 1 gives display on, 2 gives off, and a two-byte array
 * throws directly.
 */
package com.solraria.cosma.honda.internal.guidancedisplay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GuidanceDisplayStatusParserTest {

    private final GuidanceDisplayStatusParser parser = new GuidanceDisplayStatusParser();

    @Test
    public void thirdByteOneMeansDisplayOn() {
        assertTrue(parser.parseResponse(new byte[]{0, 0, 1}).isUserGuidanceDisplayOn());
        assertFalse(parser.parseResponse(new byte[]{0, 0, 2}).isUserGuidanceDisplayOn());
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void shortFrameThrows() {
        parser.parseResponse(new byte[]{0, 0});
    }
}
