package com.eldara.master.utils;

public class Base64Encoder {
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static final char[] ENCODE_TABLE;
    /**
     * Maps an ASCII code to its 6-bit value, or to -1 for characters outside the alphabet. 128
     * entries cover all of ASCII.
     */
    private static final byte[] DECODE_TABLE;

    static {
        /* Fill the encode table */
        ENCODE_TABLE = new char[64];
        int n = 0;

        /* 'A' - 'Z' */
        for (char ch = 'A'; ch <= 'Z'; ch++) {
            ENCODE_TABLE[n++] = ch;
        }

        /* 'a' - 'z' */
        for (char ch = 'a'; ch <= 'z'; ch++) {
            ENCODE_TABLE[n++] = ch;
        }

        /* '0' - '9' */
        for (char ch = '0'; ch <= '9'; ch++) {
            ENCODE_TABLE[n++] = ch;
        }

        /* The rest 2, '+' and '/' */
        ENCODE_TABLE[n++] = '+';
        ENCODE_TABLE[n++] = '/';

        /* Fill the decode table with invalid value -1 */
        DECODE_TABLE = new byte[128];
        for (n = 0; n < DECODE_TABLE.length; n++) {
            DECODE_TABLE[n] = -1;
        }

        /* Fill those valid values with index of ENCODE_TABLE[] */
        for (n = 0; n < 64; n++) {
            DECODE_TABLE[ENCODE_TABLE[n]] = (byte) n;
        }
    }

    /**
     * Bytes come from the platform default charset.
     */
    public static String encode(String str) {
        return new String(encode(str.getBytes()));
    }

    public static char[] encode(byte[] bytes) {
        return encode(bytes, 0, bytes.length);
    }

    /**
     * Standard Base64 with '=' padding and no line breaks. For example, length 4 gives lenOfLine 6
     * and an 8-char result ending in "==".
     */
    public static char[] encode(byte[] bytes, int offset, int length) {
        /* Number of output characters that carry data; the rest is padding */
        int lenOfLine = (length * 4 + 2) / 3;

        /* Calculate the size of the base64 string */
        char[] base64 = new char[(length + 2) / 3 * 4];

        int n = 0;
        for (int end = offset + length; offset < end; ) {
            /* Read up to 3 bytes, missing ones count as 0 */
            int byte0 = bytes[offset++] & 0xFF;
            int byte1 = offset < end ? bytes[offset++] & 0xFF : 0;
            int byte2 = offset < end ? bytes[offset++] & 0xFF : 0;

            /* Split the 24 bits into four 6-bit values */
            int char0 = byte0 >>> 2;
            int char1 = (byte0 & 0x03) << 4 | (byte1 >>> 4);
            int char2 = (byte1 & 0x0F) << 2 | (byte2 >>> 6);
            int char3 = (byte2 & 0x3F);

            base64[n++] = ENCODE_TABLE[char0];
            base64[n++] = ENCODE_TABLE[char1];
            // Positions at or past lenOfLine get '='. A 1-byte input (lenOfLine 2) yields two data
            // chars followed by "==".
            base64[n] = (n < lenOfLine) ? ENCODE_TABLE[char2] : '=';
            n++;
            base64[n] = (n < lenOfLine) ? ENCODE_TABLE[char3] : '=';
            n++;
        }

        return base64;
    }

}
