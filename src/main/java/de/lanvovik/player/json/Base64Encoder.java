/*
 * Encodes a string as Base64 text. The static block fills ENCODE_TABLE with the 64 letters A–Z,
 * a–z, 0–9, '+' and '/'. encode turns the string into bytes with the platform's default charset
 * and passes them to encodeBytes, which packs each group of three bytes into four table letters.
 */
package de.lanvovik.player.json;

public final class Base64Encoder {

    private Base64Encoder() {
    }

    private static char[] ENCODE_TABLE = new char[64];
    private static byte[] DECODE_TABLE;

    static {
        int index = 0;
        for (char c = 'A'; c <= 'Z'; ++c) ENCODE_TABLE[index++] = c;
        for (char c = 'a'; c <= 'z'; ++c) ENCODE_TABLE[index++] = c;
        for (char c = '0'; c <= '9'; ++c) ENCODE_TABLE[index++] = c;
        ENCODE_TABLE[index++] = '+';
        ENCODE_TABLE[index] = '/';

        // compute decode table
        DECODE_TABLE = new byte[128];
        for (int i = 0; i < DECODE_TABLE.length; i++) {
            DECODE_TABLE[i] = -1;
        }
        for (int i = 0; i < 64; i++) {
            DECODE_TABLE[ENCODE_TABLE[i]] = (byte) i;
        }
    }

    public static String encode(String data) {
        byte[] bytes = data.getBytes();
        return new String(encodeBytes(bytes, bytes.length));
    }

    private static char[] encodeBytes(byte[] data, int dataLength) {
        // Number of letters that carry data, rounded up: 2 bytes give (8 + 2) / 3 = 3, and 1 byte
        // gives (4 + 2) / 3 = 2.
        int unpaddedLength = ((dataLength * 4) + 2) / 3;
        // The output length is rounded up to a whole group of four, so 2 bytes still give 4
        // letters, and the fourth becomes '='.
        char[] encodedData = new char[((dataLength + 2) / 3) * 4];
        int i = 0;
        int c = 0;
        while (i < dataLength) {
            int b0 = data[i++] & 0xff;
            int b1 = (i < dataLength) ? data[i++] & 0xff : 0;
            int b2 = (i < dataLength) ? data[i++] & 0xff : 0;
            // The 24 bits of b0, b1 and b2 are cut into four 6-bit values, each 0 to 63, so every
            // value indexes inside ENCODE_TABLE.
            int w0 = (b0 >>> 2);
            int w1 = ((b0 & 3) << 4) | (b1 >>> 4);
            int w2 = ((b1 & 15) << 2) | (b2 >>> 6);
            int w3 = (b2 & 63);
            encodedData[c++] = ENCODE_TABLE[w0];
            encodedData[c++] = ENCODE_TABLE[w1];
            // positions beyond the unpadded length are filled with '='
            encodedData[c] = (c < unpaddedLength) ? ENCODE_TABLE[w2] : '=';
            c++;
            encodedData[c] = (c < unpaddedLength) ? ENCODE_TABLE[w3] : '=';
            c++;
        }
        return encodedData;
    }
}
