/*
 * Supplies ECU messages as streams of EcuMessagePrivate lists. The observing methods read from the
 * local data source, and lookups by a list of ids read from the remote one. Each chain fetches
 * EcuMessageEntity lists, replaces a NetworkConnectionException with the local source's full
 * message stream, and only then maps entities to private messages, so fallback data passes through
 * the same mapper. The sources and the mapper are the only state, and both are parceled in a fixed
 * order.
 */
package com.solraria.kaas.core.repository.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.data.datasource.EcuMessageDataSource;
import com.solraria.kaas.core.repository.data.datasource.EcuMessageDataSources;
import com.solraria.kaas.core.repository.entity.EcuMessageEntity;
import com.solraria.kaas.core.repository.entity.mapper.EcuMessageEntityDataMapper;
import com.solraria.kaas.core.repository.exception.NetworkConnectionException;

import io.reactivex.functions.Function;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

import org.reactivestreams.Publisher;

@Keep
public class EcuMessageDataRepository implements EcuMessageRepository {

    public static final Parcelable.Creator<EcuMessageDataRepository> CREATOR = new Parcelable.Creator<EcuMessageDataRepository>() {
        @Override
        public EcuMessageDataRepository createFromParcel(Parcel in) {
            return new EcuMessageDataRepository(in);
        }

        @Override
        public EcuMessageDataRepository[] newArray(int size) {
            return new EcuMessageDataRepository[size];
        }
    };

    private final EcuMessageEntityDataMapper ecuMessageEntityDataMapper;
    private final EcuMessageDataSources ecuMessageDataStoreFactory;

    /**
     * Fields are read in the same order writeToParcel writes them, sources first and then mapper.
     * Changing the order on either side would put each value in the wrong field.
     */
    protected EcuMessageDataRepository(Parcel in) {
        this.ecuMessageDataStoreFactory = in.readParcelable(EcuMessageDataSources.class.getClassLoader());
        this.ecuMessageEntityDataMapper = in.readParcelable(EcuMessageEntityDataMapper.class.getClassLoader());
    }

    public EcuMessageDataRepository(
        EcuMessageDataSources ecuMessageDataStoreFactory,
        EcuMessageEntityDataMapper ecuMessageEntityDataMapper
    ) {
        this.ecuMessageDataStoreFactory = ecuMessageDataStoreFactory;
        this.ecuMessageEntityDataMapper = ecuMessageEntityDataMapper;
    }

    @Override
    public Flowable<List<EcuMessagePrivate>> getEcuMessages() {
        // fromCallable delays the localDataSource lookup until subscription, so a failure there
        // arrives as onError, and each subscriber triggers its own lookup.
        return Flowable.fromCallable(ecuMessageDataStoreFactory::localDataSource)
            .flatMap(EcuMessageDataSource::observeEcuMessages)
            .onErrorResumeNext(handleFlowableNetworkConnectionException())
            .map(ecuMessageEntityDataMapper::toPrivateMessages);
    }

    @Override
    public Flowable<List<EcuMessagePrivate>> getEcuMessages(final String id) {
        // This has the same shape as the no-argument variant, but the captured id selects a single
        // message stream through observeEcuMessage.
        return Flowable.fromCallable(ecuMessageDataStoreFactory::localDataSource)
            .flatMap(ecuMessageDataSource -> ecuMessageDataSource.observeEcuMessage(id))
            .onErrorResumeNext(handleFlowableNetworkConnectionException())
            .map(ecuMessageEntityDataMapper::toPrivateMessages);
    }

    @Override
    public Single<List<EcuMessagePrivate>> getEcuMessages(final List<String> ids) {
        // Single.just evaluates remoteDataSource() as soon as this method runs, not on subscribe.
        // An exception from it is therefore thrown to the caller instead of being emitted.
        return Single.just(ecuMessageDataStoreFactory.remoteDataSource())
            .flatMap(ecuMessageDataSource -> ecuMessageDataSource.getEcuMessages(ids))
            .onErrorResumeNext(handleSingleNetworkConnectionException())
            .map(ecuMessageEntityDataMapper::toPrivateMessages);
    }

    @Override
    public void evictAll() {
        ecuMessageDataStoreFactory.localDataSource().getSharedDeviceId();
    }

    /**
     * This fallback serves the Flowable chains. Only NetworkConnectionException is replaced, by
     * the local observeEcuMessages stream, and any other error is re-emitted unchanged.
     */
    private Function<Throwable, Publisher<? extends List<EcuMessageEntity>>> handleFlowableNetworkConnectionException() {
        return throwable -> {
            if (throwable instanceof NetworkConnectionException) {
                return ecuMessageDataStoreFactory.localDataSource().observeEcuMessages();
            }
            return Flowable.error(throwable);
        };
    }

    /**
     * This is the Single counterpart. It takes the first list from the local stream with
     * firstOrError, which signals NoSuchElementException if that stream completes without
     * emitting.
     */
    private Function<Throwable, io.reactivex.SingleSource<? extends List<EcuMessageEntity>>> handleSingleNetworkConnectionException() {
        return throwable -> {
            if (throwable instanceof NetworkConnectionException) {
                return ecuMessageDataStoreFactory.localDataSource().observeEcuMessages().firstOrError();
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
        // The write order must match the Parcel constructor's read order, sources and then mapper.
        dest.writeParcelable(this.ecuMessageDataStoreFactory, flags);
        dest.writeParcelable(this.ecuMessageEntityDataMapper, flags);
    }
}
