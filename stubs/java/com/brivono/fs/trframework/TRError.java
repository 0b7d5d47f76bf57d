// Stand-in of the lock-box framework's error codes (outside code no registry serves): any non-zero
// keybox error maps to the one keybox error code.
package com.brivono.fs.trframework;

enum TRError {
	None(0), KeyboxError(0x200);

	private final int value;

	TRError(int value) {
		this.value = value;
	}

	int intVal() {
		return value;
	}

	static TRError fromKeyboxError(int keyboxError) {
		return keyboxError == 0 ? None : KeyboxError;
	}
}
