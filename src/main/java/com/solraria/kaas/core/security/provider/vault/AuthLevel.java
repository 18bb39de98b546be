package com.solraria.kaas.core.security.provider.vault;

/**
 * Each level owns one key store entry named by its alias. Changing an alias leaves keys stored
 * under the old name unreachable.
 */
public enum AuthLevel {
    NO_AUTHENTICATION("tee-protected"),
    OS_AUTHENTICATION("tee-user-protected");

    /**
     * @return true if levelA is the same of levelB
     */
    public static boolean matches(AuthLevel levelA, AuthLevel levelB) {
        // Identity compare is enough because enum constants are unique.
        return levelA == levelB;
    }

    private String alias;

    AuthLevel(String alias) {
        this.alias = alias;
    }

    /**
     * @return The String alias corresponding to this level
     */
    public final String getAlias() {
        return alias;
    }
}
