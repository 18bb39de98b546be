/*
 * Contract for a Parcelable local store of EcuMessageEntity lists. It offers batch save and
 * delete, a Flowable lookup that takes a shared device id, a Flowable of all entries, and a
 * getSharedDeviceId call that returns nothing.
 */
package com.solraria.kaas.core.repository.local;

import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.EcuMessageEntity;

import java.util.List;

/**
 * Public interface contract for managing local ecu commands data operations.
 */
public interface EcuCommandLocalSource extends Parcelable {
    io.reactivex.Flowable<List<EcuMessageEntity>> findEcuCommands(final String sharedDeviceId);

    void saveEcuCommands(final List<EcuMessageEntity> ecuCommandEntities);

    void deleteEcuCommands(final List<EcuMessageEntity> ecuCommandEntities);

    io.reactivex.Flowable<List<EcuMessageEntity>> observeEcuCommands();

    void getSharedDeviceId();
}
