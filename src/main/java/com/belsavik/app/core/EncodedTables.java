/*
 * Holds three public static byte arrays, each created empty, for other code to read.
 */
package com.belsavik.app.core;

public final class EncodedTables {
    // Key material placeholders
    public static final byte[] encodedBlockA = new byte[0];
    public static final byte[] encodedBlockB = new byte[0];
    public static final byte[] encodedBlockC = new byte[0];
}
