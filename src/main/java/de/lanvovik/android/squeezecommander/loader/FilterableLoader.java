/*
 * Contract for loaders that narrow their results by a text filter.
 */
package de.lanvovik.android.squeezecommander.loader;

public interface FilterableLoader {
    void setFilter(String filter);
}
