// Stand-in of the lock-box framework's session states (outside code no registry serves).
package com.brivono.fs.trframework;

enum SessionState {
	Idle(0), Scanning(1), Connecting(2), Connected(3), Communicating(4), Disconnected(5);

	final int value;

	SessionState(int value) {
		this.value = value;
	}

	static SessionState fromValue(int value) {
		for (SessionState state : values()) {
			if (state.value == value) {
				return state;
			}
		}
		return null;
	}
}
