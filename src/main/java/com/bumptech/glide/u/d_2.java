/*
 * Wraps another input stream so that read and skip failures are stored rather than thrown. On
 * failure, reads return -1 and skip returns 0, and the caller checks b() afterwards to tell an
 * error from a real end of stream. Instances come from a shared queue through b(InputStream) and
 * go back through c(), which clears both fields before offering the instance again.
 */
package com.bumptech.glide.u;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

/**
 * Pooled wrapper around an {@link InputStream} that records read and skip failures instead of
 * throwing them.
 */
public class d_2 extends InputStream {
    /**
     * Shared by all threads, so every poll and offer happens under a lock on the queue itself.
     */
    private static final Queue<d_2> c = com.bumptech.glide.util.Util.createQueue(0);

    private IOException b;

    private InputStream a;

    d_2() {}

    public static d_2 b(InputStream stream) {
        d_2 result;
        synchronized (c) {
            result = c.poll();
        }
        if (result == null) {
            result = new d_2();
        }
        result.a(stream);
        return result;
    }

    void a(InputStream stream) {
        this.a = stream;
    }

    @Override
    public int available() throws IOException {
        return a.available();
    }

    public IOException b() {
        return b;
    }

    /**
     * After this call the wrapped stream is null, so the instance must not be used again until
     * b(InputStream) hands it out with a new stream.
     */
    public void c() {
        b = null;
        a = null;
        synchronized (c) {
            c.offer(this);
        }
    }

    @Override
    public void close() throws IOException {
        a.close();
    }

    @Override
    public void mark(int readlimit) {
        a.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return a.markSupported();
    }

    @Override
    public int read() {
        try {
            return a.read();
        } catch (IOException e) {
            // Only the latest failure is kept: a later failing read overwrites it, and a
            // successful read leaves it in place.
            b = e;
            return -1;
        }
    }

    @Override
    public int read(byte[] buffer) {
        try {
            return a.read(buffer);
        } catch (IOException e) {
            b = e;
            return -1;
        }
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) {
        try {
            return a.read(buffer, byteOffset, byteCount);
        } catch (IOException e) {
            b = e;
            return -1;
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        a.reset();
    }

    @Override
    public long skip(long nbytes) {
        try {
            return a.skip(nbytes);
        } catch (IOException e) {
            b = e;
            return 0L;
        }
    }
}
