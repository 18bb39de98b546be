/*
 * Checks that the verifier emits the same VirtualKeyBundle it was given and passes the middleware
 * key stored Base64-encoded under MIDDLEWARE_PUBLIC to the SecurityController as its first
 * argument. Then checks which keys the selector from VirtualKeySelectorFactory chooses for
 * authorization from three keys built by key(). The keys differ only in id, online flag and
 * remaining hours, so those fields alone decide the choice.
 */
package com.solraria.cosma.core.internal.virtualkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.util.Base64;

import com.solraria.cosma.core.inject.TestModule;
import com.solraria.cosma.core.internal.authentication.AuthenticationSnapshot;
import com.solraria.cosma.core.internal.authentication.VirtualKeySelectorFactory;
import com.solraria.cosma.core.internal.authentication.desfire.VirtualKeyCache;
import com.solraria.cosma.core.internal.authentication.desfire.VirtualKeyCacheFactory;
import com.solraria.cosma.core.internal.preferences.PlainPreferences;
import com.solraria.cosma.core.internal.rtc.RtcController;
import com.solraria.cosma.core.middlewarekey.MiddlewareKeyFetcherFactory;
import com.solraria.cosma.core.preferences.SharedPreferencesStore.PreferenceKey;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRepository;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VirtualKeyVerifierTest {
    /**
     * Stored Base64-encoded and expected back as the same raw bytes in verifiedWith.
     */
    private static final byte[] MIDDLEWARE_KEY = {4, 5, 6};
    /**
     * Holds the first argument of the last call on the security proxy.
     */
    private byte[] verifiedWith;

    /**
     * Each key's interval began an hour ago and its interval and validity end hoursLeft hours from
     * now, so every key is currently valid; the device, filter, service and signature fields are
     * the same for all keys.
     */
    private static VirtualKeyPrivate key(String id, boolean online, int hoursLeft) {
        VirtualKeyPrivate key = new VirtualKeyPrivate();
        key.setId(id);
        key.setSharedDeviceId("car-9");
        key.setDeviceFilterKey("00112233445566778899aabbccddeeff");
        key.setServiceUUID("0000fff0-0000-1000-8000-00805f9b34fb");
        key.setSharedDevicePublicKey("AQID");
        key.setSignatureMiddleware("AQID");
        key.setClientDeviceActionsAllowed("ff");
        key.setFlagClientDevicePublicKeyOnline(online);
        key.setIntervalStartDate(DateTime.now().minusHours(1));
        key.setIntervalEndDate(DateTime.now().plusHours(hoursLeft));
        key.setValidityEndDate(DateTime.now().plusHours(hoursLeft));
        return key;
    }

    @Test
    public void fetchedKeysAreVerifiedWithTheStoredMiddlewareKeyThenSelected() {
        Application app = RuntimeEnvironment.getApplication();
        PlainPreferences preferences = new PlainPreferences(app);
        preferences.setStringValue(PreferenceKey.MIDDLEWARE_PUBLIC, Base64.encodeToString(MIDDLEWARE_KEY, 0));
        // Any call on this security proxy records its first argument and answers true, so
        // verification never fails here.
        VirtualKeyVerifier verifier = VirtualKeyVerifierFactory.newInstance(
                TestModule.security((name, args) -> {
                    verifiedWith = (byte[]) args[0];
                    return Single.just(true);
                }),
                MiddlewareKeyFetcherFactory.create(preferences, null, null, app));
        VirtualKeyPrivate shortOnline = key("vk-1", true, 1);
        VirtualKeyPrivate longOnline = key("vk-2", true, 5);
        VirtualKeyPrivate offline = key("vk-3", false, 5);
        VirtualKeyBundle bundle = new VirtualKeyBundle.Builder().setVirtualKeys(Arrays.asList(shortOnline, longOnline, offline)).build();

        // assertSame shows the verifier passes the original bundle on, not a rebuilt one.
        assertSame(bundle, Flowable.just(bundle).compose(verifier.asFunction()).blockingFirst());
        assertArrayEquals(MIDDLEWARE_KEY, verifiedWith);

        // Any call on this repository answers the key whose id equals the first argument; an
        // unknown id makes get() throw NoSuchElementException.
        VirtualKeyRepository repository = (VirtualKeyRepository) Proxy.newProxyInstance(VirtualKeyRepository.class.getClassLoader(),
                new Class<?>[]{VirtualKeyRepository.class}, (proxy, method, args) ->
                        Single.just(Arrays.asList(shortOnline, longOnline, offline).stream()
                                .filter(k -> k.getId().equals(args[0])).findFirst().get()));
        // Keys vk-1 (online, 1 h left), vk-2 (online, 5 h) and vk-3 (offline, 5 h) go in; vk-2
        // wins over vk-1 on the 5 h against 1 h, and vk-1 is left out entirely.
        AuthenticationSnapshot selection = VirtualKeySelectorFactory.create(repository, new RtcController(preferences, null),
                (VirtualKeyCache) VirtualKeyCacheFactory.getInstance().get())
                .selectForAuthorization(Arrays.asList(shortOnline, longOnline, offline)).blockingGet();
        // the online key valid longest, the offline key as second
        assertEquals("vk-2", selection.getPrimaryKey().getId());
        assertEquals("vk-3", selection.getSecondaryKey().getId());
    }
}
