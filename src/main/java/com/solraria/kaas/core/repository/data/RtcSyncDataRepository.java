/*
 * Performs RTC sync by handing each RtcSyncJsonRequest to a data source obtained from
 * RtcSyncDataSources, and supports Android parceling. The repository holds only the sources
 * object, which is written as a nested Parcelable and read back with its class loader.
 */
package com.solraria.kaas.core.repository.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.data.datasource.RtcSyncDataSources;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;

import io.reactivex.Single;

@Keep
public class RtcSyncDataRepository implements RtcSyncRepository {

  /**
   * This creator is required by the Parcelable contract. It builds instances through the protected
   * Parcel constructor and sizes arrays for bulk reads.
   */
  public static final Parcelable.Creator<RtcSyncDataRepository> CREATOR = new Parcelable.Creator<RtcSyncDataRepository>() {
    @Override
    public RtcSyncDataRepository createFromParcel(Parcel in) {
        return new RtcSyncDataRepository(in);
    }

    @Override
    public RtcSyncDataRepository[] newArray(int size) {
        return new RtcSyncDataRepository[size];
    }
  };

  private final RtcSyncDataSources rtcSyncDataStoreFactory;

  protected RtcSyncDataRepository(Parcel in) {
    this.rtcSyncDataStoreFactory = in.readParcelable(RtcSyncDataSources.class.getClassLoader());
  }

  public RtcSyncDataRepository(RtcSyncDataSources rtcSyncDataStoreFactory) {
    this.rtcSyncDataStoreFactory = rtcSyncDataStoreFactory;
  }

  @Override
  public Single<RtcSyncPrivate> getRtcSync(RtcSyncJsonRequest rtcSyncJsonRequest) {
    // A source is requested on every call. getRtcSync delegates to that source's syncRtc and
    // returns its Single without mapping.
    return rtcSyncDataStoreFactory.createRtcSyncDataSource().syncRtc(rtcSyncJsonRequest);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(this.rtcSyncDataStoreFactory, flags);
  }
}
