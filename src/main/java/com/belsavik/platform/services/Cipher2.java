package com.belsavik.platform.services;

public interface Cipher2 {
	abstract byte[] process(byte[] bs);

	abstract byte[] processWithKeys(byte[] bs, int length, byte[] encodedZoneKey, byte[] encodedClientKey);
}
