/*
 * Key that pairs an image URL with a size. equals needs a non-null, equal URL and an equal size;
 * hashCode mixes the size with the URL's hash, so equal pairs hash alike.
 */
package de.lanvovik.android.squeezecommander.util;

final class UrlSizePair {
   private CachedImageLoader owner;
   private String url;
   private int size;

   public UrlSizePair(CachedImageLoader pOwner, String url, int size) {
      this.owner = pOwner;
      this.url = url;
      this.size = size;
   }

   public final boolean equals(Object pPair) {
      if (null != pPair && pPair instanceof UrlSizePair) {
         UrlSizePair pair = ((UrlSizePair) pPair);
         if (null != pair.url && pair.url.equals(url) && pair.size == size) {
            return true;
         }
      }
      return false;
   }

   public final int hashCode() {
      return 1000003 * size + ((url == null) ? 0 : url.hashCode());
   }

   public final String toString() {
      return "UrlSizePair: url=" + url + ", size=" + size;
   }
}
