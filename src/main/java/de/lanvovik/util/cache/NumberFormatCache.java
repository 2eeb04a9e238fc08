package de.lanvovik.util.cache;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * This class provides a threadlocal {@link NumberFormat}. Repeated calls
 * within a thread will result in a clone of the same object. If the {@link Locale}
 * supplied to {@link #getFormat(Locale)} changes, a new {@link NumberFormat} is created.
 */
public final class NumberFormatCache {
    private NumberFormat format = null;
    private final Locale locale;

    private static final SoftThreadCache cache = new SoftThreadCache();

    private NumberFormatCache(Locale locale) {
        this.locale = locale;
    }

    /**
     * Returns a clone, so callers can change or use the result without touching the copy cached
     * for this thread. A different locale replaces this thread's entry.
     */
    public static NumberFormat getFormat(Locale locale) {
        NumberFormatCache factory = (NumberFormatCache) cache.get();
        if(factory == null || !factory.locale.equals(locale)) {
            factory = new NumberFormatCache(locale);
            cache.set(factory);
        }
        if(factory.format == null) {
            // Created lazily, once per thread and locale. Later calls with the same locale only
            // clone it.
            factory.format = NumberFormat.getInstance(locale);
        }

        return (NumberFormat) factory.format.clone();
    }
}
