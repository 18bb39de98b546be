/*
 * Runs KaasRestClient against a local MockWebServer, which is started before each test and shut
 * down after it, with the client's base URL pointed at the server. The tests check the request
 * signing headers and the JSON mapping of virtual keys, and how HTTP error bodies become exception
 * types. They also check that an unreachable server raises a network exception, and how the retry
 * count and the list of retryable errors decide whether a failed call is repeated. Enqueued
 * responses are served once each, in order, so the server's request count shows how many attempts
 * were made.
 */
package com.solraria.kaas.core.repository.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.exception.ApiException;
import com.solraria.kaas.core.repository.exception.ApiUnauthorizedException;
import com.solraria.kaas.core.repository.exception.NetworkConnectionException;
import com.solraria.kaas.core.repository.net.mapper.EcuMessageMapper;
import com.solraria.kaas.core.repository.net.mapper.VirtualKeyMapper;

import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.HttpException;

@RunWith(RobolectricTestRunner.class)
public class KaasRestClientTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        server.start();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Only maxRetries and the retryable list vary between tests. Every client targets the mock
     * server's root URL.
     */
    private KaasRestClient client(int maxRetries, List<Throwable> retryable) {
        KaasRestClient client = new KaasRestClient(new VirtualKeyMapper(), new EcuMessageMapper(), null,
                10_000L, maxRetries, retryable, HttpLogLevel.NONE, null);
        client.baseUrl(server.url("/").toString());
        return client;
    }

    /**
     * Runs getVirtualKeys, waits up to 10 seconds and returns the first error. It throws
     * IndexOutOfBoundsException if the call succeeded.
     */
    private Throwable error(KaasRestClient client) {
        return client.getVirtualKeys().test().awaitDone(10, java.util.concurrent.TimeUnit.SECONDS).errors().get(0);
    }

    @Test
    public void getVirtualKeysIsSignedAndMapped() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"virtualKeys\":[{\"id\":\"vk-1\",\"shared_device_id\":\"car-9\","
                + "\"version\":3,\"validity_start_date\":1700000000}]}"));
        KaasRestClient client = client(0, null);
        client.setAuthentication("key", "secret");

        List<VirtualKeyEntity> keys = client.getVirtualKeys().blockingGet();

        assertEquals(1, keys.size());
        assertEquals("vk-1", keys.get(0).getId());
        assertEquals("car-9", keys.get(0).getSharedDeviceId());
        assertEquals(3L, keys.get(0).getVirtualKeyVersion());
        // validity_start_date arrives in seconds and is mapped to milliseconds, so 1700000000
        // becomes 1700000000000.
        assertEquals(1700000000000L, keys.get(0).getValidityStartDate().getTime());
        RecordedRequest request = server.takeRequest();
        // The request path includes /mobilevkapi, while the signed string below uses only
        // /1/virtualkeys.
        assertEquals("/mobilevkapi/1/virtualkeys", request.getPath());
        assertEquals("key", request.getHeader("x-kaas-apikey"));
        assertEquals("HMAC_SHA512", request.getHeader("x-kaas-signature-type"));
        Mac mac = Mac.getInstance("HmacSHA512");
        mac.init(new SecretKeySpec("secret".getBytes("UTF-8"), "HmacSHA512"));
        // The expected signature input is the API key, the method, the host and the path without
        // the /mobilevkapi prefix, joined by '+', with a trailing '+'. It is signed with
        // HMAC-SHA512 keyed by the secret and encoded with standard Base64.
        String signed = "key+GET+" + request.getRequestUrl().host() + "+/1/virtualkeys+";
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes("UTF-8"))),
                request.getHeader("x-kaas-signature"));
    }

    @Test
    public void httpErrorsMapToTheirExceptions() {
        KaasRestClient client = client(0, null);
        // The three responses are served in order to the three calls below.
        server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"code\":401,\"message\":\"expired\"}"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"errorId\":7,\"error\":\"down\"}"));
        server.enqueue(new MockResponse().setResponseCode(404).setBody("not json"));

        Throwable unauthorized = error(client);
        // This local variable shadows the server field for the rest of the method.
        Throwable server = error(client);
        Throwable other = error(client);

        // A 401 becomes ApiUnauthorizedException with code 401. The 500 body becomes a plain
        // ApiException whose code, 7, comes from errorId and not from the HTTP status. A body that
        // is not JSON leaves Retrofit's HttpException carrying 404.
        assertTrue(unauthorized instanceof ApiUnauthorizedException);
        assertEquals(401, ((ApiException) unauthorized).getCode());
        assertEquals(ApiException.class, server.getClass());
        assertEquals(7, ((ApiException) server).getCode());
        assertTrue(other instanceof HttpException);
        assertEquals(404, ((HttpException) other).code());
    }

    @Test
    public void unreachableServerIsANetworkConnectionException() throws Exception {
        KaasRestClient client = client(0, null);
        // Shutting the server down before the call makes the connection fail.
        server.shutdown();
        assertTrue(error(client) instanceof NetworkConnectionException);
    }

    @Test
    public void retriesOnlyErrorsOfAListedClass() {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"code\":500}"));
        server.enqueue(new MockResponse().setBody("{\"virtualKeys\":[]}"));
        // The first attempt gets a 500, which is retried because ApiException is listed, and the
        // second attempt gets an empty list: two requests in all.
        assertEquals(0, client(2, Collections.singletonList(new ApiException())).getVirtualKeys().blockingGet().size());
        assertEquals(2, server.getRequestCount());

        // the subclass ApiUnauthorizedException is not retried for a listed ApiException
        server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"code\":401}"));
        // The 401 maps to ApiUnauthorizedException. The class is matched exactly, so this error is
        // not retried and only one more request is made, three in total.
        assertTrue(error(client(2, Arrays.asList(new ApiException()))) instanceof ApiUnauthorizedException);
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void withoutAListEveryErrorIsRetried() {
        server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"code\":401}"));
        server.enqueue(new MockResponse().setBody("{\"virtualKeys\":[]}"));
        // With an empty list and maxRetries of 1, even the 401 is retried once, and the second
        // response succeeds.
        assertEquals(0, client(1, Collections.emptyList()).getVirtualKeys().blockingGet().size());
        assertEquals(2, server.getRequestCount());
    }
}
