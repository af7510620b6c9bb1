package com.belsavik.payload.encoding;

import com.belsavik.crypto.CipherKey;
import com.belsavik.crypto.CryptoFactory;
import com.belsavik.platform.util.ByteUtils;
import com.belsavik.platform.impl.CryptoHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class PayloadEncoder {
	/**
	 * Cipher used to encrypt the data
	 */
	private CipherKey crypto;
	/**
	 * Encoded chunks waiting to be encrypted
	 */
	private ByteArrayOutputStream buffer;
	/**
	 * Helper for encrypting
	 */
	private CryptoHelper helper;
	/**
	 * Key to use in the encryption
	 */
	private byte[] key;

	public PayloadEncoder() {
		this.crypto = CryptoFactory.createKey();
		this.helper = new CryptoHelper(new Vector());
		this.buffer = new ByteArrayOutputStream();
	}

	/**
	 * Decodes the ticket body that follows the 4-byte prefix, dropping a
	 * trailing zero byte when the length is one over a multiple of 128.
	 */
	private static byte[] decodeBody(byte[] ticket) throws UnsupportedEncodingException {
		byte[] array;
		byte[] bodyWithoutCrc = new byte[ticket.length - 4];
		System.arraycopy(ticket, 4, bodyWithoutCrc, 0, ticket.length - 4);
		array = ByteUtils.decodeString(new String(bodyWithoutCrc, "UTF-8"));
		if (array.length % 128 == 1 && array[array.length - 1] == 0) {
			byte[] resizedPayload = new byte[array.length - 1];
			System.arraycopy(array, 0, resizedPayload, 0, resizedPayload.length);
			array = resizedPayload;
		}
		return array;
	}

	/**
	 * Append a chunk to the buffer.
	 * 
	 * @throws IOException
	 */
	public final void writeChunk(int id, byte content) throws IOException {
		PayloadChunk chunk = PayloadChunk.of(id, content);
		buffer.write(chunk.toBytes());
	}

	/**
	 * Append a chunk to the buffer.
	 * 
	 * @throws IOException
	 */
	public final void writeChunk(int id, long content) throws IOException {
		PayloadChunk chunk = PayloadChunk.of(id, content);
		buffer.write(chunk.toBytes());

	}

	/**
	 * Encrypts the buffered chunks with a key taken from the middle of the
	 * ticket body and returns the ticket prefix followed by the body and the
	 * encrypted chunks, written as base-26 letters.
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public final byte[] encode(byte[] ticket) throws UnsupportedEncodingException {
		byte[] crc = new byte[4];
		System.arraycopy(ticket, 0, crc, 0, crc.length);

		byte[] chunksBinary = buffer.toByteArray();
		byte[] key = new byte[32];
		byte[] body = decodeBody(ticket);
		System.arraycopy(body, (body.length / 2) - 16, key, 0, key.length);
		this.key = key;

		byte[] infobyte = new byte[1];
		ByteUtils.setBits(infobyte, 0x1, 6, 2);
		ByteUtils.setBits(infobyte, 0x1, 4, 2);
		ByteUtils.setBits(infobyte, 0, 0, 4);

		byte[] actualPayload;
		byte[] encrypted = helper.encryptMessage(this.key, chunksBinary, crypto);
		encrypted = ByteUtils.concat(infobyte, encrypted);

		actualPayload = ByteUtils.concat(body, encrypted);

		byte[] tmp_data = new byte[actualPayload.length];
		System.arraycopy(actualPayload, 0, tmp_data, 0, actualPayload.length);
		int base = 26;
		int len = tmp_data.length;
		// enough base-26 digits for len bytes
		byte buf[] = new byte[(len * 851 + 500 - 1) / 500];
		for (int i = 0; i < buf.length; i++) {
			int r = 0;
			for (int j = len - 1; j >= 0; j--) {
				int x = (r << 8) + (tmp_data[j] & 0xff);
				tmp_data[j] = (byte) (x / base);
				r = x - (tmp_data[j] & 0xff) * base;
			}
			r = r + 'A';
			buf[i] = (byte) r;
		}
		actualPayload = buf;

		return ByteUtils.concat(crc, actualPayload);
	}
}
