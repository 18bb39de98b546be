package com.elsaria.example;

import android.app.Activity;

import androidkeystore.AndroidKeyStoreStandIn;

import co.jalnoto.RNIbmVerify.RNIbmVerifyPackage;

import com.elsaria.CosmaReactPackage;
import com.facebook.react.ReactPackage;
import com.solraria.kaas.server.KaasServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import verifyserver.VerifyServer;

/**
 * The start: React Native can't run here, so this example host does its part under Robolectric
 * (Android's host here). It reads {@code Module method arg...} lines from standard input until it
 * ends; see {@link Host}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleHost {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(ExampleHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    static List<ReactPackage> packages() {
        return List.of(new CosmaReactPackage(), new RNIbmVerifyPackage());
    }

    @Test
    public void serveStandardInput() throws Exception {
        // The stand-ins: the MFA server on loopback, and the Android keystore Robolectric lacks.
        AndroidKeyStoreStandIn.install();
        VerifyServer verifyServer = VerifyServer.start(0);
        System.out.println("verify-server QR data: " + verifyServer.registrationQr("user"));
        KaasServer kaasServer = KaasServer.start();
        System.out.println("kaas-server access token (openSession): " + kaasServer.issueAccessToken());
        Host host = new Host(RuntimeEnvironment.getApplication(), packages(), System.out);
        host.getContext().setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        System.out.println("modules " + host.getModules().keySet());
        host.serve(new BufferedReader(new InputStreamReader(System.in)));
    }
}
