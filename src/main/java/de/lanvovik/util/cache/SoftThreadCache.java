package de.lanvovik.util.cache;

import java.lang.ref.SoftReference;

public class SoftThreadCache {
	private static SoftThreadCache decoderCache = new Utf8DecoderCache();
	private static SoftThreadCache encoderCache = new Utf8EncoderCache();
	private static SoftThreadCache byteBufferCache = new ByteBufferCache();
	private static SoftThreadCache charBufferCache = new CharBufferCache();
	
    private SoftReference ref = new SoftReference(null);

    /**
     * The ThreadLocal is only softly reachable. If the collector clears it, a new one is made and
     * every thread's stored value is lost, so get may hand back a fresh create() result.
     */
    private ThreadLocal getLocal() {
        ThreadLocal local = (ThreadLocal) ref.get();
        // Check to see if soft reference has been broken
        if (local == null) {
	        local = new FactoryThreadLocal(this);
	        ref = new SoftReference(local);
	    }
        return local;
    }

    /**
      * Creates a new instance.  Subclasses should over-ride
      * this method to produce the desired results.
      */
    protected Object create() {
        // Returning null means get yields null until set is called. NumberFormatCache depends on
        // that null check.
        return null;
    }
    
    public final Object get() {
        return getLocal().get();
    }

    public final void set(Object value) {
        getLocal().set(value);
    }
}
