package com.jalvetro.dexguard.runtime;

/**
 * Stand-in for the runtime's string decryption (its key material is not in this tree): decodes
 * nothing and hands back a copy of the chars it is given.
 */
public final class d_2 {

    public static char[] e(long key, char[] chars) {
        return chars.clone();
    }
}
