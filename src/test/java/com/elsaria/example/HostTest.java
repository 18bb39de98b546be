/*
 * Runs Host, which reads lines of the form module, method, arguments and writes one result line
 * per input line. The test checks the module names that ExampleHost.packages() registers, in
 * order, and the output for a resolved promise, a callback, an unknown module, an unknown method
 * and too few arguments.
 */
package com.elsaria.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class HostTest {

    @Test
    public void linesReachTheNamedMethodsAndUnknownNamesAreRefused() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Output goes into bytes and is split into lines once serve has read the whole input.
        Host host = new Host(RuntimeEnvironment.getApplication(), ExampleHost.packages(), new PrintStream(bytes, true));
        // Comparing keySet as a list requires getModules to iterate in registration order.
        assertEquals(List.of("RNCosmaHondaController", "RNAnsbackController", "RNIbmVerify"),
                List.copyOf(host.getModules().keySet()));

        host.serve(new BufferedReader(new StringReader(
                "RNCosmaHondaController isSessionOpened\n"
                        + "RNIbmVerify sampleMethod \"a b\" 2\n"
                        + "Nope isSessionOpened\n"
                        + "RNCosmaHondaController nope\n"
                        + "RNCosmaHondaController sendPin\n")));

        String[] lines = bytes.toString().split("\n");
        // Result lines come out in input order, one per request line, including the refused ones.
        assertEquals("resolve false", lines[0]);
        assertTrue(lines[1], lines[1].startsWith("callback "));
        assertTrue(lines[2], lines[2].startsWith("error unknown module Nope"));
        assertTrue(lines[3], lines[3].startsWith("error unknown method nope"));
        assertEquals("error sendPin: too few arguments", lines[4]);
    }
}
