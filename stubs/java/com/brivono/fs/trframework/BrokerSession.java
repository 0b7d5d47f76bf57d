// Stand-in of the lock-box framework's finished BLE session (outside code no registry serves):
// the values a session gathers, as TrackingRecord reads them.
package com.brivono.fs.trframework;

import android.location.Location;

import java.util.ArrayList;

import org.json.JSONObject;

class BrokerSession {
	int operationCode;
	long deviceSerial;
	long systemCode;
	long activityTime;
	long brokerReferenceTime;
	int brokerTimeAdjustment;
	int keyboxErrorCode;
	long lastCommandId;
	String logTag;
	String hostSessionId;
	byte[] beaconMfgData;
	int rssi;
	String pId;
	Location location;
	OperationType operationType = OperationType.None;
	final Stats stats = new Stats();
	final IntentNotice intentNotice = new IntentNotice();
	final DeviceIdentity deviceIdentity = new DeviceIdentity();
	private final ArrayList<String> retryErrors = new ArrayList<String>();

	ArrayList<String> getRetryErrors() {
		return retryErrors;
	}

	static class Timer {
		long started;
		long stopped;

		long getElapsed() {
			return stopped - started;
		}
	}

	static class Stats {
		final Timer actionTimer = new Timer();
		final Timer userIntentTimer = new Timer();
		long keyboxCommDuration;
		long activeDuration;
		long connectDuration;
		int connectRetries;
		int txMissedPacketRequests;
		int rxMissedPacketRequests;
		int txRetryPackets;
		int txTotalPackets;
		int rxTotalPackets;

		long getKeyboxCommDuration() {
			return keyboxCommDuration;
		}

		long getActiveDuration() {
			return activeDuration;
		}

		long getConnectDuration() {
			return connectDuration;
		}

		int getConnectRetries() {
			return connectRetries;
		}
	}

	static class IntentNotice {
		String intent;
		Integer stateOnIntent;

		JSONObject toJson() {
			JSONObject object = new JSONObject();
			JsonUtil.put(object, "intent", intent);
			JsonUtil.put(object, "stateOnIntent", stateOnIntent);
			return object;
		}
	}

	static class DeviceIdentity {
		Long serialNumber;
		Long systemCode;

		Long getSerialNumber() {
			return serialNumber;
		}

		Long getSystemCode() {
			return systemCode;
		}
	}
}
