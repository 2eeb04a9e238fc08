/*
 * Callback interface only; it holds no state, and implementers decide what each call shows.
 */
package de.lanvovik.android.squeezecommander.loader;

/** How a list adapter tells its screen that loading starts, progresses (in percent) and ends. */
public interface LoadListener {

    void onStart();

    void onProgress(int percent);

    void onFinish();
}
