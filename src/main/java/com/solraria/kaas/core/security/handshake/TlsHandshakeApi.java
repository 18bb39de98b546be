package com.solraria.kaas.core.security.handshake;

import com.solraria.kaas.core.security.tls.TlsDataChannel;
import com.solraria.kaas.core.security.core.HandshakeStatus;
import com.solraria.kaas.core.security.core.TlsSessionState;
import com.solraria.kaas.core.security.core.SimpleResultCode;

import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

/**
 * TLS handshake API.
 */
public interface TlsHandshakeApi
{
	/**
	 * Performs a TLS handshake through the given channel.
	 *
	 * <p>Retries the operation on timeout or on an unsuccessful status.
	 *
	 * @param key key used for the handshake.
	 * @param certificate certificate used for the handshake.
	 * @param tlsDataChannel TlsDataChannel to write to.
	 * @return Single HandshakeStatus.
	 */
	Single<HandshakeStatus> handshake(
			byte[] key,
			byte[] certificate,
			TlsDataChannel tlsDataChannel);

	/**
	 * Passes the given record bytes to the security core.
	 *
	 * @param recordBytes input record bytes.
	 * @return Single SimpleResultCode.
	 */
	Single<SimpleResultCode> decryptData(byte[] recordBytes);

	/**
	 * Set up timeout on a handshake operation.
	 *
	 * @param timeoutValue timeout value
	 * @param timeoutUnit timeout unit
	 */
	void setTimeout(int timeoutValue, TimeUnit timeoutUnit);

	/**
	 * Set up number of retries.
	 *
	 * @param retryCount number of retries
	 * @param retryDelay delay between retries
	 * @param retryDelayUnit unit for delay value
	 */
	void setRetryPolicy(int retryCount, int retryDelay, TimeUnit retryDelayUnit);

	/**
	 * Connects the given TlsDataChannel.
	 *
	 * @param channel TlsDataChannel to use.
	 */
	void connectDevice(TlsDataChannel channel);

	/**
	 * Stream of data bytes from the security core.
	 *
	 * @return Flowable instance
	 */
	io.reactivex.Flowable<byte[]> observeData();

	/**
	 * TLS session state of the security core.
	 *
	 * @return Single instance
	 */
	Single<TlsSessionState> observeAlerts();

	/**
	 * Stops forwarding data received from the device.
	 */
	void getSharedDeviceId();
}
