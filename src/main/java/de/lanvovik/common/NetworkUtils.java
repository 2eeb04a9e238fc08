/*
 * Small static helpers: null-aware equality, space padding, empty checks, substring counting and a
 * prefix test for private IPv4 ranges.
 */
package de.lanvovik.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NetworkUtils {

  public final static boolean equalsNullSafe(Object obj1, Object obj2) {
    if (obj1 == null && obj2 == null) {
      return true;
    }
    else if (obj1 == null) {
      return false;
    }
    else {
      // A non-null obj1 decides through its own equals, including when obj2 is null.
      return obj1.equals(obj2);
    }
  }

  public final static String spaces(int numSpaces) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < numSpaces; i++) {
      b.append(" ");
    }
    return b.toString();
  }

  public final static boolean isNullOrEmpty(String s) {
    return s == null || s.length() == 0;
  }

  /**
   * Counts recursively, restarting one character after each match, so overlaps count: "aa" in
   * "aaa" gives 2; recursion depth equals the match count.
   */
  private static int countOccurrences(String haystack, String needle, int endIndex) {
    int return0;
    int index = haystack.indexOf(needle, endIndex);
    if (index == -1)
      return0 = 0;
    else
      return0 = 1 + countOccurrences(haystack, needle, index + 1);
    return return0;
  }

  public final static int countOccurrences(String haystack, String needle) {
    return countOccurrences(haystack, needle, 0);
  }

  private static final Pattern PRIVATE_PATTERN = Pattern.compile("^(192\\.168\\.|172\\.(1[6-9]|2[0-9]|3[01])\\.|10\\.)", Pattern.CASE_INSENSITIVE);
  private static final Matcher matcher = PRIVATE_PATTERN.matcher("");

  public final static boolean isPrivateAddress(String ipAddress) {
    // The single static Matcher is shared across callers and keeps state, so it is locked while
    // reset and find run.
    synchronized (matcher) {
      matcher.reset(ipAddress);
      boolean b = matcher.find();
      return b;
    }
  }

}
