/*
 * Stand-in for the MFA SDK's native-lib, which LogHelper.getString calls to look up its hidden
 * strings. It decodes nothing: each identifier comes back as it was given. Built by pom.xml with gcc
 * into target/native/libnative-lib.so.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_ibm_security_verifysdk_LogHelper_getString(JNIEnv *env, jclass cls, jstring identifier) {
    return identifier;
}
