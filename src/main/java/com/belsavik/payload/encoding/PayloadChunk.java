package com.belsavik.payload.encoding;

import com.belsavik.platform.util.ByteUtils;

/**
 * A payload field: a header holding the id and the content length, followed
 * by the content. Content of 1, 2 or 4 bytes stores a length code next to the
 * id; any other length uses code 3 and an extra length byte. Ids from 63 up
 * take an extra byte holding id - 63.
 */
public final class PayloadChunk {

	private final int id;
	private final byte[] content;

	private PayloadChunk(int id, byte[] content) {
		this.id = id;
		this.content = content;
	}

	private static int lengthCode(int length) {
		switch (length) {
		case 1:
			return 0;
		case 2:
			return 1;
		case 3:
		case 4:
			return 2;

		default:
			throw new IllegalArgumentException("valid length argument should be betwen 1 and 4, given : " + length);
		}

	}

	public static PayloadChunk of(int id, byte content) {
		return new PayloadChunk(id, new byte[] { content });
	}

	public static PayloadChunk of(int id, long content) {
		return new PayloadChunk(id, new byte[] { (byte) (content >> (8 * 7)), (byte) (content >> (8 * 6)),
				(byte) (content >> (8 * 5)), (byte) (content >> (8 * 4)), (byte) (content >> (8 * 3)),
				(byte) (content >> (8 * 2)), (byte) (content >> 8), (byte) (content) });
	}

	public final byte[] toBytes() {
		byte[] lengthBytes = new byte[0];
		int payloadId = id;
		int length = content.length;

		byte[] buf;
		if (length == 1 || length == 2 || length == 4) {
			if (payloadId >= 63) {
				buf = new byte[2];
				ByteUtils.setBits(buf, 63, 0, 6);
				ByteUtils.setBits(buf, lengthCode(length), 6, 2);
				payloadId -= 63;
				ByteUtils.setBits(buf, payloadId, 8, 8);
			} else {
				buf = new byte[1];
				ByteUtils.setBits(buf, payloadId, 0, 6);
				ByteUtils.setBits(buf, lengthCode(length), 6, 2);
			}
		} else {
			if (payloadId >= 63) {
				buf = new byte[3];
				ByteUtils.setBits(buf, 255, 0, 8);
				payloadId -= 63;
				ByteUtils.setBits(buf, payloadId, 8, 8);
				ByteUtils.setBits(buf, length, 16, 8);
			} else {
				buf = new byte[2];
				ByteUtils.setBits(buf, payloadId, 0, 6);
				ByteUtils.setBits(buf, 3, 6, 2);
				ByteUtils.setBits(buf, length, 8, 8);
			}
		}

		return ByteUtils.concat(ByteUtils.concat(lengthBytes, buf), content);
	}

	@Override
	public final String toString() {
		String sContent = "";
		for (int i = 0; i < content.length; i++) {
			if (i == content.length - 1) {
				sContent += content[i];
			} else {
				sContent += content[i] + ", ";
			}
		}
		return "PayloadChunk [id=" + id + ", content=" + sContent + "]";
	}
}
