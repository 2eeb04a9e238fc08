/*
 * Wraps a byte array holding either six copies of one fill byte or nothing. equals compares
 * contents against another MacAddress, a raw byte[] or a single Byte, and toString builds text
 * from the nonzero bytes.
 */
package de.lanvovik.common;

public final class MacAddress {

  private byte[] bytes;

  public MacAddress(byte fill) {
    this.bytes = new byte[6];
    // Every byte takes the fill value, e.g. (byte) 0xff for the broadcast address.
    this.bytes[0] = fill;
    this.bytes[1] = fill;
    this.bytes[2] = fill;
    this.bytes[3] = fill;
    this.bytes[4] = fill;
    this.bytes[5] = fill;
  }

  public MacAddress() {
    this.bytes = new byte[0];
  }

  /**
   * Returns the internal array itself, so writes made by the caller change this address.
   */
  public final byte[] getBytes() {
    return this.bytes;
  }

  public final boolean equals(Object other) {
    if (other instanceof MacAddress) {
      return ByteUtils.bytesEqual(this.bytes, ((MacAddress) other).bytes);
    }
    if (other instanceof byte[]) {
      return ByteUtils.bytesEqual(this.bytes, (byte[]) other);
    }
    if (other instanceof Byte) {
      // Compares against a one-element array, so a Byte is equal only to an address of length one.
      return ByteUtils.bytesEqual(this.bytes, new byte[] { ((Byte) other).byteValue() });
    }
    return false;
  }

  public final String toString() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < this.bytes.length; i++) {
      // Zero bytes are dropped, and each other byte is cast to a char and appended.
      if (this.bytes[i] != 0) {
        sb.append((char) this.bytes[i]);
        if (i < this.bytes.length - 1) {
          sb.append("");
        }
      }
    }
    return sb.toString();
  }

}
