package com.solraria.cosma.communication.io;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * Result of a WriteDataRequest, linked to it by request ID rather than by object reference.
 */
@Keep
public class WriteDataResponse implements Parcelable {

  /**
   * Specifies possible result states of an {@link WriteDataRequest}. If the request was successful
   * the state is set to {@link State#SUCCESSFUL}.
   */
  @Keep
  public enum State {

    SUCCESSFUL,
    ERROR_NO_DEVICE_CONNECTED,
    ERROR_NO_DEVICE_CAN_HANDLE_REQUEST,
    ERROR_BLE_COMMUNICATION_FAILED,
    ERROR_TIMEOUT,
    ERROR_UNKNOWN
  }

  private final int requestId;
  private final State state;

  private WriteDataResponse(final int requestId, final State state) {
    this.requestId = requestId;
    this.state = state;
  }

  /**
   * Reads the request ID and then the state ordinal, matching writeToParcel. -1 restores a null
   * state.
   */
  protected WriteDataResponse(final Parcel in) {
    this.requestId = in.readInt();
    final State[] values = State.values();
    final int stateOrdinal = in.readInt();
    // The ordinal indexes State.values(), so the order of the State constants is part of the
    // parcelled format.
    this.state = stateOrdinal < 0 ? null : values[stateOrdinal];
  }

  /**
   * Builds a response with given request ID and operation result state.
   *
   * @param requestId the request ID of the original request
   * @param state     the state
   * @return The built instance
   */
  public static WriteDataResponse build(final int requestId, final State state) {
    return new WriteDataResponse(requestId, state);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Returns the request ID of the original request for which this response is related.
   *
   * @return The request ID
   */
  public int getRequestId() {
    return this.requestId;
  }

  /**
   * Returns the state of the response.
   *
   * @return The state
   */
  public State getState() {
    return this.state;
  }

  /**
   * Returns {@code true} if the original request returns with {@link State#SUCCESSFUL}.
   *
   * @return {@code true} if the original request was successful, otherwise {@code false}
   */
  public boolean isSuccessful() {
    // Called on the constant, so a null state yields false instead of throwing.
    return State.SUCCESSFUL.equals(this.state);
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    dest.writeInt(this.requestId);
    // -1 stands for a null state.
    dest.writeInt(this.state == null ? -1 : this.state.ordinal());
  }

  public static final Creator<WriteDataResponse> CREATOR = new Creator<WriteDataResponse>() {
    @Override
    public WriteDataResponse createFromParcel(final Parcel in) {
      return new WriteDataResponse(in);
    }

    @Override
    public WriteDataResponse[] newArray(final int size) {
      return new WriteDataResponse[size];
    }
  };
}
