// Stand-in of the lock-box framework's session operation types (outside code no registry serves).
package com.brivono.fs.trframework;

enum OperationType {
	None(0), ObtainKey(1), RemoteRtcUpdate(2), StartHostSession(3), EndHostSession(4), HostCommand(5),
	WriteRtc(6), ReadBrokerConfig(7), ReadAllVersions(8), ReadOneVersion(9), WriteBrokerConfig(10),
	RemoteProgram(11), VerifyAuthPermission(12), ProgramBroker(13), FlashFirmware(14);

	final int value;

	OperationType(int value) {
		this.value = value;
	}

	static OperationType fromValue(int value) {
		for (OperationType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return null;
	}
}
