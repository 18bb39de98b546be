/*
 * Builds a cache key that pairs the application version signature from the context with the
 * night-mode bits of its current configuration. Equality, hashing and the disk-cache digest all
 * use both parts, so two keys for the same version differ when the night bits differ.
 */
package com.bumptech.glide.t;

import android.content.Context;
import android.content.res.Configuration;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * A key that combines another key with the night mode bits of the current UI mode.
 */
public final class a_2 implements Key {

    private final int b;
    private final Key c;

    private a_2(int uiMode, Key delegate) {
        this.b = uiMode;
        this.c = delegate;
    }

    public static Key a(Context context) {
        Key delegate = com.bumptech.glide.signature.ApplicationVersionSignature.obtain(context);
        // Masking keeps only the night bits, so changes to other uiMode bits, such as the device
        // type, leave the key unchanged.
        final int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return new a_2(uiMode, delegate);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        c.updateDiskCacheKey(messageDigest);
        // The delegate is digested first, then the masked mode as four big-endian bytes; changing
        // this order changes every stored digest.
        messageDigest.update(ByteBuffer.allocate(4).putInt(b).array());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof a_2) {
            a_2 other = (a_2) o;
            return b == other.b && c.equals(other.c);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(c, b);
    }
}
