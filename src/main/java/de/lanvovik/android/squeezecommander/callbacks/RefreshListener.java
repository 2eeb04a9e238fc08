/*
 * A single callback that asks the implementer to refresh.
 */
package de.lanvovik.android.squeezecommander.callbacks;

public interface RefreshListener {
    void refresh();
}
