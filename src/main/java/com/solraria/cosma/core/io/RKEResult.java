package com.solraria.cosma.core.io;

import androidx.annotation.Keep;

/**
 * Represents a result of an RKE request which has been sent to a vehicle.
 */
@Keep
public class RKEResult {

  @Keep
  public enum State {
    SUCCESSFUL,
    ERROR_SENDING_REQUEST_FAILED,
    ERROR_TIMEOUT,
    ERROR_RIGHTINDEX_OUT_OF_RANGE,
    ERROR_UNKNOWN
  }

  /**
   * Always null for error results, since buildForError never sets a payload. Check isSuccessful
   * before reading it.
   */
  private final byte[] payload;
  private final State state;

  private RKEResult(byte[] payload, State state) {
    this.payload = payload;
    this.state = state;
  }

  /**
   * Creates a result object for a failed request. An error code is required which represents
   * the occurred error.
   * @param error the state describing the error
   * @return a result object having no payload
   */
  public static RKEResult buildForError(State error) {
    return new RKEResult(null, error);
  }

  /**
   * Creates a result object for a successful request including a payload.
   * @param payload a representation of the response
   * @return a result object having the payload included
   */
  public static RKEResult buildForSuccess(byte[] payload) {
    return new RKEResult(payload, State.SUCCESSFUL);
  }

  /**
   * The response which has been received.
   * @return the payload, or null for an error result
   */
  public byte[] getPayload() {
    return payload;
  }

  public State getState() {
    return state;
  }

  /**
   * Indicates, if the result state is {@link State#SUCCESSFUL}.
   * @return true, if successful
   */
  public boolean isSuccessful() {
    // Comparing from the constant's side returns false instead of throwing when state is null.
    return State.SUCCESSFUL.equals(state);
  }
}
