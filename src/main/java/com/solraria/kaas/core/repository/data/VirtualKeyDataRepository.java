/*
 * Manages virtual keys across a remote and a local data source supplied by VirtualKeyDataSources,
 * converting between VirtualKeyPrivate and VirtualKeyEntity with two mappers. Create, update and
 * revoke go to the remote source. Saving, lookups by id and the local stream use the local source.
 * getVirtualKeys and refreshVirtualKeys read remotely but swap a NetworkConnectionException for
 * the local key stream before mapping, so callers receive locally stored entities when the network
 * fails. The sources and both mappers are the only state and are parceled in a fixed order.
 */
package com.solraria.kaas.core.repository.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.VirtualKeyRevocationResult;
import com.solraria.kaas.core.repository.data.datasource.VirtualKeyDataSource;
import com.solraria.kaas.core.repository.data.datasource.VirtualKeyDataSources;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityDataMapper;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityMapper;
import com.solraria.kaas.core.repository.exception.NetworkConnectionException;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;

import io.reactivex.functions.Function;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

import org.reactivestreams.Publisher;

@Keep
public class VirtualKeyDataRepository implements VirtualKeyRepository {

    public static final Parcelable.Creator<VirtualKeyDataRepository> CREATOR = new Parcelable.Creator<VirtualKeyDataRepository>() {
        @Override
        public VirtualKeyDataRepository createFromParcel(Parcel in) {
            return new VirtualKeyDataRepository(in);
        }

        @Override
        public VirtualKeyDataRepository[] newArray(int size) {
            return new VirtualKeyDataRepository[size];
        }
    };

    private final VirtualKeyDataSources virtualKeyDataStoreFactory;
    /**
     * Maps entities to VirtualKeyPrivate and is used on every read and write path that returns
     * keys.
     */
    private final VirtualKeyEntityDataMapper virtualKeyEntityDataMapper;
    /**
     * Maps the other way, from private keys to entities. It is used only in updateVirtualKeys,
     * before saving.
     */
    private final VirtualKeyEntityMapper virtualKeyPrivateDataMapper;

    /**
     * The read order must match writeToParcel exactly: sources, then the entity mapper, then the
     * private mapper.
     */
    protected VirtualKeyDataRepository(Parcel in) {
        this.virtualKeyDataStoreFactory = in.readParcelable(VirtualKeyDataSources.class.getClassLoader());
        this.virtualKeyEntityDataMapper = in.readParcelable(VirtualKeyEntityDataMapper.class.getClassLoader());
        this.virtualKeyPrivateDataMapper = in.readParcelable(VirtualKeyEntityMapper.class.getClassLoader());
    }

    public VirtualKeyDataRepository(
        VirtualKeyDataSources virtualKeyDataStoreFactory,
        VirtualKeyEntityDataMapper virtualKeyEntityDataMapper,
        VirtualKeyEntityMapper virtualKeyPrivateDataMapper
    ) {
        this.virtualKeyDataStoreFactory = virtualKeyDataStoreFactory;
        this.virtualKeyEntityDataMapper = virtualKeyEntityDataMapper;
        this.virtualKeyPrivateDataMapper = virtualKeyPrivateDataMapper;
    }

    @Override
    public Single<List<VirtualKeyPrivate>> updateVirtualKeys(List<VirtualKeyPrivate> data) {
        // The input is converted to entities first and saved locally. The result is mapped from
        // what saveVirtualKeys emits, not from the input list.
        return Single.just(data)
            .map(virtualKeyPrivateDataMapper::toEntities)
            .flatMap(virtualKeyEntities -> virtualKeyDataStoreFactory.virtualKeyLocal().saveVirtualKeys(virtualKeyEntities))
            .map(virtualKeyEntityDataMapper::toVirtualKeys);
    }

    @Override
    public Single<VirtualKeyPrivate> updateVirtualKey(UpdateVirtualKeyJsonRequest updateVirtualKeyRequest) {
        // Single.just resolves virtualKeyRemote() when this method is called, not on subscribe, so
        // a failure there is thrown directly from the method. createVirtualKey and
        // revokeVirtualKey behave the same way.
        return Single.just(virtualKeyDataStoreFactory.virtualKeyRemote())
            .flatMap(virtualKeyDataSource -> virtualKeyDataSource.updateVirtualKey(updateVirtualKeyRequest))
            .map(virtualKeyEntityDataMapper::toVirtualKey);
    }

    @Override
    public Single<VirtualKeyRevocationResult> revokeVirtualKey(RevokeVirtualKeyJsonRequest revokeVirtualKeyRequest) {
        // The response content is ignored. Any successful emission becomes SUCCESSFUL, while an
        // error from the remote call passes through as onError.
        return Single.just(virtualKeyDataStoreFactory.virtualKeyRemote())
            .flatMap(virtualKeyDataSource -> virtualKeyDataSource.revokeVirtualKey(revokeVirtualKeyRequest))
            .map(response -> VirtualKeyRevocationResult.SUCCESSFUL);
    }

    @Override
    public Flowable<List<VirtualKeyPrivate>> getVirtualKeys() {
        // fromCallable delays the remote lookup until subscription. The error handler sits before
        // map, so fallback entities are converted as well.
        return Flowable.fromCallable(virtualKeyDataStoreFactory::virtualKeyRemote)
            .flatMap(VirtualKeyDataSource::observeVirtualKeys)
            .onErrorResumeNext(handleFlowableNetworkConnectionException())
            .map(virtualKeyEntityDataMapper::toVirtualKeys);
    }

    @Override
    public Flowable<List<VirtualKeyPrivate>> getLocalVirtualKeys() {
        // There is no network fallback here because this stream is local only, so errors reach the
        // subscriber directly.
        return Flowable.fromCallable(virtualKeyDataStoreFactory::virtualKeyLocal)
            .flatMap(VirtualKeyDataSource::observeVirtualKeys)
            .map(virtualKeyEntityDataMapper::toVirtualKeys);
    }

    @Override
    public Single<List<VirtualKeyPrivate>> getVirtualKey(String deviceId) {
        // Every key the local source finds for this id is returned as one mapped list.
        return Single.fromCallable(() -> virtualKeyDataStoreFactory.virtualKeyLocal())
            .flatMap(virtualKeyDataSource -> virtualKeyDataSource.getVirtualKeysById(deviceId))
            .map(virtualKeyEntityDataMapper::toVirtualKeys);
    }

    @Override
    public Single<VirtualKeyPrivate> getVirtualKey(String deviceId, boolean isAssetId) {
        // This single-key variant passes isAssetId to the local source unchanged, and maps the one
        // resulting entity.
        return Single.fromCallable(() -> virtualKeyDataStoreFactory.virtualKeyLocal())
            .flatMap(virtualKeyDataSource -> virtualKeyDataSource.getVirtualKey(deviceId, isAssetId))
            .map(virtualKeyEntityDataMapper::toVirtualKey);
    }

    @Override
    public Single<VirtualKeyPrivate> createVirtualKey(CreateVirtualKeyJsonRequest createVirtualKeyRequest) {
        // The entity created remotely is mapped to a single VirtualKeyPrivate.
        return Single.just(virtualKeyDataStoreFactory.virtualKeyRemote())
            .flatMap(virtualKeyDataSource -> virtualKeyDataSource.createVirtualKey(createVirtualKeyRequest))
            .map(virtualKeyEntityDataMapper::toVirtualKey);
    }

    @Override
    public Single<List<VirtualKeyPrivate>> refreshVirtualKeys() {
        // Entity lists come from the remote source's getSharedDeviceId. On a
        // NetworkConnectionException, the Single helper substitutes the first list from the local
        // stream.
        return Single.fromCallable(virtualKeyDataStoreFactory::virtualKeyRemote)
            .flatMap(VirtualKeyDataSource::getSharedDeviceId)
            .onErrorResumeNext(handleSingleNetworkConnectionException())
            .map(virtualKeyEntityDataMapper::toVirtualKeys);
    }

    @Override
    public void evictAll() {
        // Only the local store is cleared. The remote source is not touched.
        virtualKeyDataStoreFactory.virtualKeyLocal().clearVirtualKeys();
    }

    /**
     * This Flowable fallback replaces only NetworkConnectionException with the local
     * observeVirtualKeys stream and re-emits every other error.
     */
    private Function<Throwable, Publisher<? extends List<VirtualKeyEntity>>> handleFlowableNetworkConnectionException() {
        return throwable -> {
            if (throwable instanceof NetworkConnectionException) {
                return virtualKeyDataStoreFactory.virtualKeyLocal().observeVirtualKeys();
            }
            return Flowable.error(throwable);
        };
    }

    /**
     * This Single fallback takes the first local list through firstOrError, which fails with
     * NoSuchElementException if the local stream completes empty.
     */
    private Function<Throwable, io.reactivex.SingleSource<? extends List<VirtualKeyEntity>>> handleSingleNetworkConnectionException() {
        return throwable -> {
            if (throwable instanceof NetworkConnectionException) {
                return virtualKeyDataStoreFactory.virtualKeyLocal().observeVirtualKeys().firstOrError();
            }
            return Single.error(throwable);
        };
    }

    private Function<Throwable, io.reactivex.SingleSource<? extends List<VirtualKeyEntity>>> handleNetworkConnectionException(String deviceId) {
        return throwable -> {
            if (throwable instanceof NetworkConnectionException) {
                return virtualKeyDataStoreFactory.virtualKeyLocal().getVirtualKeysById(deviceId);
            }
            return Single.error(throwable);
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor: sources, then entity mapper, then private
        // mapper.
        dest.writeParcelable(this.virtualKeyDataStoreFactory, flags);
        dest.writeParcelable(this.virtualKeyEntityDataMapper, flags);
        dest.writeParcelable(this.virtualKeyPrivateDataMapper, flags);
    }
}
