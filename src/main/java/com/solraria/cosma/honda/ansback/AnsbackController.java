package com.solraria.cosma.honda.ansback;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.solraria.cosma.honda.internal.util.ParcelUtils;
import com.solraria.cosma.honda.rke.RkeResponse;

import io.reactivex.Single;

import java.util.Locale;

/**
 * A controller class to manage the Ansback component.
 */
@Keep
public interface AnsbackController {

  /**
   * Represents a range of options to configure the behaviour of the Ansback component.
   */
  @Keep
  class Options implements Parcelable {
    /**
     * Needed for Parcelable: it rebuilds Options through the Parcel constructor.
     */
    public static final Creator<Options> CREATOR = new Creator<Options>() {
      @Override
      public Options createFromParcel(Parcel parcel) {
        return new Options(parcel);
      }

      @Override
      public Options[] newArray(int i) {
        return new Options[i];
      }
    };

    /**
     * Immutable once built. Instances come only from Builder.build or from a Parcel.
     */
    private final int amount;
    private final AmountUnit amountUnit;
    private final boolean buzzerEnabled;
    private final boolean hazardEnabled;
    private final boolean headlightEnabled;
    private final boolean hornEnabled;
    private final boolean smallLightEnable;
  
    @Override
    public int describeContents() {
      // No file descriptors are written, so no special content flags are reported.
      return 0;
    }
  
    public int getAmount() {
      return amount;
    }
    public AmountUnit getAmountUnit() {
      return amountUnit;
    }
    public boolean isBuzzerEnabled() {
      return buzzerEnabled;
    }
    public boolean isHazardEnabled() {
      return hazardEnabled;
    }
    public boolean isHeadlightEnabled() {
      return headlightEnabled;
    }
    public boolean isHornEnabled() {
      return hornEnabled;
    }
    public boolean isSmallLightEnable() {
      return smallLightEnable;
    }
  
    private Options(int amount, AmountUnit amountUnit, boolean buzzerEnabled, boolean hazardEnabled,
                    boolean headlightEnabled, boolean hornEnabled, boolean smallLightEnable) {
      this.amount = amount;
      this.amountUnit = amountUnit;
      this.buzzerEnabled = buzzerEnabled;
      this.hazardEnabled = hazardEnabled;
      this.headlightEnabled = headlightEnabled;
      this.hornEnabled = hornEnabled;
      this.smallLightEnable = smallLightEnable;
    }
  
    /**
     * Reads fields in exactly the order writeToParcel writes them: amount, five flag bytes, then
     * the unit. Changing one side alone misreads every later field.
     */
    protected Options(Parcel in) {
      amount = in.readInt();
      // Each flag travels as one byte, and any nonzero byte reads back as true.
      buzzerEnabled = in.readByte() != 0;
      hazardEnabled = in.readByte() != 0;
      headlightEnabled = in.readByte() != 0;
      hornEnabled = in.readByte() != 0;
      smallLightEnable = in.readByte() != 0;
      // ParcelUtils.readEnum is given AmountUnit.values(), so edits to AmountUnit affect how
      // parcelled Options decode.
      amountUnit = ParcelUtils.readEnum(in, AmountUnit.values());
    }
  
    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // Write order must mirror Options(Parcel): amount, buzzer, hazard, headlight, horn, small
      // light, then the unit.
      dest.writeInt(amount);
      dest.writeByte((byte) (buzzerEnabled ? 1 : 0));
      dest.writeByte((byte) (hazardEnabled ? 1 : 0));
      dest.writeByte((byte) (headlightEnabled ? 1 : 0));
      dest.writeByte((byte) (hornEnabled ? 1 : 0));
      dest.writeByte((byte) (smallLightEnable ? 1 : 0));
      ParcelUtils.writeEnum(dest, amountUnit);
    }
  
    /**
     * A builder class to assemble all individual options for the
     * {@link AnsbackController#startAnsback(Options)} method.
     */
    @Keep
    public static class Builder {
      private boolean buzzerEnabled;
      private int amount;
      private boolean hazardEnabled;
      private boolean headlightEnabled;
      private boolean hornEnabled;
      private boolean smallLightEnable;
      /**
       * Without setter calls, build yields amount 0 in SECONDS with every signal off.
       */
      private AmountUnit amountUnit = AmountUnit.SECONDS;

      public Builder() {}
    
      /**
       * Sets the amount of the Ansback operation.
       * 
       * @param time The amount of the operation, between 0 and 255.
       * @param unit The unit of the amount.
       * @return the builder
       */
      public Builder setAmount(int time, AmountUnit unit) {
        // The range fits one unsigned byte: 255 is accepted, while 256 or -1 throws. The unit
        // changes only when the check passes.
        if (time < 0 || time > 255) {
          throw new IllegalArgumentException("amount has to be between 0 and 255.");
        }
        this.amount = time;
        this.amountUnit = unit;
        return this;
      }

      /**
       * Sets whether the Buzzer should be activated during the operation.
       * 
       * @param enabled true, if the Buzzer should be activated
       * @return the builder
       */
      public Builder setBuzzerEnabled(boolean enabled) {
        buzzerEnabled = enabled;
        return this;
      }

      /**
       * Sets whether the Hazard lights should flash during the operation.
       * 
       * @param enabled true, if the Hazard lights should flash
       * @return the builder
       */
      public Builder setHazardEnabled(boolean enabled) {
        hazardEnabled = enabled;
        return this;
      }
    
      /**
       * Sets whether the Headlights should be activated during the operation.
       * 
       * @param enabled true, if the Headlights should be activated
       * @return the builder
       */
      public Builder setHeadlightEnabled(boolean enabled) {
        headlightEnabled = enabled;
        return this;
      }
    
      /**
       * Sets whether the Horn should be activated during the operation.
       * 
       * @param enabled true, if the Horn should be activated
       * @return the builder
       */
      public Builder setHornEnabled(boolean enabled) {
        hornEnabled = enabled;
        return this;
      }
    
      /**
       * Sets whether small lights should be activated during the operation.
       * 
       * @param enabled true, if small lights should be activated
       * @return the builder
       */
      public Builder setSmallLightEnable(boolean enabled) {
        smallLightEnable = enabled;
        return this;
      }
    
      /**
       * Generates the configuration according to the defined options.
       * 
       * @return the configuration to activate Ansback
       */
      public Options build() {
        // Each call creates a new Options, so later setter calls leave earlier results unchanged
        // and the builder can be reused.
        return new Options(
            amount,
            amountUnit,
            buzzerEnabled,
            hazardEnabled,
            headlightEnabled,
            hornEnabled,
            smallLightEnable);
      }

      /**
       * Describes the builder's pending values. Options itself defines no toString.
       */
      @Override
      public String toString() {
        return String.format(Locale.US,
            "Ansback.Options horn=%b, small-light=%b, buzzer=%b, headlight=%b, hazard=%b, " +
                "amountUnit=%s, amount=%d",
            hornEnabled,
            smallLightEnable,
            buzzerEnabled,
            headlightEnabled,
            hazardEnabled,
            amountUnit,
            amount);
      }
    }
  }

  /**
   * Represents the amount unit for the Ansback options.
   * Currently only times and seconds can be set.
   */
  @Keep
  enum AmountUnit {
    TIMES, SECONDS
  }

  /**
   * Requests the Ansback operation to start according to the {@link Options} given.
   * 
   * @param options The configuration for the Ansback operation
   * @return a deferred containing the response on the request
   */
  Single<RkeResponse> startAnsback(Options options);

  /**
   * Stops the Ansback operation.
   * 
   * @return a deferred containing the response on the request
   */
  Single<RkeResponse> stopAnsback();
}
