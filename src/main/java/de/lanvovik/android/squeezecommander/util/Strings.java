/*
 * Resolves string resources through the application instance from SqueezeCommander.getInstance,
 * fetched on first use. Results are memoized per resource id in a static SparseArray that is never
 * cleared. getFormattedString formats the cached text with TextFormatter.
 */
package de.lanvovik.android.squeezecommander.util;

import android.content.Context;

import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.format.TextFormatter;
import android.util.SparseArray;

public final class Strings {
  private static SparseArray<String> cache = new SparseArray<String>();
  private static Context context = null;
 
  public static String getString(final int resourceId) {
    if (null == context) {
       context = SqueezeCommander.getInstance();
    }
 
    String s = (String) cache.get(resourceId);
    if (null == s) {
      s = context.getString(resourceId);
      cache.put(resourceId, s);
    }
    return s;
  }
 
  public static String getFormattedString(int resourceId, Object... args) {
     if (null == context) {
        context = SqueezeCommander.getInstance();
     }
     
     return TextFormatter.format(getString(resourceId), args);
  }
}
