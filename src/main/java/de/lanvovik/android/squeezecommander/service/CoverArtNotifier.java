/*
 * Publishes a loaded cover image to every listener registered on the service, or the bundled
 * default cover when none was loaded, after recording which artwork is current in the settings. It
 * is a Runnable, so the caller decides which thread delivers the callbacks.
 */
package de.lanvovik.android.squeezecommander.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.callbacks.BitmapLoadListener;

import java.util.ArrayList;

final class CoverArtNotifier implements Runnable {
	private SqueezeService service;
    
    private Bitmap cover;
    private Object name;
    
    CoverArtNotifier (SqueezeService service, Bitmap cover, Object name) {
    	this.service = service;
    	
    	this.cover = cover;
    	this.name = name;
    }
    
    @Override
    public final void run () {
        Bitmap current;
        String currentName;

        // Choose default artwork if no cover
        if (cover == null) {
            current = BitmapFactory.decodeResource(service.getResources(), R.drawable.defaultcover300);
            // Listeners and the stored cover URL receive the literal "default" in place of a name
            // whenever the fallback image is used.
            currentName = "default";
        } else {
            current = cover;
            // When a cover is given, name must be a String, or this cast throws
            // ClassCastException.
            currentName = (String) name;
        }

        // Store the name of the current artwork
        SqueezeCommander.getSettings().setCoverUrl(currentName);

        // Notify listeners
        synchronized (service.syncListeners) {
            // The listener list stays locked for the whole loop, so no code synchronizing on it
            // can add or remove listeners mid-iteration. The cast assumes syncListeners is an
            // ArrayList.
            for (BitmapLoadListener listener : (ArrayList<BitmapLoadListener>) service.syncListeners) {
                listener.onBitmapLoaded(current, currentName);
            }
        }
    }
}
