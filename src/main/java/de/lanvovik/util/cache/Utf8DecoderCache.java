/*
 * Gives each thread its own UTF-8 CharsetDecoder, since decoders keep per-call state.
 */
package de.lanvovik.util.cache;

import java.nio.charset.Charset;

final class Utf8DecoderCache extends SoftThreadCache {
    @Override
    protected final Object create() {
        return Charset.forName("UTF-8").newDecoder();
    }
}
