/*
 * Computes the SHA-1 digest of a string's bytes in the platform default encoding and renders it as
 * 40 lowercase hex characters, caching each byte's two-character string in a 256-entry table.
 */
package de.lanvovik.common;

import java.security.MessageDigest;

public final class Sha1Utils {

  private static final String[] hexCache = new String[256];

  public static String sha1Hex(String str) {
    String result = null;
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA1");
      digest.reset();
      digest.update(str.getBytes());
      byte[] data = digest.digest();
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < data.length; i++) {
        // Masking maps the signed byte to 0..255, which indexes hexCache; e.g. (byte) -1 gives 255
        // and "ff".
        int halfByte = (data[i] & 0xFF);
        String hex = hexCache[halfByte];
        if (hex == null) {
          hex = Integer.toHexString(halfByte);
          if (hex.length() == 1)
            hex = "0" + hex;
          hexCache[halfByte] = hex;
        }
        buf.append(hex);
      }
      result = buf.toString();
    }
    catch (Exception ex) {
      // Any failure leaves result null, and null is what the caller receives.
      ex.printStackTrace();
    }
    return result;
  }

}
