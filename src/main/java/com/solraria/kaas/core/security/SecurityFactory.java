/*
 * Enum singleton that lazily creates one SecurityController. It first initializes SecureHolder
 * with a keyguard validity in seconds, then builds a SecurityControllerImpl from a Config's TLS
 * handshake timeout, retry and key-pair-in-RAM settings. Config setters validate their input and
 * return this for chaining. Whichever getSecurityController overload runs first fixes the
 * controller, and later calls return that same instance.
 */
package com.solraria.kaas.core.security;

import android.content.Context;

import androidx.annotation.Keep;

import com.solraria.kaas.core.security.controller.SecurityControllerImpl;
import com.solraria.kaas.core.security.keys.di.SecureHolder;

import java.util.concurrent.TimeUnit;

/**
 * Provides ways to get the security controller.<br/>
 */
@Keep
public enum SecurityFactory {
    /**
     * The single instance; both getSecurityController overloads read and set its one
     * securityController field.
     */
    INSTANCE;


    /**
     * Controller configuration.
     * <p>With this object you can  set security timeouts / retries / ...</p>
     */
    @Keep
    public static class Config {

        /**
         * Serves as the field default and is also passed directly to SecureHolder by
         * getSecurityController(Context).
         */
        private static final int DEFAULT_KEYGUARD_VALIDITY = 60;

        private final Context context;

        private int tlsHandshakeTimeoutValue = 5;
        private TimeUnit tlsHandshakeTimeoutUnit = TimeUnit.SECONDS;
        private int tlsHandshakeRetryNumber = 0;
        private int tlsHandshakeRetryDelayValue = 0;
        private TimeUnit tlsHandshakeRetryDelayUnit = TimeUnit.MILLISECONDS;
        private int keyguardValidity = DEFAULT_KEYGUARD_VALIDITY;
        private TimeUnit keyguardValidityUnit = TimeUnit.SECONDS;
        /**
         * Zero is only the default and cannot be set again, because setKeyPairInRamDuration
         * rejects values of 0 or less.
         */
        private int keyPairInRamDurationValue = 0;
        /**
         * Takes keyguardValidityUnit's value at construction, which is SECONDS, so a later
         * setKeyguardValidity call does not change this unit.
         */
        private TimeUnit keyPairInRamDurationUnit = keyguardValidityUnit;

        public Config(Context context) {
            this.context = Utils.checkNotNull(context, "Context cannot be null");
        }

        /**
         * A value of 0 or less throws IllegalArgumentException; otherwise both fields are set and
         * the same Config is returned.
         */
        public Config setKeyPairInRamDuration(int value, TimeUnit unit) {
            if (value > 0) {
                keyPairInRamDurationValue = value;
                keyPairInRamDurationUnit = Utils.checkNotNull(unit, "Unit cannot be null");
            } else {
                throw new IllegalArgumentException("Material key in RAM value invalid");
            }
            return this;
        }

        public Config setKeyguardValidity(int value, TimeUnit unit) {
            if (value > 0) {
                keyguardValidityUnit = Utils.checkNotNull(unit, "Unit cannot be null");
                keyguardValidity = value;
            } else {
                throw new IllegalArgumentException("Keyguard validity value invalid");
            }
            return this;
        }

        /**
         * Zero retries and zero delay are both allowed. retryNumber is checked first, so when both
         * are negative the retry-number message is thrown.
         */
        public Config setTlsHandshakeRetryStrategy(int retryNumber, int delayValue, TimeUnit unit) {
            if (retryNumber < 0) {
                throw new IllegalArgumentException("TLS handshake retry number value invalid, min 0.");
            } else if (delayValue < 0) {
                throw new IllegalArgumentException("TLS handshake retry delay value invalid, min 0.");
            } else {
                tlsHandshakeRetryDelayUnit = Utils.checkNotNull(unit, "Unit cannot be null");
                tlsHandshakeRetryNumber = retryNumber;
                tlsHandshakeRetryDelayValue = delayValue;
            }
            return this;
        }

        public Config setTlsHandshakeTimeout(int value, TimeUnit unit) {
            if (value > 0) {
                tlsHandshakeTimeoutValue = value;
                tlsHandshakeTimeoutUnit = Utils.checkNotNull(unit, "Unit cannot be null");
            } else {
                throw new IllegalArgumentException("TLS handshake timeout value invalid");
            }
            return this;
        }

        /**
         * Converts to whole seconds for SecureHolder and casts the long to int. For example, 2
         * MINUTES gives 120 and 1500 MILLISECONDS truncates to 1.
         */
        private int getKeyguardValidity() {
            return (int) keyguardValidityUnit.toSeconds(keyguardValidity);
        }
    }

    // Instances
    private SecurityController securityController;

    /**
     * Creates Security controller with the given configuration
     * @param config Security configuration
     * @return security controller
     */
    private SecurityController createController(Config config) {
        return createKeystoreController(config);
    }

    private SecurityController createKeystoreController(Config config) {
        // keyguardValidity is not passed here; it only reaches SecureHolder in
        // getSecurityController.
        return new SecurityControllerImpl(config.context,
                config.tlsHandshakeTimeoutValue, config.tlsHandshakeTimeoutUnit,
                config.tlsHandshakeRetryNumber, config.tlsHandshakeRetryDelayValue, config.tlsHandshakeRetryDelayUnit,
                config.keyPairInRamDurationValue, config.keyPairInRamDurationUnit);
    }

    /**
     * Get default security controller.
     * @param context Android Context
     * @return SecurityController instance
     */
    public final SecurityController getSecurityController(Context context) {
        // The field is checked again inside the lock on this instance, so only the thread that
        // still finds it null creates the controller.
        if (securityController == null) {
            synchronized (this) {
                if (securityController == null) {
                    // SecureHolder is initialized before the controller is created. Because the
                    // Config is built separately, the keyguard validity here is always the
                    // 60-second default.
                    SecureHolder.initialize(context, Config.DEFAULT_KEYGUARD_VALIDITY);
                    securityController = createController(new Config(context));
                }
            }
        }
        return securityController;
    }

    /**
     * Get security controller.
     * @param config Configuration
     * @return SecurityController instance
     */
    public final SecurityController getSecurityController(Config config) {
        if (securityController == null) {
            synchronized (this) {
                if (securityController == null) {
                    // If a controller already exists, this config is ignored entirely, including
                    // its keyguard validity.
                    SecureHolder.initialize(config.context, config.getKeyguardValidity());
                    securityController = createController(config);
                }
            }
        }
        return securityController;
    }
}
