// Stand-in of the lock-box framework's string helpers (outside code no registry serves).
package com.brivono.fs.trframework;

final class StringUtil {
	private StringUtil() {
	}

	/** Left-pads with the character to at least the length. */
	static String pad(String text, char padding, int length) {
		StringBuilder padded = new StringBuilder();
		for (int i = text.length(); i < length; i++) {
			padded.append(padding);
		}
		return padded.append(text).toString();
	}

	/** Keeps the last characters when the text is longer than the length. */
	static String fitToLength(String text, int length) {
		return text.length() > length ? text.substring(text.length() - length) : text;
	}

	/** Uppercase hex, null for no bytes. */
	static String formatBytes(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02X", b & 0xFF));
		}
		return hex.toString();
	}
}
