/*
 * Per-thread 72-byte heap ByteBuffer, created on a thread's first get.
 */
package de.lanvovik.util.cache;

import java.nio.ByteBuffer;

final class ByteBufferCache extends SoftThreadCache {
    @Override
    protected final Object create() {
        return ByteBuffer.allocate(72);
    }
}
