package com.belsavik.crypto;

/**
 * Makes the cipher keys that frames and payloads are encrypted with.
 */
public final class CryptoFactory {
    public static CipherKey createKey() {
        return new CipherKey();
    }
}
