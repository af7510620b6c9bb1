package com.belsavik.crypto;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The project's cipher: AES with 32-byte keys. Keyed by setKey, it encrypts and decrypts in place
 * as AES/CFB/NoPadding from a zero IV; setKey(null) makes it a generator seeded from the process
 * seed. Made with CipherKey(true), it is a keyed digest (CBC-MAC under an all-zero key).
 */
public final class CipherKey {
    /** The process seed; null until seed first runs. */
    public static byte[] seeded;

    private static final int BLOCK_SIZE = 16;

    private byte[] key;

    private SecureRandom random;

    private Cipher digest;

    private byte[] state;

    public CipherKey() {
    }

    public CipherKey(boolean keyedDigest) {
        try {
            digest = Cipher.getInstance("AES/ECB/NoPadding");
            digest.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[32], "AES"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        setIv(null);
    }

    /** Mixes bytes into the process seed. */
    public static synchronized void seed(byte[] bytes) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            if (seeded != null) {
                sha.update(seeded);
            }
            sha.update(bytes);
            seeded = sha.digest();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Writes the cipher type into the frame's configuration byte. */
    public static void configure(byte[] frame, int cipherType) {
        frame[0] = (byte) cipherType;
    }

    public final void setKey(byte[] key) {
        this.key = key;
        if (key == null) {
            random = new SecureRandom();
            if (seeded != null) {
                random.setSeed(seeded);
            }
        }
    }

    public final void addEntropy(byte[] bytes) {
        random.setSeed(bytes);
    }

    public final void nextRandom(byte[] buf, int count) {
        byte[] bytes = new byte[count];
        random.nextBytes(bytes);
        System.arraycopy(bytes, 0, buf, 0, count);
    }

    public final int getBlockSize() {
        return BLOCK_SIZE;
    }

    public final void encryptBlocks(byte[] buf, int offset, int blockCount) {
        crypt(Cipher.ENCRYPT_MODE, buf, offset, blockCount * BLOCK_SIZE);
    }

    public final void decryptBlocks(byte[] buf, int offset, int byteLength) {
        crypt(Cipher.DECRYPT_MODE, buf, offset, byteLength);
    }

    private void crypt(int mode, byte[] buf, int offset, int length) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[BLOCK_SIZE]));
            cipher.doFinal(buf, offset, length, buf, offset);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts a digest from the given IV, or from zeros. */
    public final void setIv(byte[] iv) {
        state = iv == null ? new byte[BLOCK_SIZE] : iv.clone();
    }

    public final void update(byte[] block) {
        for (int i = 0; i < BLOCK_SIZE; i++) {
            state[i] ^= block[i];
        }
        try {
            state = digest.doFinal(state);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The first four bytes of the digest, big-endian. */
    public final int digestValue() {
        return (state[0] & 0xff) << 24 | (state[1] & 0xff) << 16 | (state[2] & 0xff) << 8 | (state[3] & 0xff);
    }
}
