/*
 * Background task that writes a PagedCursorLoader's items to its cache file with Java
 * serialization: an int count, then each item as an object. The items list stays locked for the
 * whole write, so the count and the written items agree. Any failure is printed and can leave a
 * partial file.
 */
package de.lanvovik.android.squeezecommander.loader;

import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

final class SaveCacheTask extends com.commonsware.cwac.async.AsyncTaskEx {
    private PagedCursorLoader loader;

    SaveCacheTask(PagedCursorLoader cursorLoader) {
        this(cursorLoader, (byte) 0);
    }

    private SaveCacheTask(PagedCursorLoader cursorLoader, byte ignored) {
        this.loader = cursorLoader;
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
                Log.d("AbstractCursorLoader", "saving to SD card, file=" + file.getAbsolutePath());
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(file));
                int size = this.loader.items.size();
                objectOutputStream.writeInt(size);
                for (int i = 0; i < size; i++) {
                    // Each item must be Serializable, or writeObject throws and the remaining
                    // items are not written.
                    objectOutputStream.writeObject(this.loader.items.get(i));
                }
                objectOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("AbstractCursorLoader", "saving to SD card took " + (SystemClock.elapsedRealtime() - elapsedRealtime) + "ms!");
        return null;
    }
}
