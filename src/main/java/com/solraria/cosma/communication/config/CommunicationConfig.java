/*
 * Parcelable bundle of the three collaborators the communication service needs: a vehicle
 * descriptor, an authentication controller and a notification controller. Callers build it through
 * Builder, which refuses to produce a config with any of the three missing. The Parcel constructor
 * and writeToParcel carry the same three fields through a Parcel, and the read order must mirror
 * the write order.
 */
package com.solraria.cosma.communication.config;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.solraria.cosma.communication.authentication.AuthenticationController;
import com.solraria.cosma.communication.notification.NotificationController;
import com.solraria.cosma.communication.vehicle.VehicleDescriptor;

@Keep
public class CommunicationConfig implements Parcelable {

    /**
     * Required by the Android Parcelable contract; newArray only allocates an array of the given
     * size with every slot null.
     */
    public static final Creator<CommunicationConfig> CREATOR = new Creator<CommunicationConfig>() {
        @Override
        public CommunicationConfig createFromParcel(Parcel in) {
            return new CommunicationConfig(in);
        }

        @Override
        public CommunicationConfig[] newArray(int size) {
            return new CommunicationConfig[size];
        }
    };

    private final VehicleDescriptor vehicleDescriptor;
    private final AuthenticationController authenticationController;
    private final NotificationController notificationController;

    /**
     * Reads in the order writeToParcel writes: vehicle descriptor, authentication controller,
     * notification controller; reordering either side would hand each field the wrong object. Each
     * read uses the class loader of the field's declared type to locate the concrete Parcelable
     * class.
     */
    protected CommunicationConfig(Parcel in) {
        vehicleDescriptor = in.readParcelable(VehicleDescriptor.class.getClassLoader());
        authenticationController = in.readParcelable(AuthenticationController.class.getClassLoader());
        notificationController = in.readParcelable(NotificationController.class.getClassLoader());
    }

    /**
     * Reached only through Builder.build, after every argument has been checked for null.
     */
    private CommunicationConfig(
            final NotificationController notificationController,
            final AuthenticationController authenticationController,
            final VehicleDescriptor vehicleDescriptor
    ) {
        this.notificationController = notificationController;
        this.authenticationController = authenticationController;
        this.vehicleDescriptor = vehicleDescriptor;
    }

    public AuthenticationController getAuthenticationController() {
        return authenticationController;
    }

    public NotificationController getNotificationController() {
        return notificationController;
    }

    public VehicleDescriptor getVehicleDescriptor() {
        return vehicleDescriptor;
    }

    @Keep
    public static class Builder {

        /**
         * Fields stay null until set; setters return this for chaining and may be called in any
         * order or repeatedly, with the last value winning.
         */
        private NotificationController notificationController;
        private AuthenticationController authenticationController;
        private VehicleDescriptor vehicleDescriptor;

        public Builder setNotificationController(
                final NotificationController notificationController
        ) {
            this.notificationController = notificationController;
            return this;
        }

        public Builder setAuthenticationController(
                final AuthenticationController authenticationController
        ) {
            this.authenticationController = authenticationController;
            return this;
        }

        public Builder setVehicleDescriptor(
                final VehicleDescriptor vehicleDescriptor
        ) {
            this.vehicleDescriptor = vehicleDescriptor;
            return this;
        }

        public CommunicationConfig build() {
            // Checks run in a fixed order, so when several collaborators are missing only the
            // notification controller is reported.
            if (notificationController == null) {
                throw new IllegalArgumentException(
                        "A NotificationController has to be provided."
                );
            } else if (authenticationController == null) {
                throw new IllegalArgumentException("An Authentication has to be provided.");
            } else if (vehicleDescriptor == null) {
                throw new IllegalArgumentException("VehicleDescriptor has to be provided.");
            } else {
                return new CommunicationConfig(
                        notificationController,
                        authenticationController,
                        vehicleDescriptor
                );
            }
        }
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are among the written contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags 0 is passed for each nested Parcelable; the write order here defines the read
        // order in the Parcel constructor.
        dest.writeParcelable(vehicleDescriptor, 0);
        dest.writeParcelable(authenticationController, 0);
        dest.writeParcelable(notificationController, 0);
    }
}
