/*
 * Bridges Java to a native security library that is loaded when the class is first initialized.
 * Public methods forward to private native methods. The native side calls back into the @Keep
 * private methods to deliver received data, outbound I/O bytes, session and authentication status,
 * and log lines. Those callbacks fan out to listeners set through the setters, and the status
 * callbacks also cache the latest TLS session state and authentication state. Each listener is a
 * single slot, so setting one replaces the previous one, and jniInit runs in the constructor
 * before any other native call on the instance.
 */
package com.solraria.kaas.core.security.core;

import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.solraria.kaas.logging.Plop;

final class JniSecurityCore {

	public interface DataReceivedListener {
		void onDataReceived(@NonNull final byte[] data);
	}

	public interface IoOutputListener {
		void onIoOutput(@NonNull final byte[] data);
	}

	public interface SessionStatusListener {
		void onSessionStatus(@NonNull final TlsSessionState state);
	}

	public interface AuthenticationStatusListener {
		void onAuthenticationStatus(@NonNull final DesfireStatus state);
	}


	static {
		// A failure to load here fails class initialization, so no instance can exist without the
		// library.
		System.loadLibrary("native-security-client");
	}


	private DataReceivedListener dataReceivedListener;
	private IoOutputListener ioOutputListener;
	private IoOutputListener desfireOutputListener;
	private SessionStatusListener sessionStatusListener;
	private SessionStatusListener desfireSessionStatusListener;
	private AuthenticationStatusListener authenticationStatusListener;

	/**
	 * Starts as CLOSED with no alert, so a listener registered before any native report still gets
	 * a defined state.
	 */
	@NonNull
	private TlsSessionState sessionState = TlsSessionState.of(
            TlsSessionState.TlsState.CLOSED,
            TlsSessionState.AlertLevel.NO_LEVEL,
            TlsSessionState.AlertDescription.NO_DESCRIPTION
    );
	@NonNull
	private DesfireStatus authenticationState =
            DesfireStatus.of(DesfireStatus.DesfireAuthStatus.AUTHENTICATION_CLOSED, DesfireStatus.DesfireError.NO_ERROR);


	JniSecurityCore() {
		jniInit();
	}

	/**
	 * Replays the cached authentication state straight away, so a listener registered late does
	 * not wait for the next native change.
	 */
	public void setAuthenticationStatusListener(@NonNull final AuthenticationStatusListener listener) {
    	authenticationStatusListener = listener;
		authenticationStatusListener.onAuthenticationStatus(authenticationState);
	}

    public void setDataReceivedListener(@NonNull final JniSecurityCore.DataReceivedListener listener) {
        dataReceivedListener = listener;
    }

    public void setSessionStatusListener(@NonNull final JniSecurityCore.SessionStatusListener listener) {
		sessionStatusListener = listener;
		sessionStatusListener.onSessionStatus(sessionState);
    }

    public void setIoOutputListener(@NonNull final JniSecurityCore.IoOutputListener listener) {
        ioOutputListener = listener;
    }

    public void openSession(
    		@NonNull final byte[] alpn,
			@NonNull final byte[] certificate,
			@NonNull final HandshakeCallback callback
	) {
    	jniOpenSession(alpn, certificate, callback);
	}

	public void desfireAuthenticate(
			@NonNull final byte[] ecuPublicKey,
			@NonNull final byte[] certSignature,
			@NonNull final byte[] certSigPubKey,
			@NonNull final AuthenticationCallback callback
	) {
		jniDesfireAuthentication(ecuPublicKey, certSignature, certSigPubKey, callback);
	}

	@NonNull
	public byte[] signData(@NonNull final byte[] dataToSign, @NonNull final byte[] privateKey) {
		return jniSignData(dataToSign, privateKey);
	}

	@NonNull
	public EccKeypair generateEccKey() {
		return jniGenerateEccKey();
	}

	public int desfireInput(@NonNull final byte[] data) {
		return jniDesfireIoInput(data);
	}

	/**
	 * The cached state goes back to closed before the native reset, but the authentication
	 * listener is not told; it only sees a change when the native side calls back.
	 */
	public void resetDesfire() {
		authenticationState =
                DesfireStatus.of(DesfireStatus.DesfireAuthStatus.AUTHENTICATION_CLOSED, DesfireStatus.DesfireError.NO_ERROR);

		jniDesfireReset();
	}

	/**
	 * This listener is also fed by jniSessionStatusCallback, ahead of the regular session
	 * listener, and it gets the cached TLS state on registration.
	 */
	public void setDesfireSessionStatusListener(@NonNull JniSecurityCore.SessionStatusListener listener) {
    	desfireSessionStatusListener = listener;
    	desfireSessionStatusListener.onSessionStatus(sessionState);
	}

	public void setDesfireOutputListener(@NonNull final JniSecurityCore.IoOutputListener listener) {
    	desfireOutputListener = listener;
	}

    public int writeData(@NonNull final byte[] data) {
        return jniWriteData(data);
    }

    /**
     * Resets the cached state to CLOSED without notifying either session listener; a later native
     * status callback overwrites it.
     */
    public void closeSession() {
        sessionState = TlsSessionState.of(
                TlsSessionState.TlsState.CLOSED,
                TlsSessionState.AlertLevel.NO_LEVEL,
                TlsSessionState.AlertDescription.NO_DESCRIPTION
        );

        jniCloseSession();
    }

    public int ioInput(@NonNull final byte[] data) {
		return jniIoInput(data);
    }

    public int verifySignature(
    		@NonNull final byte[] ecuPublicKey,
			@NonNull final byte[] certSignature,
			@NonNull final byte[] certSigPubKey
	) {
    	return jniVerifySignature(ecuPublicKey, certSignature, certSigPubKey);
	}

    @NonNull
    public TlsSessionState getSessionState() {
        return sessionState;
    }

	private native int jniDesfireIoInput(@NonNull final byte[] data);

	private native void jniDesfireReset();

    private native void jniInit();

    private native void jniCloseSession();

    private native void jniDesfireAuthentication(
    		@NonNull final byte[] ecuPublicKey,
			@NonNull final byte[] certSignature,
			@NonNull final byte[] certSigPubKey,
    		@NonNull final AuthenticationCallback callback
	);

	@NonNull
	private native byte[] jniSignData(@NonNull final byte[] dataToSign, @NonNull final byte[] privateKey);

	@NonNull
	private native EccKeypair jniGenerateEccKey();

    private native int jniIoInput(@NonNull final byte[] data);

	private native int jniVerifySignature(
			@NonNull final byte[] ecuPublicKey,
			@NonNull final byte[] certSignature,
			@NonNull final byte[] certSigPubKey
	);

	private native void jniOpenSession(@NonNull final byte[] alpn, @NonNull final byte[] certificate, @NonNull final HandshakeCallback callback);

	private native int jniWriteData(@NonNull final byte[] data);

	@Keep
	private void jniDataReceivedCallback(@NonNull final byte[] data) {
		if (dataReceivedListener != null) {
			dataReceivedListener.onDataReceived(data);
		}
	}

	@Keep
	private void jniDesfireDataReceivedCallback(@NonNull final byte[] data) {
	}


	@Keep
	private void jniIoOutputCallback(@NonNull final byte[] data) {
        if (ioOutputListener != null) {
            ioOutputListener.onIoOutput(data);
        }
	}

	@Keep
	private void jniDesfireIoOutputCallback(@NonNull final byte[] data) {
		if (desfireOutputListener != null) {
			desfireOutputListener.onIoOutput(data);
		}
	}

	/**
	 * Caches before notifying, so setAuthenticationStatusListener can replay the latest native
	 * report even if no listener existed when it arrived.
	 */
	@Keep
	private void jniAuthenticationStatusCallback(final int status, final int error) {
		authenticationState = DesfireStatus.of(
				DesfireStatus.DesfireAuthStatus.fromCode(status),
                DesfireStatus.DesfireError.fromCode(error)
        );
		if (authenticationStatusListener != null) {
			authenticationStatusListener.onAuthenticationStatus(authenticationState);
		}
	}

    /**
     * One native report replaces the shared sessionState and reaches the DESFire listener first,
     * then the regular one. For example, state 1, level -1 and description -1 become OPEN,
     * NO_LEVEL and NO_DESCRIPTION.
     */
    @Keep
    private void jniSessionStatusCallback(final int state, final int level, final int description) {
    	sessionState = TlsSessionState.of(
                TlsSessionState.TlsState.fromCode(state),
                TlsSessionState.AlertLevel.fromCode(level),
                TlsSessionState.AlertDescription.fromCode(description)
        );

		if (desfireSessionStatusListener != null) {
			desfireSessionStatusListener.onSessionStatus(sessionState);
		}

		if (sessionStatusListener != null) {
			sessionStatusListener.onSessionStatus(sessionState);
		}
    }

	/**
	 * Sets the Plop tag first, then picks the Plop method from the android.util.Log priority
	 * constant. The message is passed as an argument to a fixed "%s" pattern, not as the pattern
	 * itself. A level outside VERBOSE through ASSERT throws IllegalArgumentException to the native
	 * caller.
	 */
	@Keep
    private void jniLogCallback(final int level, final String tag, final String message) {
		Plop.tag(tag);
    	switch (level) {
			case Log.VERBOSE:
				Plop.v("%s", message);
				return;
			case Log.DEBUG:
				Plop.d("%s", message);
				return;
			case Log.INFO:
				Plop.i("%s", message);
				return;
			case Log.WARN:
				Plop.w("%s", message);
				return;
			case Log.ERROR:
				Plop.e("%s", message);
				return;
			case Log.ASSERT:
				Plop.wtf("%s", message);
				return;
			default:
				throw new IllegalArgumentException("Invalid level value");
		}
	}


	/**
	 * Handed to jniDesfireAuthentication so native code can report the raw status and error ints.
	 */
	@Keep
	public interface AuthenticationCallback {
    	void onAuthenticationResult(final int status, final int error);
	}

	@Keep
	public interface HandshakeCallback {
		void onHandshakeResult(final int status);
	}
}
