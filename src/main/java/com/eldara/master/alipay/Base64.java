package com.eldara.master.alipay;

/**
 * Base64 codec implementation.
 *
 */
public final class Base64 {

    /**
     * Fills the last 4-char group: one leftover input byte gets two pads, two leftover bytes get
     * one.
     */
    private static char PAD = '=';

    // The base64 alphabet is specified by RFC 2045.
    private static char[] ENCODE_TABLE = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G',
            'H', 'I', 'J', 'K', 'L', 'M', 'N',
            'O', 'P', 'Q', 'R', 'S', 'T', 'U',
            'V', 'W', 'X', 'Y', 'Z',
            'a', 'b', 'c', 'd', 'e', 'f', 'g',
            'h', 'i', 'j', 'k', 'l', 'm', 'n',
            'o', 'p', 'q', 'r', 's', 't', 'u',
            'v', 'w', 'x', 'y', 'z',
            '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', '+', '/'
    };

    // Mapping table from base64 char to its 6-bit value.
    private static byte[] DECODE_TABLE = new byte[128];

    // initialize reverse lookup table.
    static {
        // Every ASCII code starts as -1, so characters outside the alphabet, including '=', fail
        // isBase64Char.
        for (int i = 0; i < DECODE_TABLE.length; i++) {
            DECODE_TABLE[i] = (byte) -1;
        }
        for (int i = 'Z'; i >= 'A'; i--) {
            // Values follow ENCODE_TABLE's order: A-Z 0-25, a-z 26-51, 0-9 52-61, then '+' 62 and
            // '/' 63.
            DECODE_TABLE[i] = (byte)(i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte)(i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte)(i - '0' + 52);
        }
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
    }

    /**
     * Returns whether the char is a whitespace char.
     *
     * @param ch input char
     * @return whether the char is a whitespace char.
     */
    static private boolean isWhitespace(char ch) {
        // Only these four count as whitespace; any other control character makes decode return
        // null.
        return ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t';
    }

    /**
     * Returns whether the char is a padding char.
     *
     * @param ch input char
     * @return whether the char is a padding char.
     */
    static private boolean isPad(char ch) {
        return ch == PAD;
    }

    /**
     * Returns whether the char is a base64 encoded char.
     *
     * @param ch input char.
     * @return whether the char is a base64 encoded char.
     */
    static private boolean isBase64Char(char ch) {
        // The range check keeps chars of 128 and above from indexing past the table.
        return ch < 128 && DECODE_TABLE[ch] != -1;
    }

    /**
     * Base64 encode the given data.
     *
     * @param data input data to be encoded
     * @return Base64 encoded string
     */
    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        int len = data.length;
        int bitLen = len * 8;
        if (bitLen == 0) {
            return "";
        }
        int i;
        int quad = bitLen / 24;
        int leftover = bitLen % 24;
        // Four chars per started 3-byte group, e.g. 4 bytes: 32 bits, quad 1, leftover 8, so 8
        // chars.
        char[] out = new char[((leftover != 0) ? (quad + 1) : quad) * 4];

        // compute quad part
        int outIndex = 0;
        int dataIndex = 0;
        for (i = 0; i < quad; i++) {
            byte b0 = data[dataIndex++];
            byte b1 = data[dataIndex++];
            byte b2 = data[dataIndex++];

            // mask lower 4 bits
            byte l1 = (byte)(b1 & 0xF);

            // mask lower 2 bits
            byte l0 = (byte)(b0 & 0x3);

            // mask highest bit
            byte h0 = (((b0 & 0x80) == 0) ? ((byte)(b0 >> 2))
                    : ((byte)((byte)(b0 >> 2) ^ (byte) 0xC0)));
            // A right shift on a negative byte copies the sign bit in; the XOR clears those
            // copies. E.g. 0xF0 (-16) >> 4 is 0xFF, and XOR 0xF0 gives 0x0F.
            byte h1 = (((b1 & 0x80) == 0) ? ((byte)(b1 >> 4))
                    : ((byte)((byte)(b1 >> 4) ^ (byte) 0xF0)));
            byte h2 = (((b2 & 0x80) == 0) ? ((byte)(b2 >> 6))
                    : ((byte)((byte)(b2 >> 6) ^ (byte) 0xFC)));

            // encode base64
            out[outIndex++] = ENCODE_TABLE[h0];
            // Joins the low 2 bits of b0 with the high 4 of b1. Example: "Man" (0x4D 0x61 0x6E)
            // encodes to "TWFu".
            out[outIndex++] = ENCODE_TABLE[(l0 << 4) | h1];
            out[outIndex++] = ENCODE_TABLE[(l1 << 2) | h2];
            // The 0x3F mask keeps the low 6 bits and drops any sign bits, so no correction is
            // needed.
            out[outIndex++] = ENCODE_TABLE[b2 & 0x3F];
        }

        // begin check leftover
        if (leftover == 8) {
            byte b0 = data[dataIndex++];

            // mask lower 2 bits
            byte l0 = (byte)(b0 & 0x3);

            // mask highest bit
            byte h0 = (((b0 & 0x80) == 0) ? ((byte)(b0 >> 2))
                    : ((byte)((byte)(b0 >> 2) ^ ((byte) 0xC0))));

            // encode base64
            out[outIndex++] = ENCODE_TABLE[h0];
            // The 4 bits below the byte's low 2 bits are zero, which decode requires for "=="
            // groups.
            out[outIndex++] = ENCODE_TABLE[(l0 << 4)];
            out[outIndex++] = PAD;
            out[outIndex++] = PAD;
        }
        else if (leftover == 16) {
            byte b0 = data[dataIndex++];
            byte b1 = data[dataIndex++];

            // mask lower 4 bits
            byte l1 = (byte)(b1 & 0xF);

            // mask lower 2 bits
            byte l0 = (byte)(b0 & 0x3);

            // mask highest bit
            byte h0 = (((b0 & 0x80) == 0) ? ((byte)(b0 >> 2))
                    : ((byte)((byte)(b0 >> 2) ^ (byte) 0xC0)));
            byte h1 = (((b1 & 0x80) == 0) ? ((byte)(b1 >> 4))
                    : ((byte)((byte)(b1 >> 4) ^ (byte) 0xF0)));

            // encode base64
            out[outIndex++] = ENCODE_TABLE[h0];
            out[outIndex++] = ENCODE_TABLE[(l0 << 4) | h1];
            // The bottom 2 bits of this char are zero, which decode requires for "x=" groups.
            out[outIndex++] = ENCODE_TABLE[(l1 << 2)];
            out[outIndex++] = PAD;
        }
        // end check leftover
        return new String(out);
    }

    /**
     * Base64 decode the given data after removing the whitespace characters.
     *
     * @param base64Str the data to be decoded
     * @return decoded bytes
     */
    public static byte[] decode(String base64Str) {
        if (base64Str == null) {
            return null;
        }
        char[] base64Chars = base64Str.toCharArray();
        // Whitespace is removed in place first, so the length and every index below count only the
        // remaining chars.
        int len = stripWhitespace(base64Chars);

        // After stripping, the length must be a multiple of 4; e.g. "TWE" returns null.
        if (len % 4 != 0) {
            // invalid len
            return null;
        }

        int times = len / 4;
        if (times == 0) {
            return new byte[0];
        }

        // Sized for full groups; replaced by a shorter array below when the last group is padded.
        byte[] out = new byte[3 * times];
        byte b0, b1, b2, b3, c0, c1, c2, c3;

        // compute quad part
        int xIndex = 0;
        int yIndex = 0;
        char c;
        // All groups except the last; '=' fails isBase64Char, so padding anywhere before the final
        // group returns null.
        for (int i = 0; i < times - 1; i++) {
            c = base64Chars[xIndex++];
            if (isBase64Char(c)) {
                b0 = DECODE_TABLE[c];
            }
            else {
                // invalid char
                return null;
            }
            c = base64Chars[xIndex++];
            if (isBase64Char(c)) {
                b1 = DECODE_TABLE[c];
            }
            else {
                // invalid char
                return null;
            }
            c = base64Chars[xIndex++];
            if (isBase64Char(c)) {
                b2 = DECODE_TABLE[c];
            }
            else {
                // invalid char
                return null;
            }
            c = base64Chars[xIndex++];
            if (isBase64Char(c)) {
                b3 = DECODE_TABLE[c];
            }
            else {
                // invalid char
                return null;
            }

            // Decoded values are 0..63, so the shifts see no sign bits; the byte casts keep the
            // low 8 bits.
            c0 = (byte)((b0 << 2) | (0x3 & (b1 >> 4)));
            c1 = (byte)((b1 << 4) | (0xF & (b2 >> 2)));
            c2 = (byte)((b2 << 6) | b3);
            out[yIndex++] = c0;
            out[yIndex++] = c1;
            out[yIndex++] = c2;
        }

        // begin check leftover
        c = base64Chars[xIndex++];
        if (isBase64Char(c)) {
            b0 = DECODE_TABLE[c];
        }
        else {
            // invalid char
            return null;
        }
        c = base64Chars[xIndex++];
        if (isBase64Char(c)) {
            b1 = DECODE_TABLE[c];
        }
        else {
            // invalid char
            return null;
        }

        // The last group's third and fourth chars decide its form: two data chars, "==", or one
        // data char plus "=". Anything else returns null.
        char last2 = base64Chars[xIndex++];
        char last3 = base64Chars[xIndex++];
        if (isBase64Char(last2) && isBase64Char(last3)) {
            b2 = DECODE_TABLE[last2];
            b3 = DECODE_TABLE[last3];

            c0 = (byte)((b0 << 2) | (0x3 & (b1 >> 4)));
            c1 = (byte)((b1 << 4) | (0xF & (b2 >> 2)));
            c2 = (byte)((b2 << 6) | b3);
            out[yIndex++] = c0;
            out[yIndex++] = c1;
            out[yIndex++] = c2;
        }
        else if (isPad(last2) && isPad(last3)) {
            // "==" carries one byte; the 4 unused bits must be zero, so "TQ==" is accepted and
            // "TX==" returns null.
            if ((b1 & 0xF) != 0) {
                // last 4 bits should be 0
                return null;
            }
            // Three bytes per full group plus one, e.g. "TWFuTQ==" decodes to 4 bytes.
            byte[] out1 = new byte[3 * (times - 1) + 1];
            System.arraycopy(out, 0, out1, 0,  3 * (times - 1));
            c0 = (byte)((b0 << 2) | (0x3 & (b1 >> 4)));
            out1[yIndex] = c0;

            return out1;
        }
        else if (!isPad(last2) && isPad(last3)) {
            b2 = DECODE_TABLE[last2];

            // "x=" carries two bytes; the 2 unused bits of the third char must be zero.
            if ((b2 & (byte) 0x3) != 0) {
                // last 2 bits should be 0
                return null;
            }
            byte[] out1 = new byte[3 * (times - 1) + 1 + 1];
            System.arraycopy(out, 0, out1, 0, 3 * (times - 1));
            c0 = (byte)((b0 << 2) | (0x3 & (b1 >> 4)));
            c1 = (byte)((b1 << 4) | (0xF & (b2 >> 2)));
            out1[yIndex++] = c0;
            out1[yIndex] = c1;

            return out1;
        }
        else {
            // invalid
            return null;
        }
        // end check leftover

        return out;
    }

    /**
     * Removes all whitespace characters directly in place.
     *
     * @param data input character array
     * @return real length after removing whitespace characters
     */
    private static int stripWhitespace(char[] data) {
        int n = 0;

        // Null input yields length 0.
        if (data == null) {
            return n;
        }

        for (char ch : data) {
            if (!isWhitespace(ch)) {
                data[n++] = ch;
            }
        }
        return n;
    }
}
