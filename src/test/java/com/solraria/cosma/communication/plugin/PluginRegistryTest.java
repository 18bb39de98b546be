/*
 * Checks that the shared plugin registry accepts communication priorities from 1 to 10 only and
 * lists plugins highest priority first, whatever order they were added in.
 */
package com.solraria.cosma.communication.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.solraria.cosma.communication.internal.CommunicationControllerTest.FakePlugin;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;

public class PluginRegistryTest {

    private final PluginRegistry registry = PluginRegistry.getInstance();

    @After
    public void tearDown() {
        // Clears the singleton so plugins added here don't reach other tests.
        registry.clearPlugins();
    }

    @Test
    public void priorityOutside1To10IsRejectedAndOrderIsHighestFirst() {
        // Both out-of-range values, 0 and 11, are rejected, while 1 and 10 below are accepted.
        assertThrows(IllegalArgumentException.class, () -> registry.addPlugin(new FakePlugin(0, true)));
        assertThrows(IllegalArgumentException.class, () -> registry.addPlugin(new FakePlugin(11, true)));
        FakePlugin low = new FakePlugin(1, true);
        FakePlugin high = new FakePlugin(10, true);
        FakePlugin mid = new FakePlugin(5, true);
        registry.addPlugin(low);
        registry.addPlugin(high);
        registry.addPlugin(mid);
        assertEquals(Arrays.asList(high, mid, low), registry.getPluginsOrderedByHighestCommunicationPriority());
    }
}
