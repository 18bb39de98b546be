/*
 * Stand-in for libnative-security-client.so, the native security core that
 * com.solraria.kaas.core.security.core.JniSecurityCore loads. It is not the real library: it
 * implements each native method JniSecurityCore declares, with the types the Java side expects,
 * as a plain stand-in.
 * - TLS: the session opens at once (status callbacks, then the handshake callback with 0); written
 *   data leaves as plain TLS records (no encryption) through jniIoOutputCallback; records coming in
 *   are parsed: application data goes to jniDataReceivedCallback, alerts to jniSessionStatusCallback.
 * - ECC keys, signatures: P-256 through the JVM's own java.security (PKCS#8 private key, PEM public
 *   key ending in "\n\0" as the real library gives it).
 * - DESFire: starts an authentication with one command through jniDesfireIoOutputCallback; the
 *   card's status word (91 00 / 91 AF / other) moves it to completed / next frame / failed.
 * Built by the Maven build with gcc (see pom.xml).
 */
#include <jni.h>
#include <string.h>
#include <stdlib.h>

#define TLS_OPEN 1
#define TLS_HANDSHAKE 2
#define TLS_CLOSED 3
#define NO_VALUE (-1)

#define DF_ONGOING 0
#define DF_COMPLETED 1
#define DF_FAILED 2
#define DF_CLOSED 3
#define DF_WRONG_RA 0x0B
#define DF_CRYPTO_ERROR 0x0D
#define DF_ALREADY_ONGOING 0x0E

static int tls_state = TLS_CLOSED;
static int desfire_state = DF_CLOSED;

#define FN(name) Java_com_solraria_kaas_core_security_core_JniSecurityCore_##name

/* ---- callbacks into JniSecurityCore ---- */

static void call_bytes(JNIEnv *env, jobject thiz, const char *method, const unsigned char *data, jsize len) {
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jmethodID mid = (*env)->GetMethodID(env, cls, method, "([B)V");
	jbyteArray arr = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *) data);
	(*env)->CallVoidMethod(env, thiz, mid, arr);
}

static void session_status(JNIEnv *env, jobject thiz, int state, int level, int description) {
	tls_state = state;
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jmethodID mid = (*env)->GetMethodID(env, cls, "jniSessionStatusCallback", "(III)V");
	(*env)->CallVoidMethod(env, thiz, mid, state, level, description);
}

static void desfire_status(JNIEnv *env, jobject thiz, int status, int error) {
	desfire_state = status;
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jmethodID mid = (*env)->GetMethodID(env, cls, "jniAuthenticationStatusCallback", "(II)V");
	(*env)->CallVoidMethod(env, thiz, mid, status, error);
}

static void send_record(JNIEnv *env, jobject thiz, unsigned char type, const unsigned char *data, jsize len) {
	unsigned char *record = malloc(len + 5);
	record[0] = type;
	record[1] = 0x03;
	record[2] = 0x03;
	record[3] = (unsigned char) (len >> 8);
	record[4] = (unsigned char) len;
	memcpy(record + 5, data, len);
	call_bytes(env, thiz, "jniIoOutputCallback", record, len + 5);
	free(record);
}

/* ---- java.security helpers ---- */

static jbyteArray copy_array(JNIEnv *env, const unsigned char *data, jsize len) {
	jbyteArray arr = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *) data);
	return arr;
}

static jobject new_with_bytes(JNIEnv *env, const char *cls_name, jbyteArray bytes) {
	jclass cls = (*env)->FindClass(env, cls_name);
	jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "([B)V");
	return (*env)->NewObject(env, cls, ctor, bytes);
}

static jobject get_instance(JNIEnv *env, const char *cls_name, const char *sig, const char *algorithm) {
	jclass cls = (*env)->FindClass(env, cls_name);
	jmethodID mid = (*env)->GetStaticMethodID(env, cls, "getInstance", sig);
	return (*env)->CallStaticObjectMethod(env, cls, mid, (*env)->NewStringUTF(env, algorithm));
}

static jobject ec_key(JNIEnv *env, jbyteArray encoded, int is_private) {
	jobject factory = get_instance(env, "java/security/KeyFactory", "(Ljava/lang/String;)Ljava/security/KeyFactory;", "EC");
	if ((*env)->ExceptionCheck(env)) return NULL;
	jobject spec = new_with_bytes(env, is_private ? "java/security/spec/PKCS8EncodedKeySpec" : "java/security/spec/X509EncodedKeySpec", encoded);
	jmethodID mid = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, factory),
			is_private ? "generatePrivate" : "generatePublic",
			is_private ? "(Ljava/security/spec/KeySpec;)Ljava/security/PrivateKey;" : "(Ljava/security/spec/KeySpec;)Ljava/security/PublicKey;");
	jobject key = (*env)->CallObjectMethod(env, factory, mid, spec);
	return (*env)->ExceptionCheck(env) ? NULL : key;
}

static jobject signature_for(JNIEnv *env) {
	return get_instance(env, "java/security/Signature", "(Ljava/lang/String;)Ljava/security/Signature;", "SHA256withECDSA");
}

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
static const char PEM_BEGIN[] = "-----BEGIN PUBLIC KEY-----\n";
static const char PEM_END[] = "\n-----END PUBLIC KEY-----\n";

/* DER -> PEM text, 64 chars a line, ending in "\n\0"; returns the length including the NUL. */
static jsize to_pem(const unsigned char *der, jsize len, char *out) {
	jsize n = 0, col = 0;
	memcpy(out, PEM_BEGIN, sizeof(PEM_BEGIN) - 1);
	n = sizeof(PEM_BEGIN) - 1;
	for (jsize i = 0; i < len; i += 3) {
		unsigned v = der[i] << 16 | (i + 1 < len ? der[i + 1] << 8 : 0) | (i + 2 < len ? der[i + 2] : 0);
		char quad[4] = {B64[v >> 18 & 63], B64[v >> 12 & 63], i + 1 < len ? B64[v >> 6 & 63] : '=', i + 2 < len ? B64[v & 63] : '='};
		for (int k = 0; k < 4; k++) {
			if (col == 64) { out[n++] = '\n'; col = 0; }
			out[n++] = quad[k];
			col++;
		}
	}
	memcpy(out + n, PEM_END, sizeof(PEM_END) - 1);
	n += sizeof(PEM_END) - 1;
	out[n++] = '\0';
	return n;
}

/* PEM text (or DER as it is) -> DER; returns the DER length. */
static jsize from_pem(const unsigned char *in, jsize len, unsigned char *out) {
	if (len < (jsize) sizeof(PEM_BEGIN) - 1 || memcmp(in, PEM_BEGIN, 11) != 0) {
		memcpy(out, in, len);
		return len;
	}
	jsize n = 0;
	unsigned v = 0, bits = 0;
	const unsigned char *p = (const unsigned char *) memchr(in, '\n', len);
	for (p = p ? p + 1 : in + len; p < in + len && *p != '-'; p++) {
		const char *c = *p ? strchr(B64, *p) : NULL;
		if (!c) continue;
		v = v << 6 | (unsigned) (c - B64);
		bits += 6;
		if (bits >= 8) { bits -= 8; out[n++] = (unsigned char) (v >> bits); }
	}
	return n;
}

/* ---- native methods ---- */

JNIEXPORT void JNICALL FN(jniInit)(JNIEnv *env, jobject thiz) {
	tls_state = TLS_CLOSED;
	desfire_state = DF_CLOSED;
}

JNIEXPORT void JNICALL FN(jniOpenSession)(JNIEnv *env, jobject thiz, jbyteArray alpn, jbyteArray certificate, jobject callback) {
	jmethodID result = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback), "onHandshakeResult", "(I)V");
	if ((*env)->GetArrayLength(env, alpn) == 0 || (*env)->GetArrayLength(env, certificate) == 0) {
		session_status(env, thiz, TLS_CLOSED, 2, 0x28); /* fatal handshake_failure */
		(*env)->CallVoidMethod(env, callback, result, -2);
		return;
	}
	session_status(env, thiz, TLS_HANDSHAKE, NO_VALUE, NO_VALUE);
	session_status(env, thiz, TLS_OPEN, NO_VALUE, NO_VALUE);
	(*env)->CallVoidMethod(env, callback, result, 0);
}

JNIEXPORT void JNICALL FN(jniCloseSession)(JNIEnv *env, jobject thiz) {
	if (tls_state == TLS_OPEN) {
		const unsigned char close_notify[2] = {1, 0};
		send_record(env, thiz, 0x15, close_notify, 2);
	}
	tls_state = TLS_CLOSED;
}

JNIEXPORT jint JNICALL FN(jniWriteData)(JNIEnv *env, jobject thiz, jbyteArray data) {
	if (tls_state != TLS_OPEN) return -1;
	jsize len = (*env)->GetArrayLength(env, data);
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	send_record(env, thiz, 0x17, (unsigned char *) bytes, len);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	return 0;
}

JNIEXPORT jint JNICALL FN(jniIoInput)(JNIEnv *env, jobject thiz, jbyteArray data) {
	jsize len = (*env)->GetArrayLength(env, data);
	unsigned char *in = malloc(len ? len : 1);
	int rc = 0;
	(*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) in);
	for (jsize pos = 0; pos < len && rc == 0;) {
		if (len - pos < 5) { rc = -1; break; }
		jsize size = in[pos + 3] << 8 | in[pos + 4];
		if (len - pos - 5 < size) { rc = -1; break; }
		const unsigned char *payload = in + pos + 5;
		if (in[pos] == 0x17) {
			if (tls_state != TLS_OPEN) rc = -2;
			else call_bytes(env, thiz, "jniDataReceivedCallback", payload, size);
		} else if (in[pos] == 0x15 && size >= 2) {
			int closes = payload[0] == 2 || payload[1] == 0;
			session_status(env, thiz, closes ? TLS_CLOSED : tls_state, payload[0], payload[1]);
		}
		pos += 5 + size;
	}
	free(in);
	return rc;
}

JNIEXPORT jbyteArray JNICALL FN(jniSignData)(JNIEnv *env, jobject thiz, jbyteArray dataToSign, jbyteArray privateKey) {
	jobject key = ec_key(env, privateKey, 1);
	jobject signature = key ? signature_for(env) : NULL;
	if (signature && !(*env)->ExceptionCheck(env)) {
		jclass cls = (*env)->GetObjectClass(env, signature);
		(*env)->CallVoidMethod(env, signature, (*env)->GetMethodID(env, cls, "initSign", "(Ljava/security/PrivateKey;)V"), key);
		if (!(*env)->ExceptionCheck(env)) {
			(*env)->CallVoidMethod(env, signature, (*env)->GetMethodID(env, cls, "update", "([B)V"), dataToSign);
			jobject signed_bytes = (*env)->CallObjectMethod(env, signature, (*env)->GetMethodID(env, cls, "sign", "()[B"));
			if (!(*env)->ExceptionCheck(env)) return (jbyteArray) signed_bytes;
		}
	}
	(*env)->ExceptionClear(env);
	return (*env)->NewByteArray(env, 0);
}

JNIEXPORT jobject JNICALL FN(jniGenerateEccKey)(JNIEnv *env, jobject thiz) {
	jobject generator = get_instance(env, "java/security/KeyPairGenerator", "(Ljava/lang/String;)Ljava/security/KeyPairGenerator;", "EC");
	jclass gen_cls = (*env)->GetObjectClass(env, generator);
	(*env)->CallVoidMethod(env, generator, (*env)->GetMethodID(env, gen_cls, "initialize", "(I)V"), 256);
	jobject pair = (*env)->CallObjectMethod(env, generator, (*env)->GetMethodID(env, gen_cls, "generateKeyPair", "()Ljava/security/KeyPair;"));
	jclass pair_cls = (*env)->GetObjectClass(env, pair);
	jobject private_key = (*env)->CallObjectMethod(env, pair, (*env)->GetMethodID(env, pair_cls, "getPrivate", "()Ljava/security/PrivateKey;"));
	jobject public_key = (*env)->CallObjectMethod(env, pair, (*env)->GetMethodID(env, pair_cls, "getPublic", "()Ljava/security/PublicKey;"));
	jmethodID encoded = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/security/Key"), "getEncoded", "()[B");
	jbyteArray private_der = (jbyteArray) (*env)->CallObjectMethod(env, private_key, encoded);
	jbyteArray public_der = (jbyteArray) (*env)->CallObjectMethod(env, public_key, encoded);

	jsize len = (*env)->GetArrayLength(env, public_der);
	unsigned char *der = malloc(len);
	char *pem = malloc(len * 2 + 128);
	(*env)->GetByteArrayRegion(env, public_der, 0, len, (jbyte *) der);
	jsize pem_len = to_pem(der, len, pem);
	jbyteArray public_pem = copy_array(env, (unsigned char *) pem, pem_len);
	free(der);
	free(pem);

	jclass keypair_cls = (*env)->FindClass(env, "com/solraria/kaas/core/security/core/EccKeypair");
	jmethodID ctor = (*env)->GetMethodID(env, keypair_cls, "<init>", "([B[B)V");
	return (*env)->NewObject(env, keypair_cls, ctor, private_der, public_pem);
}

/* 0: the signature over data verifies with the key; -1: it does not; -2: the key is unusable. */
static int verify(JNIEnv *env, jbyteArray data, jbyteArray signature, jbyteArray publicKey) {
	jsize len = (*env)->GetArrayLength(env, publicKey);
	unsigned char *in = malloc(len ? len : 1), *der = malloc(len ? len : 1);
	(*env)->GetByteArrayRegion(env, publicKey, 0, len, (jbyte *) in);
	jsize der_len = from_pem(in, len, der);
	jobject key = ec_key(env, copy_array(env, der, der_len), 0);
	free(in);
	free(der);
	if (!key) {
		(*env)->ExceptionClear(env);
		return -2;
	}
	jobject verifier = signature_for(env);
	jclass cls = (*env)->GetObjectClass(env, verifier);
	(*env)->CallVoidMethod(env, verifier, (*env)->GetMethodID(env, cls, "initVerify", "(Ljava/security/PublicKey;)V"), key);
	(*env)->CallVoidMethod(env, verifier, (*env)->GetMethodID(env, cls, "update", "([B)V"), data);
	jboolean ok = (*env)->CallBooleanMethod(env, verifier, (*env)->GetMethodID(env, cls, "verify", "([B)Z"), signature);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return -1;
	}
	return ok ? 0 : -1;
}

JNIEXPORT jint JNICALL FN(jniVerifySignature)(JNIEnv *env, jobject thiz, jbyteArray ecuPublicKey, jbyteArray certSignature, jbyteArray certSigPubKey) {
	return verify(env, ecuPublicKey, certSignature, certSigPubKey);
}

JNIEXPORT void JNICALL FN(jniDesfireAuthentication)(JNIEnv *env, jobject thiz, jbyteArray ecuPublicKey, jbyteArray certSignature, jbyteArray certSigPubKey, jobject callback) {
	jmethodID result = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback), "onAuthenticationResult", "(II)V");
	if (desfire_state == DF_ONGOING) {
		(*env)->CallVoidMethod(env, callback, result, DF_FAILED, DF_ALREADY_ONGOING);
		return;
	}
	if ((*env)->GetArrayLength(env, ecuPublicKey) == 0 || (*env)->GetArrayLength(env, certSignature) == 0
			|| (*env)->GetArrayLength(env, certSigPubKey) == 0) {
		desfire_status(env, thiz, DF_FAILED, DF_CRYPTO_ERROR);
		(*env)->CallVoidMethod(env, callback, result, DF_FAILED, DF_CRYPTO_ERROR);
		return;
	}
	desfire_status(env, thiz, DF_ONGOING, 0);
	/* AuthenticateEV2First, key 0, wrapped as an ISO 7816 APDU */
	const unsigned char authenticate[] = {0x90, 0x71, 0x00, 0x00, 0x02, 0x00, 0x00, 0x00};
	call_bytes(env, thiz, "jniDesfireIoOutputCallback", authenticate, sizeof(authenticate));
	(*env)->CallVoidMethod(env, callback, result, DF_ONGOING, 0);
}

JNIEXPORT jint JNICALL FN(jniDesfireIoInput)(JNIEnv *env, jobject thiz, jbyteArray data) {
	jsize len = (*env)->GetArrayLength(env, data);
	if (desfire_state != DF_ONGOING || len < 2) return -1;
	unsigned char sw[2];
	(*env)->GetByteArrayRegion(env, data, len - 2, 2, (jbyte *) sw);
	if (sw[0] == 0x91 && sw[1] == 0x00) {
		desfire_status(env, thiz, DF_COMPLETED, 0);
	} else if (sw[0] == 0x91 && sw[1] == 0xAF) {
		const unsigned char next_frame[] = {0x90, 0xAF, 0x00, 0x00, 0x00};
		call_bytes(env, thiz, "jniDesfireIoOutputCallback", next_frame, sizeof(next_frame));
	} else {
		desfire_status(env, thiz, DF_FAILED, DF_WRONG_RA);
	}
	return 0;
}

JNIEXPORT void JNICALL FN(jniDesfireReset)(JNIEnv *env, jobject thiz) {
	desfire_state = DF_CLOSED;
}
