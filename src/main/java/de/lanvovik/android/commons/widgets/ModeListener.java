/*
 * Callback that receives the page number a SpanningLayout settled on.
 */
package de.lanvovik.android.commons.widgets;

/** Told when a SpanningLayout settles on another page. */
public interface ModeListener {

    void onModeChanged(int mode);
}
