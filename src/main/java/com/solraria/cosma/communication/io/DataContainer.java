package com.solraria.cosma.communication.io;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.Arrays;

/**
 * Parcelable pairing a byte array with a Type. Instances come only from the two factory methods or
 * from a Parcel.
 */
@Keep
public class DataContainer implements Parcelable {

  /**
   * Specifies the content type of the {@link DataContainer}.
   */
  @Keep
  public enum Type {

    /**
     * The {@link DataContainer} holds payload data.
     */
    PAYLOAD,

    /**
     * The {@link DataContainer} holds warning data.
     */
    WARNING
  }

  private final byte[] data;
  private final Type type;

  /**
   * Reads fields in the order writeToParcel writes them: byte array first, then the type ordinal.
   * A stored -1 restores a null type.
   */
  protected DataContainer(final Parcel in) {
    this.data = in.createByteArray();
    final Type[] values = Type.values();
    final int typeOrdinal = in.readInt();
    // The ordinal indexes Type.values(), so reordering or inserting Type constants changes how
    // already parcelled data is read back.
    this.type = typeOrdinal < 0 ? null : values[typeOrdinal];
  }

  private DataContainer(final Type type, final byte[] data) {
    this.data = data;
    this.type = type;
  }

  /**
   * Builds a new {@link DataContainer} containing the given {@code data} byte array and type
   * {@link Type#PAYLOAD}.
   *
   * @param data the data to be included
   * @return The built {@link DataContainer}
   */
  public static DataContainer buildForPayload(final byte... data) {
    return new DataContainer(Type.PAYLOAD, data);
  }

  /**
   * Builds a new {@link DataContainer} containing the given {@code data} byte array and type
   * {@link Type#WARNING}.
   *
   * @param data the data to be included
   * @return The built {@link DataContainer}
   */
  public static DataContainer buildForWarning(final byte... data) {
    return new DataContainer(Type.WARNING, data);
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
    if (o == null || DataContainer.class != o.getClass()) {
      return false;
    }
    final DataContainer that = (DataContainer) o;
    // Array contents, not identity, decide equality. Containers built from separate arrays with
    // the same bytes and type are equal.
    if (!Arrays.equals(data, that.data)) {
      return false;
    }
    return type == that.type;
  }

  /**
   * Returns the {@code byte[]} included in this {@link DataContainer} instance.
   *
   * @return The data as {@code byte[]}
   */
  public byte[] getData() {
    return data;
  }

  /**
   * Returns the type of this {@link DataContainer}.
   *
   * @return The type
   */
  public Type getType() {
    return type;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode() {
    int result = Arrays.hashCode(data);
    result = 31 * result + type.hashCode();
    return result;
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    dest.writeByteArray(this.data);
    // -1 marks a null type, matching the check in the Parcel constructor.
    dest.writeInt(this.type == null ? -1 : this.type.ordinal());
  }

  public static final Creator<DataContainer> CREATOR = new Creator<DataContainer>() {
    @Override
    public DataContainer createFromParcel(final Parcel in) {
      return new DataContainer(in);
    }

    @Override
    public DataContainer[] newArray(final int size) {
      return new DataContainer[size];
    }
  };
}
