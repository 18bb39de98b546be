package com.jalvetro.dexguard.runtime.encryption;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens an asset for the web view, decrypting it where the assets are stored encrypted.
 */
public interface AssetInputStreamFactory {
    InputStream createInputStream(AssetManager assets, String path) throws IOException;
}
