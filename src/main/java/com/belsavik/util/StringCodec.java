package com.belsavik.util;

import java.util.Base64;

/**
 * Writes bytes as Base64 text and reads them back.
 */
public final class StringCodec {
    public static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }
}
