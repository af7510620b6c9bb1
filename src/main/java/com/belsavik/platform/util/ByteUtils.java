package com.belsavik.platform.util;

import java.math.BigInteger;
import java.util.Vector;

/**
 * Text and bit helpers for payloads and fingerprints.
 */
public final class ByteUtils {
    /** Splits on every occurrence of sep, keeping empty fields. */
    public static String[] split(String text, String sep) {
        Vector fields = new Vector();
        int start = 0;
        int found;
        while ((found = text.indexOf(sep, start)) >= 0) {
            fields.addElement(text.substring(start, found));
            start = found + sep.length();
        }
        fields.addElement(text.substring(start));
        String[] result = new String[fields.size()];
        fields.copyInto(result);
        return result;
    }

    public static String replace(String text, String from, String to) {
        return text.replace(from, to);
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /**
     * Writes the low bitCount bits of value, highest first, from bitOffset on; bit 0 is the top
     * bit of buf[0].
     */
    public static void setBits(byte[] buf, int value, int bitOffset, int bitCount) {
        for (int i = 0; i < bitCount; i++) {
            int bit = bitOffset + i;
            int mask = 0x80 >> (bit % 8);
            if (((value >> (bitCount - 1 - i)) & 1) != 0) {
                buf[bit / 8] |= mask;
            } else {
                buf[bit / 8] &= ~mask;
            }
        }
    }

    /**
     * Reads base-26 letters, the first least significant and 'A' as 0, back into little-endian
     * bytes: ceil(n * log2(26) / 8) of them.
     */
    public static byte[] decodeString(String letters) {
        BigInteger value = BigInteger.ZERO;
        BigInteger base = BigInteger.valueOf(26);
        for (int i = letters.length() - 1; i >= 0; i--) {
            value = value.multiply(base).add(BigInteger.valueOf(letters.charAt(i) - 'A'));
        }
        byte[] result = new byte[(int) Math.ceil(letters.length() * Math.log(26) / Math.log(2) / 8)];
        byte[] bigEndian = value.toByteArray();
        for (int i = 0; i < result.length && i < bigEndian.length; i++) {
            result[i] = bigEndian[bigEndian.length - 1 - i];
        }
        return result;
    }
}
