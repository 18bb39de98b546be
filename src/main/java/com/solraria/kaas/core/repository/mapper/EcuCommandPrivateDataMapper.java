/*
 * Converts EcuCommandPrivate values into EcuCommandEntity pairs, either one at a time or over a
 * whole collection. It is Parcelable but has no fields, so parcelling writes and reads nothing.
 */
package com.solraria.kaas.core.repository.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.solraria.kaas.core.EcuCommandPrivate;
import com.solraria.kaas.core.repository.entity.EcuCommandEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Keep
public class EcuCommandPrivateDataMapper implements Parcelable {


  public EcuCommandPrivateDataMapper() {
  }

  /**
   * Reads nothing, which matches writeToParcel.
   */
  protected EcuCommandPrivateDataMapper(Parcel in) {
  }

  public static final Creator<EcuCommandPrivateDataMapper> CREATOR = new Creator<EcuCommandPrivateDataMapper>() {
    @Override
    public EcuCommandPrivateDataMapper createFromParcel(Parcel in) {
      return new EcuCommandPrivateDataMapper(in);
    }

    @Override
    public EcuCommandPrivateDataMapper[] newArray(int size) {
      return new EcuCommandPrivateDataMapper[size];
    }
  };

  /**
   * Returns null for null input; otherwise the entity's first value is the shared device id and
   * its second is the encoded command.
   */
  public EcuCommandEntity transform(EcuCommandPrivate entity) {
    EcuCommandEntity requestEntity = null;
    if (entity != null) {
      requestEntity = new EcuCommandEntity();
      requestEntity.setFirst(entity.getSharedDeviceId());
      requestEntity.setSecond(entity.getEncodedCommand());
    }
    return requestEntity;
  }

  /**
   * Loops over the collection directly, so the collection must not be null; null elements are
   * skipped, so [a, null, b] yields two entities in that order.
   */
  public List<EcuCommandEntity> transform(Collection<EcuCommandPrivate> list) {
    List<EcuCommandEntity> requestEntities = new ArrayList<>();
    for (EcuCommandPrivate entity : list) {
      EcuCommandEntity requestEntity = transform(entity);
      if (requestEntity != null) {
        requestEntities.add(requestEntity);
      }
    }
    return requestEntities;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {

  }
}
