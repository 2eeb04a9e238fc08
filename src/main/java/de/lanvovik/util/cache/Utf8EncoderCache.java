/*
 * Gives each thread its own UTF-8 CharsetEncoder, since encoders keep per-call state.
 */
package de.lanvovik.util.cache;

import java.nio.charset.Charset;

final class Utf8EncoderCache extends SoftThreadCache {
    @Override
    protected final Object create() {
        return Charset.forName("UTF-8").newEncoder();
    }
}
