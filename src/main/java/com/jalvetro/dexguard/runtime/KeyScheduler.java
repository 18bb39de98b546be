package com.jalvetro.dexguard.runtime;

/**
 * Stand-in for the key schedule of the runtime's string decryption (its key material is not in
 * this tree): it leaves key and state as they are, so it decodes nothing.
 */
public final class KeyScheduler {

    public static void step(char[] key, char[] state, int index) {
    }
}
