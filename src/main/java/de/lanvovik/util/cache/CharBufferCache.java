/*
 * Per-thread 72-char CharBuffer, created on a thread's first get.
 */
package de.lanvovik.util.cache;

import java.nio.CharBuffer;

final class CharBufferCache extends SoftThreadCache {
    @Override
    protected final Object create() {
        return CharBuffer.allocate(72);
    }
}
