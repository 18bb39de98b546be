/*
 * Checks the Room repository database with real DAOs on a Robolectric application. Each test opens
 * a database named "kaas-test" that allows main-thread queries, so DAO calls run synchronously on
 * the test thread, and closes it afterwards. The tests cover inserting, looking up, replacing and
 * deleting virtual keys. They also check that the local source keeps a stored slot when a key is
 * saved again, and that ECU messages are stored, observed and deleted, with live updates through
 * Room.
 */
package com.solraria.kaas.core.repository.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;
import org.robolectric.RuntimeEnvironment;

import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.entity.EcuMessageEntity;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.local.VirtualKeyLocalSourceImpl;

import io.reactivex.subscribers.TestSubscriber;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RepositoryDatabaseTest {
    private RepositoryDatabase db;

    @Before
    public void open() {
        // This is a named database, not an in-memory one; allowMainThreadQueries lets the blocking
        // DAO calls run on the test thread.
        db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), RepositoryDatabase.class, "kaas-test")
                .allowMainThreadQueries().build();
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * Builds a key for device "car-1" whose validity ends at epoch millisecond 1000 and which has
     * no slot; only the id and the online flag vary.
     */
    private static VirtualKeyEntity key(String id, boolean online) {
        VirtualKeyEntity key = new VirtualKeyEntity();
        key.setId(id);
        key.setFlagClientDevicePublicKeyOnline(online);
        key.setSharedDeviceId("car-1");
        key.setValidityEndDate(new Date(1000L));
        key.setSlotId(null);
        return key;
    }

    @Test
    public void virtualKeysAreStoredReadBackAndDeleted() {
        VirtualKeyDao dao = db.virtualKeyDao();
        // The same id is inserted twice with different online flags. The count of three checked
        // below shows that the flag is part of what keeps these rows apart.
        dao.insert(key("vk-1", true), key("vk-1", false), key("vk-2", true));

        VirtualKeyEntity read = dao.getVirtualKey("vk-1", true);
        assertEquals("car-1", read.getSharedDeviceId());
        assertEquals(1000L, read.getValidityEndDate().getTime());
        assertNull(read.getValidityStartDate());
        assertNull(read.getSlotId());
        assertEquals(2, dao.findBySharedDeviceId("vk-1").size());
        assertEquals(3, dao.observeAll().blockingFirst().size());

        dao.replaceVirtualKeys(java.util.Collections.singletonList(key("vk-1", true)), null);
        assertNull(dao.getVirtualKey("vk-1", true));
        dao.deleteAll();
        assertTrue(dao.observeAll().blockingFirst().isEmpty());
    }

    @Test
    public void localSourceSavesANewKeyAndKeepsItsStoredSlot() {
        VirtualKeyLocalSourceImpl source = new VirtualKeyLocalSourceImpl(db);
        VirtualKeyEntity first = key("vk-1", true);
        // Slot 3 is set only on the first save. The second save passes a key with a null slot, yet
        // the read at the end still returns 3.
        first.setSlotId(3);
        source.saveVirtualKey(first);
        source.saveVirtualKeys(java.util.Collections.singletonList(key("vk-1", true)));

        assertEquals(Integer.valueOf(3), db.virtualKeyDao().getVirtualKey("vk-1", true).getSlotId());
    }

    @Test
    public void ecuMessagesAreStoredObservedAndDeleted() {
        EcuMessageDao dao = db.ecuMessageDao();
        TestSubscriber<List<EcuMessageEntity>> all = dao.observeAll().test();
        // Waits for Room's first emission, so the update caused by the insert arrives as the
        // second value.
        all.awaitCount(1);
        EcuMessageEntity message = new EcuMessageEntity();
        message.setId(5L);
        message.setSharedDeviceId("car-1");
        message.setEncodedMessage("AQI=");

        dao.insert(message);

        // the invalidation tracker emits the table again after the write
        all.awaitCount(2, io.reactivex.observers.BaseTestConsumer.TestWaitStrategy.SLEEP_10MS, 5000);
        // The second emission holds the inserted row with its encoded message unchanged.
        assertEquals("AQI=", all.values().get(1).get(0).getEncodedMessage());
        assertEquals(1, dao.observeBySharedDeviceId("car-1").blockingFirst().size());
        assertTrue(dao.observeBySharedDeviceId("car-2").blockingFirst().isEmpty());
        dao.delete(message);
        assertTrue(dao.observeAll().blockingFirst().isEmpty());
        dao.insert(message);
        // The assertion that follows expects no rows to remain after this call.
        dao.getSharedDeviceId();
        assertTrue(dao.observeAll().blockingFirst().isEmpty());
        // Ends the live query before close() shuts the database.
        all.dispose();
    }
}
