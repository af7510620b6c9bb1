package com.belsavik.platform.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.belsavik.app.core.services.AppServices;
import com.belsavik.crypto.CipherKey;
import com.belsavik.crypto.CryptoFactory;
import com.belsavik.payload.encoding.PayloadChunk;
import com.belsavik.payload.encoding.PayloadEncoder;
import com.belsavik.platform.services.Cipher2;
import com.belsavik.platform.services.ServiceLocator;
import com.belsavik.platform.util.ByteUtils;

import example.AppTestRunner;
import example.PageExample;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules of the cipher, the frames and the payload encoding. */
@RunWith(AppTestRunner.class)
public class CryptoAndEncodingTest {
    private static byte[] read(byte[] frame) throws Exception {
        return CryptoHelper.decryptToStream(frame).readAllBytes();
    }

    @Test
    public void payloadFrameReadsBackWithAndWithoutTheServiceCipher() throws Exception {
        PageExample.launch();
        for (int length : new int[] { 10, 100 }) {
            byte[] payload = new byte[length];
            new Random(length).nextBytes(payload);
            byte[] frame = AppServices.cryptoHelper.encryptPayload(payload, CryptoFactory.createKey(), 0);
            assertEquals(length == 10 ? 129 : 161, frame.length);
            assertArrayEquals(payload, read(frame.clone()));
            Cipher2 cipher = ServiceLocator.cipher;
            ServiceLocator.cipher = null;
            try {
                assertArrayEquals(payload, read(frame.clone()));
            } finally {
                ServiceLocator.cipher = cipher;
            }
        }
    }

    @Test
    public void messageDecryptsBackAndAWrongLengthPrefixThrows() {
        byte[] key = new byte[32];
        new Random(1).nextBytes(key);
        byte[] message = "twenty-one bytes long".getBytes();
        byte[] encrypted = CryptoHelper.encryptMessage(key, message, CryptoFactory.createKey());
        assertEquals(48, encrypted.length);
        CipherKey reader = CryptoFactory.createKey();
        reader.setKey(key);
        assertArrayEquals(message, CryptoHelper.decryptMessage(encrypted.clone(), reader));

        byte[] tooLong = new byte[48];
        tooLong[3] = 45;
        reader.encryptBlocks(tooLong, 0, 3);
        assertThrows(Exception.class, () -> CryptoHelper.decryptMessage(tooLong, reader));
    }

    @Test
    public void decodeStringUndoesTheBarcodeEncodingOfA128ByteBody() throws Exception {
        // 218 letters whose last, most significant one is 'A' read as 129 bytes ending in zero.
        StringBuilder ticket = new StringBuilder("CRC0");
        Random random = new Random(7);
        for (int i = 0; i < 217; i++) {
            ticket.append((char) ('A' + random.nextInt(26)));
        }
        ticket.append('A');
        byte[] body = ByteUtils.decodeString(ticket.substring(4));
        assertEquals(129, body.length);
        assertEquals(0, body[128]);
        body = Arrays.copyOf(body, 128);

        PayloadEncoder encoder = new PayloadEncoder();
        encoder.writeChunk(45, (byte) 3);
        byte[] encoded = encoder.encode(ticket.toString().getBytes("UTF-8"));
        assertEquals("CRC0", new String(encoded, 0, 4, "UTF-8"));
        byte[] decoded = ByteUtils.decodeString(new String(encoded, 4, encoded.length - 4, "UTF-8"));

        assertArrayEquals(body, Arrays.copyOf(decoded, 128));
        assertEquals(0x05, decoded[128]);
        byte[] chunks = Arrays.copyOfRange(decoded, 129, 129 + 16);
        CipherKey key = CryptoFactory.createKey();
        key.setKey(Arrays.copyOfRange(body, 48, 80));
        assertArrayEquals(new byte[] { (byte) 0xB4, 3 }, CryptoHelper.decryptMessage(chunks, key));
    }

    @Test
    public void chunkHeadersHoldIdAndLengthCode() {
        assertArrayEquals(new byte[] { 0x14, 9 }, PayloadChunk.of(5, (byte) 9).toBytes());
        assertArrayEquals(new byte[] { (byte) 0xFC, 7, 9 }, PayloadChunk.of(70, (byte) 9).toBytes());
        assertArrayEquals(new byte[] { 0x17, 8, 0, 0, 0, 0, 0, 0, 1, 2 }, PayloadChunk.of(5, 258L).toBytes());
        assertArrayEquals(new byte[] { (byte) 0xFF, 7, 8, 0, 0, 0, 0, 0, 0, 0, 1 }, PayloadChunk.of(70, 1L).toBytes());
    }
}
