/*
 * Restores a PagedCursorLoader's list from its cache file on a background task. onPreExecute first
 * calls notifyLoaded, and doInBackground reads the rows. onPostExecute then either installs the
 * rows into the loader's shared items list and notifies it, or, when nothing was read, deletes the
 * cache and asks the loader to refresh.
 */
package de.lanvovik.android.squeezecommander.loader;

import android.os.SystemClock;
import android.util.Log;

import com.commonsware.cwac.async.AsyncTaskEx;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

final class ListCacheLoader extends AsyncTaskEx {

  private PagedCursorLoader loader;

  ListCacheLoader(PagedCursorLoader loader) {
    this.loader = loader;
  }

  @Override
  protected final Object doInBackground(Object[] params) {
    return readCache();
  }
  
  @Override
  protected final void onPostExecute(Object result) {
    @SuppressWarnings("unchecked")
    ArrayList<String[]> cachedItems = (ArrayList<String[]>)result;
    // An empty result covers both an empty cache and any read failure, because readCache clears
    // partial rows on error.
    if (cachedItems == null || cachedItems.size() == 0) {
      loader.deleteCache();
      loader.refresh();
    } else {
      // items is locked so that code synchronizing on it never sees the list half replaced.
      // totalCount becomes the restored size; for example, 120 rows give 120.
      synchronized (loader.items) {
        loader.items.clear();
        loader.items.addAll(cachedItems);
        loader.totalCount = loader.items.size();
      }
      loader.notifyRangeChanged(loader.totalCount, loader.totalCount);
      loader.notifyChanged();
      loader.ensureCursor();
    }
  }
  
  private ArrayList<String[]> readCache() {
    long t = SystemClock.elapsedRealtime();
    
    File f = loader.getCacheFile();
    
    ArrayList<String[]> cachedItems = new ArrayList<String[]>();
    try {
      Log.d("AbstractCursorLoader", "reading from SD card, file="+ f.getAbsolutePath());
      
      FileInputStream fi = new FileInputStream(f); 
      ObjectInputStream oi = new ObjectInputStream(fi);
      // File layout: an int row count followed by that many serialized String[] rows.
      int count = oi.readInt();
      for (int i=0; i<count; i++) {
        String[] row = (String[])oi.readObject(); 
        cachedItems.add(row);
      }
      oi.close();
    } catch (Exception ex) {
      ex.printStackTrace();
      // Discards rows already read, so a truncated or corrupt file yields an empty list rather
      // than a partial one.
      cachedItems.clear();
    }
    
    Log.d("AbstractCursorLoader", "reading from SD card took "+(SystemClock.elapsedRealtime()-t) + "ms! #r="+cachedItems.size());
    return cachedItems;
  }
  
  @Override
  protected final void onPreExecute() {
    loader.notifyLoaded();
  }
}
