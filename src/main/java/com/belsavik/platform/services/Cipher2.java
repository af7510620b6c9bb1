/*
 * Declares hashing of a byte array and decryption of input with key and IV.
 */
package com.belsavik.platform.services;

public interface Cipher2 {
	abstract byte[] hash(byte[] input);

	abstract byte[] decrypt(byte[] input, int length, byte[] key, byte[] iv);
}
