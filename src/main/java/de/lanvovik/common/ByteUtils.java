/*
 * Byte helpers for lowercase hex rendering, null-aware content comparison and parsing
 * colon-separated MAC strings into six bytes; the parser uses the private hex overload to print
 * its result.
 */
package de.lanvovik.common;

public final class ByteUtils {

  /**
   * Renders only the first length bytes as two-digit hex joined by sep, e.g. {0x0a, (byte) 0xff}
   * with ":" gives "0a:ff"; length must not exceed data.length.
   */
  public static String toHex(byte[] data, int length, String sep) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < length; i++) {
      sb.append(String.format("%02x", data[i + 0]));
      if (i < length - 1) {
        sb.append(sep);
      }
    }
    return sb.toString();
  }

  private static String toHex(byte[] data, String sep) {
    return toHex(data, data.length, sep);
  }

  public static boolean bytesEqual(byte[] b0, byte[] b1) {
    if (b0 == null)
      return (b1 == null);
    if (b1 == null)
      return false;
    if (b0.length == b1.length) {
      for (int i = 0; i < b0.length; i++) {
        if (b0[i] != b1[i]) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  public static byte[] parseMacAddress(String macStr) {
    // The array starts all zero, so a null input or one without exactly six groups comes back as
    // six zero bytes.
    byte[] result = new byte[6];
    if (macStr != null) {
      String[] split = macStr.split(":");
      if (split.length == 6) {
        for (int i = 0; i < 6; i++) {
          String g = split[i];
          try {
            // Parsed values are clamped to 0..255; a group that fails to parse keeps its zero byte
            // and the loop moves on to the next group.
            Integer b = Integer.parseInt(g, 16);
            if (b > 0xff)
              b = 0xff;
            else if (b < 0)
              b = 0;
            result[i] = (byte) b.intValue();
          }
          catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
    }
    System.out.println("parseMacAddress: " + macStr + " -> " + toHex(result, ":"));
    return result;
  }

}
