/*
 * Checks Plop's level filtering with a WARN tree whose proxy Logger records each call as the
 * method name plus its first argument: debug and info are dropped, and warn and error calls,
 * including one with an exception, arrive tagged with the caller's class name.
 */
package com.solraria.kaas.logging;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class PlopTest {

    private final List<String> calls = new ArrayList<>();

    private Logger recordingLogger() {
        return (Logger) Proxy.newProxyInstance(Logger.class.getClassLoader(), new Class<?>[]{Logger.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + ":" + args[0]);
                    return null;
                });
    }

    @After
    public void tearDown() {
        // Plop.addTree is static, so clearing the trees keeps this tree out of other tests.
        Plop.cleanTrees();
    }

    @Test
    public void treeTakesCallsAtOrAboveItsLevelTaggedWithTheCaller() {
        Plop.addTree(new Plop.Tree(Plop.Priority.WARN, recordingLogger()));

        Plop.d("dropped");
        Plop.i("dropped %s", "too");
        Plop.w("kept %d", 1);
        Plop.e("kept");
        Plop.e(new RuntimeException("kept"));

        assertEquals(List.of("w:PlopTest", "e:PlopTest", "e:PlopTest"), calls);
    }
}
