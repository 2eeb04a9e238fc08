/*
 * Background task that writes a DirectLoader's cache file: the current item as a string, an int
 * count, then each item's JSON text. All of this happens under the items lock, so the count
 * matches the entries. Failures are printed and may leave a partial file.
 */
package de.lanvovik.android.squeezecommander.loader;

import android.os.SystemClock;
import android.util.Log;

import de.lanvovik.format.json.model.JsonItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

final class SaveJsonCacheTask extends com.commonsware.cwac.async.AsyncTaskEx {
    private DirectLoader loader;

    SaveJsonCacheTask(DirectLoader directLoader) {
        this(directLoader, (byte) 0);
    }

    private SaveJsonCacheTask(DirectLoader directLoader, byte ignored) {
        this.loader = directLoader;
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return saveToFile();
    }

    private Void saveToFile() {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        File file = this.loader.getCacheFile();
        synchronized (this.loader.items) {
            try {
                Log.d("AbstractDirectLoader", "saving to SD card, file=" + file.getAbsolutePath());
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(file));
                // String.valueOf writes the text "null" rather than throwing when there is no
                // current item.
                objectOutputStream.writeObject(String.valueOf(this.loader.currentItem));
                int size = this.loader.items.size();
                objectOutputStream.writeInt(size);
                for (int i = 0; i < size; i++) {
                    // Items are cast to JsonItem and stored as strings, so a reader must parse the
                    // text back.
                    objectOutputStream.writeObject(((JsonItem) this.loader.items.get(i)).toString());
                }
                objectOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("AbstractDirectLoader", "saving to SD card took " + (SystemClock.elapsedRealtime() - elapsedRealtime) + "ms!");
        return null;
    }
}
