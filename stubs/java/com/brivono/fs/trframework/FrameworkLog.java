// Stand-in of the lock-box framework's logger (outside code no registry serves).
package com.brivono.fs.trframework;

import android.util.Log;

final class FrameworkLog {
	private FrameworkLog() {
	}

	static void log(Class<?> source, String method, String message) {
		Log.d(source.getSimpleName(), method + ": " + message);
	}

	static void logError(Class<?> source, String method, Exception error) {
		Log.e(source.getSimpleName(), method, error);
	}
}
