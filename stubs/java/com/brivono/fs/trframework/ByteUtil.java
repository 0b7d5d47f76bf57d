// Stand-in of the lock-box framework's byte helpers (outside code no registry serves).
package com.brivono.fs.trframework;

final class ByteUtil {
	private ByteUtil() {
	}

	/** The unsigned little-endian 16-bit value at the offset. */
	static int readInt(byte[] bytes, int offset) {
		return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8;
	}
}
