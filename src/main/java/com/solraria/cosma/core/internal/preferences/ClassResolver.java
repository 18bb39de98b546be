package com.solraria.cosma.core.internal.preferences;

/**
 * Resolves the preference store used when encrypted preferences can't be had. The arguments only
 * encode the store's hidden class name; it is not decoded here, the plain store is returned.
 */
public final class ClassResolver {

    private ClassResolver() {
    }

    public static Object resolveSharedPrefsStore(char key, int offset, int length) {
        return PlainPreferences.class;
    }
}
