package com.solraria.cosma.communication.io;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.Arrays;

@Keep
public class WriteDataRequest implements Parcelable {

  /**
   * Multiplier applied to the payload hash in hashCode.
   */
  private static final int HASH_SALT = 31;

  private final int requestId;
  private final byte[] payLoad;

  private WriteDataRequest(final int requestId, final byte[] payLoad) {
    this.requestId = requestId;
    this.payLoad = payLoad;
  }

  protected WriteDataRequest(final Parcel in) {
    this.requestId = in.readInt();
    this.payLoad = in.createByteArray();
  }

  /**
   * Builds a WriteDataRequest with given {@code payLoad} byte array and copies the request ID from
   * the given {@code previous} object.
   *
   * @param previous the previous {@link WriteDataRequest} to copy the request ID from
   * @param payLoad  the {@code byte[]} to set as payload
   * @return The built instance
   */
  public static WriteDataRequest build(final WriteDataRequest previous, final byte... payLoad) {
    // Reuses the ID of previous so the new payload belongs to the same request. previous must not
    // be null.
    return new WriteDataRequest(previous.requestId, payLoad);
  }

  /**
   * Builds a WriteDataRequest with given {@code payLoad} byte array and a random generated int
   * number as request ID.
   *
   * @param payLoad the {@code byte[]} to set as payload
   * @return The built instance
   */
  public static WriteDataRequest build(final byte... payLoad) {
    // Math.random() lies in [0, 1), so the ID ranges from 0 to Integer.MAX_VALUE - 1 and is never
    // negative.
    final int requestId = ((int) (Math.random() * Integer.MAX_VALUE));
    return new WriteDataRequest(requestId, payLoad);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || WriteDataRequest.class != o.getClass()) {
      return false;
    }

    final WriteDataRequest request = (WriteDataRequest) o;
    // Only the payload is compared. The request ID takes no part in equality.
    return Arrays.equals(this.payLoad, request.payLoad);
  }

  public byte[] getPayLoad() {
    return this.payLoad;
  }

  public int getRequestId() {
    return this.requestId;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode() {
    return HASH_SALT * Arrays.hashCode(this.payLoad);
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    // Field order must match the Parcel constructor: request ID, then payload.
    dest.writeInt(this.requestId);
    dest.writeByteArray(this.payLoad);
  }

  public static final Creator<WriteDataRequest> CREATOR = new Creator<WriteDataRequest>() {
    @Override
    public WriteDataRequest createFromParcel(final Parcel in) {
      return new WriteDataRequest(in);
    }

    @Override
    public WriteDataRequest[] newArray(final int size) {
      return new WriteDataRequest[size];
    }
  };
}
