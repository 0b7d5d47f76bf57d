// Stand-in of the lock-box framework's device description (outside code no registry serves).
package com.brivono.fs.trframework;

import android.os.Build;

final class DeviceInfo {
	private DeviceInfo() {
	}

	static String getPlatform() {
		return "Android";
	}

	static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
}
