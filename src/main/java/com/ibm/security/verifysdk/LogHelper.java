/*
 * Holds regular expressions and replacements that mask secrets in log text, keeping only the last
 * four characters. It resolves string identifiers through a native getString function from the
 * "native-lib" library loaded in the static block.
 */
package com.ibm.security.verifysdk;

import java.io.File;

final class LogHelper {
    /**
     * Example: "refresh_token":"abcdef123456WXYZ" becomes "refresh_token":"******************WXYZ"
     * because the greedy run leaves the final four alphanumerics for the group.
     */
    static final String TOKEN_PATTERN = "_token\":\"[^\"]+([a-zA-Z0-9]{4})\"";
    static final String TOKEN_MASK = "_token\":\"******************$1\"";

    static final String CODE_PATTERN = "\"code\":\"[^\"]+([a-zA-Z0-9]{4})\"";
    static final String CODE_MASK = "\"code\":\"******************$1\"";

    static final String TAIL_PATTERN = ".+([a-zA-Z0-9]{4})$";
    static final String TAIL_MASK = "********************$1\"";

    static final String SECRET_PATTERN = "(secret(?:key)?(?:\":\"|=))[a-z0-9]+([a-z0-9]{4})";
    static final String SECRET_MASK = "$1************$2";

    private static native String getString(String identifier);

    static String lookupString(String identifier) {
        return getString(identifier);
    }

    private LogHelper() {

    }

    // Loads the 'native-lib' library, falling back to the local debug build
    static {
        try {
            System.loadLibrary("native-lib");
        } catch (UnsatisfiedLinkError e) {
            // The path is relative to the working directory, and System.load needs it made
            // absolute.
            File f = new File(
                ".externalNativeBuild/cmake/debug/osx/libnative-lib.dylib");
            System.out.println(f.getAbsolutePath());
            System.load(f.getAbsolutePath());

        }
    }
}
