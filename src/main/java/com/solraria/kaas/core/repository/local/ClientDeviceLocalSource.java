package com.solraria.kaas.core.repository.local;

import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.EcuCommandEntity;

import io.reactivex.Single;

import java.util.List;

/**
 * Public interface contract for managing local data operations.
 */
public interface ClientDeviceLocalSource extends Parcelable {

    /**
     * Reads all entries of the data source.
     *
     * @return Deferred list of {@link EcuCommandEntity} objects
     */
    Single<List<EcuCommandEntity>> observeAll();

    /**
     * Persists list of Ecu Commands into data source.
     *
     * @param ecuCommandEntities List of {@link EcuCommandEntity} objects to be saved
     */
    void saveAll(final List<EcuCommandEntity> ecuCommandEntities);

    /**
     * Returns nothing, so the caller gets no indication of which entries, if any, were affected.
     */
    void clear();

}
