/*
 * Static helpers over String arrays that treat a null array as empty or as having no match, and
 * that skip null elements. Concatenation copies both inputs into a fresh array, while the lookups
 * scan in array order and stop at the first hit.
 */
package de.lanvovik.common;

public final class ArrayUtils {

  public static String[] concat(String[] array1, String[] array2) {
    int lenArray1 = (array1 == null ? 0 : array1.length);
    int lenArray2 = (array2 == null ? 0 : array2.length);
    // A null argument contributes zero length, so concat(null, null) yields an empty array rather
    // than null.
    String[] newArray = new String[lenArray1 + lenArray2];

    int pos = 0;
    if (array1 != null) {
      System.arraycopy(array1, 0, newArray, pos, array1.length);
      pos += array1.length;
    }
    if (array2 != null) {
      System.arraycopy(array2, 0, newArray, pos, array2.length);
    }

    return newArray;
  }

  /**
   * Returns the rest of the first element that starts with prefix, e.g. prefix "--port=" on {"-v",
   * "--port=80"} gives "80"; null when nothing matches.
   */
  public static String valueAfterPrefix(String[] array, String prefix) {
    if (array == null)
      return null;
    for (String elem : array) {
      if (elem != null) {
        if (elem.startsWith(prefix)) {
          return elem.substring(prefix.length());
        }
      }
    }
    return null;
  }

  /**
   * Tests every pair, so the cost grows with the product of both lengths; an empty string in
   * array2 matches any non-null element of array1.
   */
  public static boolean anyStartsWith(String[] array1, String... array2) {
    if ((array1 == null) || (array2 == null))
      return false;
    for (String str1 : array1) {
      for (String str2 : array2) {
        if ((str1 != null) && (str2 != null)) {
          if (str1.startsWith(str2)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  public static boolean anyEquals(String[] array1, String... array2) {
    if ((array1 == null) || (array2 == null))
      return false;
    for (String str1 : array1) {
      for (String str2 : array2) {
        if ((str1 != null) && (str2 != null)) {
          if (str1.equals(str2)) {
            return true;
          }
        }
      }
    }
    return false;
  }

}
