/*
 * Encrypts byte payloads under a fresh random key for each message and reverses that framing on
 * receipt. encryptPayload writes a 32-byte key, a 4-byte big-endian length, the payload and
 * padding, encrypts everything after the key in 16-byte blocks under that key, then adds a
 * one-byte prefix; decryptToStream reads that layout back. encryptMessage and decryptMessage use a
 * simpler length-prefixed, block-padded frame with no key inside. Each instance keeps one
 * CipherKey that it uses as a random generator, and CipherKey is seeded from the constructor's
 * buffers only while it has no seed yet.
 */
package com.belsavik.platform.impl;

import com.belsavik.crypto.CipherKey;
import com.belsavik.crypto.CryptoFactory;
import com.belsavik.platform.services.ServiceLocator;

import java.io.ByteArrayInputStream;
import java.util.Vector;

public final class CryptoHelper {

    private CipherKey cipher;

    public CryptoHelper(Vector vector) {
        // Later instances find CipherKey already seeded and ignore their buffers; every element
        // must be a byte array.
        if (CipherKey.seeded == null) {
            for (int i = 0; i < vector.size(); i++) {
                byte[] seedBuf = (byte[]) vector.elementAt(i);
                CipherKey.seed(seedBuf);
            }
        }

        // This instance key feeds addEntropy and nextRandom for key and byte generation, not
        // message encryption.
        cipher = CryptoFactory.createKey();
        cipher.setKey(null);
    }

    private final static int readInt(byte[] buf, int offset) {
        // Big-endian: bytes 00 00 01 2C read as 300.
        return (buf[offset + 0] & 0xff) << 24 |
                (buf[offset + 1] & 0xff) << 16 |
                (buf[offset + 2] & 0xff) << 8 |
                (buf[offset + 3] & 0xff);
    }

    private final static int decryptInt(byte[] buf, int bufferOffset, int length, CipherKey key) {
        // decryptBlocks works in place, so buf holds plaintext afterwards and its first four bytes
        // are the length prefix.
        key.decryptBlocks(buf, bufferOffset, length);
        return readInt(buf, bufferOffset);
    }

    public static ByteArrayInputStream decryptToStream(byte[] messageBuffer) {
        CipherKey.configure(messageBuffer, 2);
        ByteArrayInputStream inputStream;

        // The length of the encrypted section is remaining message length - the hash length - 1 byte configuration prefix
        byte[] decryptedMessage;
        int msgLength;
        if (ServiceLocator.cipher != null) {
            // The embedded key and a zeroed 16-byte array go to the platform cipher, whose output
            // begins with the length prefix.
            decryptedMessage = ServiceLocator.cipher.decrypt(messageBuffer, messageBuffer.length - 32 - 1, copyKey(messageBuffer), new byte[16]);

            msgLength = readInt(decryptedMessage, 0);
            // The stream starts after the 4-byte prefix and exposes exactly msgLength bytes.
            inputStream = new ByteArrayInputStream(decryptedMessage, 4, msgLength);
        } else {
            CipherKey cipher = CryptoFactory.createKey();
            // This path decrypts in place, so messageBuffer is overwritten with plaintext.
            cipher.setKey(copyKey(messageBuffer));

            // Skip the configuration prefix and the key
            int readLength = 32 + 1;

            // Decrypt the rest of the buffer and read the message's length prefix
            msgLength = decryptInt(messageBuffer, readLength, messageBuffer.length - readLength, cipher);
            readLength += 4;

            // The message follows the length prefix
            inputStream = new ByteArrayInputStream(messageBuffer, readLength, msgLength);
        }
        return inputStream;
    }

    public static byte[] decryptMessage(byte[] inputBuf, CipherKey existingCipher) {
        // First decrypt the buffer and read the message's length prefix
        int readLength = 0;
        // The whole buffer is decrypted in place with the caller's key, so inputBuf ends up
        // holding plaintext.
        int msgLength = decryptInt(inputBuf, readLength, inputBuf.length, existingCipher);
        readLength += 4;

        int remainingLength = inputBuf.length - readLength;
        // A zero, negative or oversized length means a wrong key or corrupt data; a 32-byte buffer
        // allows msgLength up to 28.
        if (msgLength <= 0 || msgLength > remainingLength) {
            // rethrow lets the checked Exception escape without a throws clause and never returns.
            throw CryptoHelper.<RuntimeException>rethrow(new Exception("Incorrectly decrypted msgLength(" + msgLength + ")"));
        }

        byte[] result = new byte[msgLength];

        // The message follows the length prefix
        System.arraycopy(inputBuf, readLength, result, 0, msgLength);

        return result;
    }

    public static byte[] encryptMessage(byte[] hash, byte[] msgBuf, CipherKey cipher) {
        // Calculate the padded length of the ciphertext
        int outLength = msgBuf.length + 4 + 8;
        if (outLength % 16 != 0) {
            outLength = (outLength / 16 + 1) * 16;
        }
        // The spare bytes after the message stay zero.
        byte[] outputBuf = new byte[outLength];

        // Length prefix followed by the message
        System.arraycopy(intToBytes(msgBuf.length), 0, outputBuf, 0, 4);
        System.arraycopy(msgBuf, 0, outputBuf, 4, msgBuf.length);

        // The hash argument becomes the key and replaces whatever key the caller's cipher held.
        cipher.setKey(hash);
        // Shifting right by 4 divides by 16, giving the block count.
        cipher.encryptBlocks(outputBuf, 0, outputBuf.length >> 4);

        return outputBuf;
    }

    private static byte[] intToBytes(int value) {
        byte[] buffer = new byte[4];

        // Big-endian, the inverse of readInt: 300 becomes 00 00 01 2C.
        buffer[0] = (byte) ((value >> 24) & 0xff);
        buffer[1] = (byte) ((value >> 16) & 0xff);
        buffer[2] = (byte) ((value >> 8) & 0xff);
        buffer[3] = (byte) ((value >> 0) & 0xff);

        return buffer;
    }

    private final static byte[] copyKey(byte[] messageBuffer) {
        byte[] key = new byte[32];
        // The key starts right after the one-byte prefix at index 0.
        System.arraycopy(messageBuffer, 1, key, 0, 32);
        return key;
    }

    public final byte[] generateKey() {
        // Every entropy buffer is mixed into the generator before 32 bytes are drawn.
        final Vector entropy = ServiceLocator.bufferProvider.getEntries();
        for (int i = 0; i < entropy.size(); i++) {
            byte[] nextBuf = (byte[]) entropy.elementAt(i);
            cipher.addEntropy(nextBuf);
        }

        byte[] nbuf = new byte[32];
        cipher.nextRandom(nbuf, nbuf.length);

        // Regenerate the first three bytes while they are all zero
        while ((nbuf[0] == 0) && (nbuf[1] == 0) && (nbuf[2] == 0)) {
            cipher.nextRandom(nbuf, 3);
        }

        return nbuf;
    }

    public final byte[] randomBytes(int count) {
        // Draws count bytes from the same generator without adding entropy; a count of 0 returns
        // an empty array.
        byte[] buffer = new byte[count];
        cipher.nextRandom(buffer, buffer.length);
        return buffer;
    }

    public final byte[] encryptPayload(byte[] payload, CipherKey cipher, int cipherType) {
        // A new 32-byte key for each payload, stored ahead of the encrypted section.
        byte[] hash = generateKey();

        int payloadLength = payload.length;
        int paddingBoundary = 128;

        // Key, length prefix, payload and 8 spare bytes.
        int requiredLength = 32 + 4 + payloadLength + 8;

        int paddingLength;
        // Short payloads are padded to 128 bytes in total and longer ones to the next multiple of
        // 16, adding a full 16 when already aligned: a 50-byte payload needs 94 and gets 34 bytes
        // of padding, reaching 128; a 100-byte payload needs 144 and gets 16, reaching 160.
        if (requiredLength < paddingBoundary) {
            paddingLength = paddingBoundary - requiredLength;
        } else {
            paddingLength = 16 - (requiredLength % 16);
        }
        int finalLength = requiredLength + paddingLength;
        byte[] buffer = new byte[finalLength];

        System.arraycopy(hash, 0, buffer, 0, 32);
        int offset = 32;

        System.arraycopy(intToBytes(payloadLength), 0, buffer, offset, 4);
        offset += 4;

        System.arraycopy(payload, 0, buffer, offset, payloadLength);
        offset += payloadLength;

        // Padding bytes come from the buffer provider rather than being zeros.
        byte[] paddingValue = ServiceLocator.bufferProvider.getBlock(paddingLength);
        System.arraycopy(paddingValue, 0, buffer, offset, paddingLength);

        cipher.setKey(hash);
        // Everything after the key is encrypted; finalLength is 128 or a multiple of 16, so
        // finalLength minus 32 divides into whole blocks.
        cipher.encryptBlocks(buffer, 32, ((buffer.length - 32) / 16));

        byte[] out = new byte[buffer.length + 1];
        out[0] = 0x00; // Prefix byte
        System.arraycopy(buffer, 0, out, 1, buffer.length);
        // cipherType goes to CipherKey.configure with the finished output; EncryptedPaymentRequest
        // passes 0 for bodies and 1 for payment details.
        CipherKey.configure(out, cipherType);

        return out;
    }

    public final int getBlockSize() {
        return cipher.getBlockSize();
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so any checked exception propagates unwrapped.
        throw (T) thrown;
    }
}
