/*
 * Holds one row of the tr_tracking table and moves it between a session, SQLite and upload JSON.
 * populateFrom copies timers, packet counters, identity, location and intent data out of a
 * BrokerSession. toContentValues and populateFromCursor write and read every field by column name.
 * buildJson renders the same fields with upload keys, putting the counters into a separate notes
 * object. Static helpers give the column names and SQLite types of the current schema and of each
 * earlier one, plus the statement lists that add columns or rebuild the table between them. Column
 * names are the shared key, so a new field must be added to the names, types, value, cursor and
 * JSON lists together.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents a single entry in the local Broker activity tracking table
 **/
final class TrackingRecord implements DatabaseEntity, JsonConvertible {
	/**
	 * Widened from the float Location accuracy; stays null when the session had no location.
	 */
	private Double AccuracyValue;

	/**
	 * Copied from the session's active duration; uploaded under OperationDurationMS, not under the
	 * total-duration key.
	 */
	private Long ActiveDuration;

	/**
	 * Elapsed time of the session's action timer; uploaded as OperationTotalDurationMS.
	 */
	private Long ActionDuration;

	/**
	 * Session activity time; populateFrom replaces it with KeyTime when the device serial is
	 * missing.
	 */
	private Long ActivityDate;

	/**
	 * Set only from the cursor. getBatteryLevelText reads it as an int when it holds at least two
	 * bytes.
	 */
	private byte[] BatteryLevelBuffer;

	/**
	 * Uploaded, formatted as a date, under HostEventDate.
	 */
	private Long BrokerReferenceTime;

	/**
	 * Filled by a numeric cast from the session value, not by Long.valueOf.
	 */
	private Long BrokerTimeAdjustment;

	/**
	 * Raw bytes stored as a BLOB and rendered with StringUtil.formatBytes under the notes key
	 * "bcn".
	 */
	private byte[] BeaconMfgData;

	private Long ConnectDuration;

	private Long ConnectRetryCount;

	private String HostSessionId;

	/**
	 * Numeric value of the session's OperationType; describeOperation turns it into a readable
	 * name for upload.
	 */
	private Long KbAction;

	private Long KeyboxCommDuration;

	private Long KeyboxErrorCode;

	private Long LastCommandId;

	/**
	 * Stored in the tr_error_code column; 0 for a session without a keybox error, otherwise the
	 * TRError value.
	 */
	private Long LastError;

	private String LogTag;

	private Long ReceiveFailCount;

	private Long ReceiveSuccessCount;

	private Long TransmitFailCount;

	private Long TransmitRetryCount;

	private Long TransmitSuccessCount;

	private Long UserIntentDuration;

	/**
	 * Primary key, null until the database assigns one; getWhereArgs relies on it to address this
	 * row.
	 */
	private Long id;

	/**
	 * Unboxed by getOperationCodeHex, so it must be non-null before buildJson runs.
	 */
	private Integer OperationCode;

	private Long KeySerial;

	/**
	 * Device serial; when the session gives 0 or null, populateFrom takes it from the device
	 * identity instead.
	 */
	private Long SerialNumber;

	/**
	 * Uploaded as a hex string of at least four characters; it comes from the device identity
	 * together with the serial when the serial is missing.
	 */
	private Long SystemCode;

	/**
	 * Wall-clock time at which populateFrom ran, not a time reported by the device.
	 */
	private Long KeyTime;

	private Double LatValue;

	private Double LongValue;

	private Long LocationTime;

	private String OperationReason;

	private String OptInfo1;

	private String OptInfo2;

	private Long RemoteProgrammingId;

	/**
	 * The constructor starts this at 0 so new rows never store null here.
	 */
	private Integer DownloadType;

	private String KeyholderInfo;

	private Integer DeviceRssiLevel;

	/**
	 * Text form of the session intent; uploaded as SessionStartReason and as notes key "reason".
	 */
	private String SessionIntent;

	/**
	 * Name of the session state at intent time, or "None" when no state name was found.
	 */
	private String SessionStateOnIntent;
	
	/**
	 * JSON text built by populateFrom; appendAdditionalNotes parses it and merges its keys into
	 * the upload notes.
	 */
	private String AdditionalNotes;

	/**
	 * Null until it is set or read from the cursor; stored as INTEGER(1) and uploaded as 1 or 0.
	 */
	private Boolean InstallEvent;

	Long getId() {
		return id;
	}

	void setId(Long id) {
		this.id = id;
	}

	Integer getOperationCode() {
		return OperationCode;
	}

	void setOperationCode(Integer operationCode) {
		OperationCode = operationCode;
	}

	Long getKeySerial() {
		return KeySerial;
	}

	void setKeySerial(Long keySerial) {
		KeySerial = keySerial;
	}

	Long getSerialNumber() {
		return SerialNumber;
	}

	void setSerialNumber(Long serialNumber) {
		SerialNumber = serialNumber;
	}

	private Long getSystemCode() {
		return SystemCode;
	}

	private void setSystemCode(Long systemCode) {
		SystemCode = systemCode;
	}

	Long getKeyTime() {
		return KeyTime;
	}

	void setKeyTime(Long keyTime) {
		KeyTime = keyTime;
	}

	Long getActivityDate() {
		return ActivityDate;
	}

	void setActivityDate(Long activityDate) {
		ActivityDate = activityDate;
	}

	private byte[] getBatteryLevelBuffer() {
		return BatteryLevelBuffer;
	}

	private void setBatteryLevelBuffer(byte[] batteryLevelBuffer) {
		BatteryLevelBuffer = batteryLevelBuffer;
	}

	private Double getLatValue() {
		return LatValue;
	}

	private void setLatValue(Double latValue) {
		LatValue = latValue;
	}

	private Double getLongValue() {
		return LongValue;
	}

	private void setLongValue(Double longValue) {
		LongValue = longValue;
	}

	private Double getAccuracyValue() {
		return AccuracyValue;
	}

	private void setAccuracyValue(Double accuracyValue) {
		AccuracyValue = accuracyValue;
	}

	private Long getLocationTime() {
		return LocationTime;
	}

	private void setLocationTime(Long locationTime) {
		LocationTime = locationTime;
	}

	private String getOperationReason() {
		return OperationReason;
	}

	private void setOperationReason(String operationReason) {
		OperationReason = operationReason;
	}

	private String getOptInfo1() {
		return OptInfo1;
	}

	private void setOptInfo1(String optInfo1) {
		OptInfo1 = optInfo1;
	}

	private String getOptInfo2() {
		return OptInfo2;
	}

	private void setOptInfo2(String optInfo2) {
		OptInfo2 = optInfo2;
	}

	private Long getRemoteProgrammingId() {
		return RemoteProgrammingId;
	}

	private void setRemoteProgrammingId(Long remoteProgrammingId) {
		RemoteProgrammingId = remoteProgrammingId;
	}

	private Long getActionDuration() {
		return ActionDuration;
	}

	private void setActionDuration(Long duration) {
		ActionDuration = duration;
	}

	private Long getKeyboxCommDuration() {
		return KeyboxCommDuration;
	}

	private void setKeyboxCommDuration(Long duration) {
		KeyboxCommDuration = duration;
	}

	String getKeyholderInfo() {
		return KeyholderInfo;
	}

	void setKeyholderInfo(String keyholderInfo) {
		this.KeyholderInfo = keyholderInfo;
	}

	private Integer getDownloadType() {
		return DownloadType;
	}

	void setDownloadType(Integer downloadType) {
		this.DownloadType = downloadType;
	}

	private Long getBrokerReferenceTime() {
		return BrokerReferenceTime;
	}

	private void setBrokerReferenceTime(Long brokerReferenceTime) {
		BrokerReferenceTime = brokerReferenceTime;
	}

	private Long getConnectRetryCount() {
		return ConnectRetryCount;
	}

	private void setConnectRetryCount(Long retryCount) {
		this.ConnectRetryCount = retryCount;
	}

	private Long getKeyboxErrorCode() {
		return KeyboxErrorCode;
	}

	private void setKeyboxErrorCode(Long error) {
		KeyboxErrorCode = error;
	}

	private Long getLastError() {
		return LastError;
	}

	private void setLastError(Long lastError) {
		this.LastError = lastError;
	}

	private Long getLastCommandId() {
		return LastCommandId;
	}

	private void setLastCommandId(Long lastCommandId) {
		LastCommandId = lastCommandId;
	}

	private Long getReceiveFailCount() {
		return ReceiveFailCount;
	}

	private void setReceiveFailCount(Long receiveFailCount) {
		ReceiveFailCount = receiveFailCount;
	}

	private Long getReceiveSuccessCount() {
		return ReceiveSuccessCount;
	}

	private void setReceiveSuccessCount(Long receiveSuccessCount) {
		ReceiveSuccessCount = receiveSuccessCount;
	}

	private Long getTransmitFailCount() {
		return TransmitFailCount;
	}

	private void setTransmitFailCount(Long transmitFailCount) {
		TransmitFailCount = transmitFailCount;
	}

	private Long getTransmitRetryCount() {
		return TransmitRetryCount;
	}

	private void setTransmitRetryCount(Long transmitRetryCount) {
		TransmitRetryCount = transmitRetryCount;
	}

	private Long getTransmitSuccessCount() {
		return TransmitSuccessCount;
	}

	private void setTransmitSuccessCount(Long transmitSuccessCount) {
		TransmitSuccessCount = transmitSuccessCount;
	}

	private Long getBrokerTimeAdjustment() {
		return BrokerTimeAdjustment;
	}

	private void setBrokerTimeAdjustment(Long brokerTimeAdjustment) {
		BrokerTimeAdjustment = brokerTimeAdjustment;
	}

	String getLogTag() {
		return LogTag;
	}

	private void setLogTag(String logTag) {
		LogTag = logTag;
	}

	private Long getKbAction() {
		return KbAction;
	}

	private void setKbAction(Long kbAction) {
		KbAction = kbAction;
	}

	private String getHostSessionId() {
		return HostSessionId;
	}

	private void setHostSessionId(String hostSessionId) {
		HostSessionId = hostSessionId;
	}

	private Long getConnectDuration() {
		return ConnectDuration;
	}

	private void setConnectDuration(Long connectDuration) {
		ConnectDuration = connectDuration;
	}

	private Long getUserIntentDuration() {
		return UserIntentDuration;
	}

	private void setUserIntentDuration(Long userIntentDuration) {
		UserIntentDuration = userIntentDuration;
	}

	private Long getActiveDuration() {
		return ActiveDuration;
	}

	private void setActiveDuration(Long activeDuration) {
		ActiveDuration = activeDuration;
	}

	private byte[] getBeaconMfgData() {
		return BeaconMfgData;
	}

	private void setBeaconMfgData(byte[] beaconMfgData) {
		this.BeaconMfgData = beaconMfgData;
	}

	private Integer getDeviceRssiLevel() {
		return DeviceRssiLevel;
	}

	private void setDeviceRssiLevel(Integer deviceRssiLevel) {
		DeviceRssiLevel = deviceRssiLevel;
	}

	private String getSessionIntent() {
		return SessionIntent;
	}

	private void setSessionIntent(String sessionIntent) {
		SessionIntent = sessionIntent;
	}

	private String getSessionStateOnIntent() {
		return SessionStateOnIntent;
	}

	private void setSessionStateOnIntent(String sessionStateOnIntent) {
		SessionStateOnIntent = sessionStateOnIntent;
	}

	private String getAdditionalNotes() {
		return AdditionalNotes;
	}
	
	private void setAdditionalNotes(String additionalNotes){
		AdditionalNotes = additionalNotes;
	}
	
	/**
	 * Takes a primitive, so after this call the field is never null.
	 */
	void setInstallEvent(boolean installEvent) {
		InstallEvent = installEvent;
	}

	/**
	 * Only DownloadType gets a default; every other field stays null until populateFrom or
	 * populateFromCursor fills it.
	 */
	TrackingRecord() {
		setDownloadType(0);
	}

	/**
	 * Copies everything a finished BrokerSession supplies. operation, its stats and intentNotice
	 * must be non-null, and so must intentNotice.intent, because toString is called on it. Id, key
	 * serial, battery buffer, opt fields, reason, remote programming id, keyholder info, download
	 * type and install flag are left as they were. Later steps depend on earlier ones: the serial
	 * fallback reuses the key time set here.
	 */
	void populateFrom(BrokerSession operation) {
		setOperationCode(operation.operationCode);
		setSerialNumber(Long.valueOf(operation.deviceSerial));
		setSystemCode(Long.valueOf(operation.systemCode));
		setActivityDate(Long.valueOf(operation.activityTime));
		setActionDuration(Long.valueOf(operation.stats.actionTimer.getElapsed()));
		setKeyboxCommDuration(Long.valueOf(operation.stats.getKeyboxCommDuration()));
		setActiveDuration(Long.valueOf(operation.stats.getActiveDuration()));
		setUserIntentDuration(Long.valueOf(operation.stats.userIntentTimer.getElapsed()));
		setConnectDuration(Long.valueOf(operation.stats.getConnectDuration()));
		setBrokerReferenceTime(Long.valueOf(operation.brokerReferenceTime));
		setConnectRetryCount(Long.valueOf(operation.stats.getConnectRetries()));
		setTransmitFailCount(Long.valueOf(operation.stats.txMissedPacketRequests));
		setTransmitRetryCount(Long.valueOf(operation.stats.txRetryPackets));
		setTransmitSuccessCount(Long.valueOf(operation.stats.txTotalPackets));
		setReceiveFailCount(Long.valueOf(operation.stats.rxMissedPacketRequests));
		setReceiveSuccessCount(Long.valueOf(operation.stats.rxTotalPackets));
		setBrokerTimeAdjustment((long) operation.brokerTimeAdjustment);
		setKeyboxErrorCode(Long.valueOf(operation.keyboxErrorCode));
		setLastCommandId(Long.valueOf(operation.lastCommandId));
		setKbAction((long) operation.operationType.value);
		setLogTag(operation.logTag);
		// Starts at 0 so a successful session stores 0 rather than null; the keybox-error check
		// below overwrites it.
		setLastError((long) 0);
		setHostSessionId(operation.hostSessionId);
		setBeaconMfgData(operation.beaconMfgData);
		setDeviceRssiLevel(Integer.valueOf(operation.rssi));
		setSessionIntent(operation.intentNotice.intent.toString());
		// A null code, or one SessionState.fromValue does not know, is stored as "None".
		setSessionStateOnIntent(describeIntegerCode(operation.intentNotice.stateOnIntent));
		// Must be set before the serial check below, which copies this value into the activity
		// date.
		setKeyTime(System.currentTimeMillis());

		// A zero keybox code keeps LastError at 0; any other code is mapped through
		// TRError.fromKeyboxError to its integer value.
		if (operation.keyboxErrorCode != 0) {
			setLastError((long) TRError.fromKeyboxError(operation.keyboxErrorCode).intVal());
		}

		// With no device serial, both serial and system code come from the device identity,
		// assigned directly to the fields, and the activity time becomes the key time. For
		// example, serial 0 makes ActivityDate equal KeyTime.
		if (SerialNumber == null || SerialNumber == 0) {
			SerialNumber = operation.deviceIdentity.getSerialNumber();
			SystemCode = operation.deviceIdentity.getSystemCode();
			setActivityDate(getKeyTime());
		}

		// Without a location, latitude, longitude, accuracy and location time stay null, and the
		// upload JSON gets nulls for the GPS keys.
		Location location = operation.location;
		if (location != null) {

			setLatValue(location.getLatitude());
			setLongValue(location.getLongitude());
			// Location.getAccuracy returns a float, so it is widened before boxing.
			setAccuracyValue(Double.valueOf(location.getAccuracy()));
			setLocationTime(location.getTime());
		}
		
		// Starts from the intent notice's own JSON and adds platform, OS version, a fixed firmware
		// string, pId and the retry errors. The whole object is kept as text in AdditionalNotes.
		JSONObject otherData = operation.intentNotice.toJson();
		JSONArray errorArray;
		ArrayList<String> errors;
		JsonUtil.put(otherData, "plat", DeviceInfo.getPlatform());
		JsonUtil.put(otherData, "osv", DeviceInfo.getOsVersion());
		JsonUtil.put(otherData, "fwv", "3.0.3.111");
		JsonUtil.put(otherData, "pId", operation.pId);
		
		// getRetryErrors must not return null; an empty list produces an empty array under
		// "retryErrors".
		errors = operation.getRetryErrors();
		errorArray = new JSONArray();
		
		for (String error : errors)
		{
			errorArray.put(error);
		}
		
		JsonUtil.put(otherData, "retryErrors", errorArray);
		
		// Saved as a string so it fits the TEXT column and can be parsed again when notes are
		// built for upload.
		setAdditionalNotes(otherData.toString());
	}

	/**
	 * Maps a session state code to its enum name. Null, or a value SessionState.fromValue returns
	 * null for, yields "None"; for example, a null stateOnIntent gives "None".
	 */
	private String describeIntegerCode(Integer integer) {
		SessionState state;
		String returnValue = "None";

		if (integer != null) {
			state = SessionState.fromValue(integer);
			if (state != null) {
				returnValue = state.toString();
			}
		}

		return returnValue;
	}

	/**
	 * Shows the column-keyed values. Any exception thrown while building them falls back to
	 * Object.toString, so that failure does not escape here.
	 */
	public String toString() {
		String returnValue;

		try {
			returnValue = toContentValues().toString();
		} catch (Exception ex) {
			returnValue = super.toString();
		}

		return returnValue;
	}

	// framework-specific constants and logic

	/**
	 * The names of the columns for this table
	 *
	 * @return the column names
	 **/
	@Override
	public final String[] getColumnNames() {
		// Current layout of 43 columns. It must stay index-aligned with getColumnTypes, so entry i
		// here has type i there, and it must list the same names that toContentValues writes.
		String[] colNames = { "id", "operation_code", "key_serial",
				"device_serial", "device_system_code", "activity_timestamp",
				"key_timestamp", "device_battery_status", "latitude",
				"longitude", "location_accuracy", "location_timestamp",
				"operation_reason", "opt_field0", "opt_field1",
				"remote_programming_id", "action_duration",
				"keybox_comm_duration", "keyholder_info",
				"download_type", "broker_reference_time", "connect_retries",
				"keybox_error_code", "tr_error_code", "last_command_id",
				"rx_missed_packet_request_count", "rx_total_packets",
				"tx_missed_packet_request_count", "tx_retry_packets",
				"tx_total_packets", "broker_time_adjustment",
				"log_tag", "kb_action", "host_session_id",
				"connect_duration", "user_intent_duration", "active_duration",
				"beacon_mfg_data", "device_rssi_level",
				"session_intent", "session_state_on_intent",  "additional_notes", "install_event"}; 

		return colNames;
	}

	/**
	 * First 21 columns. getMigrationStatementsV1 uses them as its copy list, so only these columns
	 * survive that rebuild.
	 */
	private static String[] getColumnNamesBase() {
		String[] colNames = { "id", "operation_code", "key_serial",
				"device_serial", "device_system_code", "activity_timestamp",
				"key_timestamp", "device_battery_status", "latitude",
				"longitude", "location_accuracy", "location_timestamp",
				"operation_reason", "opt_field0", "opt_field1",
				"remote_programming_id", "action_duration",
				"keybox_comm_duration", "keyholder_info",
				"download_type", "broker_reference_time"};

		return colNames;
	}
	
	/**
	 * The base 21 columns plus 12 counter, error and tag columns, 33 in all; used as the copy list
	 * of the V2 rebuild.
	 */
	private static String[] getColumnNamesV2() {
		String[] colNames = { "id", "operation_code", "key_serial",
				"device_serial", "device_system_code", "activity_timestamp",
				"key_timestamp", "device_battery_status", "latitude",
				"longitude", "location_accuracy", "location_timestamp",
				"operation_reason", "opt_field0", "opt_field1",
				"remote_programming_id", "action_duration",
				"keybox_comm_duration", "keyholder_info",
				"download_type", "broker_reference_time", "connect_retries",
				"keybox_error_code", "tr_error_code", "last_command_id",
				"rx_missed_packet_request_count", "rx_total_packets",
				"tx_missed_packet_request_count", "tx_retry_packets",
				"tx_total_packets", "broker_time_adjustment",
				"log_tag", "kb_action" };

		return colNames;
	}
	
	/**
	 * The V2 list plus host_session_id, 34 columns.
	 */
	private static String[] getColumnNamesV3() {
		String[] colNames = { "id", "operation_code", "key_serial",
				"device_serial", "device_system_code", "activity_timestamp",
				"key_timestamp", "device_battery_status", "latitude",
				"longitude", "location_accuracy", "location_timestamp",
				"operation_reason", "opt_field0", "opt_field1",
				"remote_programming_id", "action_duration",
				"keybox_comm_duration", "keyholder_info",
				"download_type", "broker_reference_time", "connect_retries",
				"keybox_error_code", "tr_error_code", "last_command_id",
				"rx_missed_packet_request_count", "rx_total_packets",
				"tx_missed_packet_request_count", "tx_retry_packets",
				"tx_total_packets", "broker_time_adjustment",
				"log_tag", "kb_action", "host_session_id" };

		return colNames;
	}
	
	/**
	 * The V3 list plus seven duration, beacon, signal and intent columns, 41 columns.
	 */
	private static String[] getColumnNamesV4() {
		String[] colNames = { "id", "operation_code", "key_serial",
				"device_serial", "device_system_code", "activity_timestamp",
				"key_timestamp", "device_battery_status", "latitude",
				"longitude", "location_accuracy", "location_timestamp",
				"operation_reason", "opt_field0", "opt_field1",
				"remote_programming_id", "action_duration",
				"keybox_comm_duration", "keyholder_info",
				"download_type", "broker_reference_time", "connect_retries",
				"keybox_error_code", "tr_error_code", "last_command_id",
				"rx_missed_packet_request_count", "rx_total_packets",
				"tx_missed_packet_request_count", "tx_retry_packets",
				"tx_total_packets", "broker_time_adjustment",
				"log_tag", "kb_action", "host_session_id", "connect_duration",
				"user_intent_duration", "active_duration", "beacon_mfg_data",
				"device_rssi_level", "session_intent", "session_state_on_intent"};

		return colNames;
	}
	
	/**
	 * The V4 list plus additional_notes, 42 columns. install_event is absent, so a V5 rebuild
	 * carries no install_event values.
	 */
	private static String[] getColumnNamesV5() {
		String[] colNames = { "id", "operation_code", "key_serial",
				"device_serial", "device_system_code", "activity_timestamp",
				"key_timestamp", "device_battery_status", "latitude",
				"longitude", "location_accuracy", "location_timestamp",
				"operation_reason", "opt_field0", "opt_field1",
				"remote_programming_id", "action_duration",
				"keybox_comm_duration", "keyholder_info",
				"download_type", "broker_reference_time", "connect_retries",
				"keybox_error_code", "tr_error_code", "last_command_id",
				"rx_missed_packet_request_count", "rx_total_packets",
				"tx_missed_packet_request_count", "tx_retry_packets",
				"tx_total_packets", "broker_time_adjustment",
				"log_tag", "kb_action", "host_session_id", "connect_duration",
				"user_intent_duration", "active_duration", "beacon_mfg_data",
				"device_rssi_level", "session_intent", "session_state_on_intent", "additional_notes"};

		return colNames;
	}

	/**
	 * The types of the columns for this table, in SQLite data types
	 *
	 * @return the column types
	 **/
	@Override
	public final String[] getColumnTypes() {
		// SQLite types matched by position to getColumnNames, 43 entries. The first column is an
		// autoincrement key, so a row inserted without an id gets one from SQLite.
		String[] colTypes = { "INTEGER PRIMARY KEY AUTOINCREMENT",
				"INTEGER(4)", "INTEGER(8)", "INTEGER(8)", "INTEGER(8)",
				"INTEGER(8)", "INTEGER(8)", "BLOB", "REAL", "REAL", "REAL",
				"INTEGER(8)", "TEXT", "TEXT", "TEXT", "INTEGER(8)",
				"INTEGER(8)", "INTEGER(8)", "TEXT", "INTEGER(4)", "INTEGER(8)",
				"INTEGER(8)", "INTEGER(8)", "INTEGER(8)", "INTEGER(8)",
				"INTEGER(8)", "INTEGER(8)", "INTEGER(8)", "INTEGER(8)",
				"INTEGER(8)", "INTEGER(8)", "INTEGER(8)", "TEXT",
				"TEXT", "INTEGER(8)", "INTEGER(8)", "INTEGER(8)", "BLOB",
				"INTEGER(4)", "TEXT", "TEXT", "TEXT", "INTEGER(1)" };

		return colTypes;
	}

	/**
	 * Column name to type for the first 21 columns. Being a HashMap, it keeps no column order, so
	 * nothing here fixes the order of columns in a table built from it.
	 */
	static Map<String, String> getColumnTypesBase() {
		Map<String, String> columns = new HashMap<String, String>();
		columns.put("id", "INTEGER PRIMARY KEY AUTOINCREMENT");
		columns.put("operation_code", "INTEGER(4)");
		columns.put("key_serial", "INTEGER(8)");
		columns.put("device_serial", "INTEGER(8)");
		columns.put("device_system_code", "INTEGER(8)");
		columns.put("activity_timestamp", "INTEGER(8)");
		columns.put("key_timestamp", "INTEGER(8)");
		columns.put("device_battery_status", "BLOB");
		columns.put("latitude", "REAL");
		columns.put("longitude", "REAL");
		columns.put("location_accuracy", "REAL");
		columns.put("location_timestamp", "INTEGER(8)");
		columns.put("operation_reason", "TEXT");
		columns.put("opt_field0", "TEXT");
		columns.put("opt_field1", "TEXT");
		columns.put("remote_programming_id", "INTEGER(8)");
		columns.put("action_duration", "INTEGER(8)");
		columns.put("keybox_comm_duration", "INTEGER(8)");
		columns.put("keyholder_info", "TEXT");
		columns.put("download_type", "INTEGER(4)");
		columns.put("broker_reference_time", "INTEGER(8)");

		return columns;
	}
	
	/**
	 * Each versioned map builds on a fresh map from the level below and adds its own columns, so
	 * V5 holds 42 entries and callers may change the returned map freely.
	 */
	private static Map<String, String> getColumnTypesV2() {
		Map<String, String> columns = getColumnTypesBase();
		columns.put("connect_retries", "INTEGER(8)");
		columns.put("keybox_error_code", "INTEGER(8)");
		columns.put("tr_error_code", "INTEGER(8)");
		columns.put("last_command_id", "INTEGER(8)");
		columns.put("rx_missed_packet_request_count", "INTEGER(8)");
		columns.put("rx_total_packets", "INTEGER(8)");
		columns.put("tx_missed_packet_request_count", "INTEGER(8)");
		columns.put("tx_retry_packets", "INTEGER(8)");
		columns.put("tx_total_packets", "INTEGER(8)");
		columns.put("broker_time_adjustment", "INTEGER(8)");
		columns.put("log_tag", "INTEGER(8)");
		columns.put("kb_action", "TEXT");

		return columns;
	}
	
	/**
	 * Adds the single host session column to the V2 map.
	 */
	private static Map<String, String> getColumnTypesV3() {
		Map<String, String> columns = getColumnTypesV2();
		columns.put("host_session_id", "TEXT");

		return columns;
	}
	
	/**
	 * Adds the seven columns that getUpgradeColumnsV3 also adds by ALTER.
	 */
	private static Map<String, String> getColumnTypesV4() {
		Map<String, String> columns = getColumnTypesV3();

		columns.put("connect_duration", "INTEGER(8)");
        columns.put("user_intent_duration", "INTEGER(8)");
        columns.put("active_duration", "INTEGER(8)");
        columns.put("beacon_mfg_data", "BLOB");
        columns.put("device_rssi_level", "INTEGER(4)");
        columns.put("session_intent", "TEXT");
        columns.put("session_state_on_intent", "TEXT");
		
		return columns;
	}
	
	/**
	 * Adds additional_notes; install_event is not part of this map.
	 */
	private static Map<String, String> getColumnTypesV5() {
		Map<String, String> columns = getColumnTypesV4();

		columns.put("additional_notes", "TEXT");
		
		return columns;
	}


	/**
	 * One add-column statement for each of the 12 columns that take a base-schema table to the V2
	 * column set, without rebuilding the table.
	 */
	static ArrayList<String> getUpgradeColumnsV2() {
		ArrayList<String> statements = new ArrayList<String>();

		statements.add(SqlBuilder.addColumn("tr_tracking", "connect_retries", "INTEGER(8)"));
		statements
				.add(SqlBuilder.addColumn("tr_tracking", "keybox_error_code", "INTEGER(8)"));
		statements.add(SqlBuilder.addColumn("tr_tracking", "tr_error_code", "INTEGER(8)"));
		statements.add(SqlBuilder.addColumn("tr_tracking", "last_command_id", "INTEGER(8)"));
		statements.add(SqlBuilder.addColumn("tr_tracking", "rx_missed_packet_request_count", "INTEGER(8)"));
		statements.add(SqlBuilder.addColumn("tr_tracking", "rx_total_packets", "INTEGER(8)"));
		statements.add(SqlBuilder.addColumn("tr_tracking", "tx_missed_packet_request_count", "INTEGER(8)"));
		statements.add(SqlBuilder.addColumn("tr_tracking", "tx_retry_packets", "INTEGER(8)"));
		statements.add(SqlBuilder.addColumn("tr_tracking", "tx_total_packets", "INTEGER(8)"));
		statements.add(SqlBuilder.addColumn("tr_tracking", "broker_time_adjustment",
				"INTEGER(8)"));
		statements.add(SqlBuilder.addColumn("tr_tracking", "log_tag", "TEXT"));
		statements.add(SqlBuilder.addColumn("tr_tracking", "kb_action", "INTEGER(8)"));

		return statements;
	}
	
	/**
	 * Rebuilds tr_tracking on the base schema. The order is required: the rename frees the name
	 * for createTable, the copy must run while the old table exists, and the drop comes last.
	 * Columns outside getColumnNamesBase are not copied.
	 */
	static ArrayList<String> getMigrationStatementsV1() {
		ArrayList<String> statements = new ArrayList<String>();

		// Renaming the table out of the way
		statements.add(SqlBuilder.renameTable("tr_tracking", "tr_tracking_old"));

		// Creating a brand new table against the base schema
		statements.add(SqlBuilder.createTable("tr_tracking", getColumnTypesBase(), null));

		// Copy any existing data over
		statements.add(SqlBuilder.copyTable("tr_tracking_old", "tr_tracking", getColumnNamesBase()));

		// Dropping the old table
		statements.add(SqlBuilder.dropTable("tr_tracking_old"));

		return statements;
	}
	
	/**
	 * Same rename, create, copy and drop sequence on the V2 schema, using its own temporary table
	 * name.
	 */
	static ArrayList<String> getMigrationStatementsV2() {
		ArrayList<String> statements = new ArrayList<String>();

		// Renaming the table out of the way
		statements.add(SqlBuilder.renameTable("tr_tracking", "tr_tracking_old_v2"));

		// Creating a brand new table against the V2 schema
		statements.add(SqlBuilder.createTable("tr_tracking", getColumnTypesV2(), null));

		// Copy any existing data over
		statements.add(SqlBuilder.copyTable("tr_tracking_old_v2", "tr_tracking", 
				getColumnNamesV2()));

		// Dropping the old table
		statements.add(SqlBuilder.dropTable("tr_tracking_old_v2"));

		return statements;
	}
	
	/**
	 * Adds host_session_id, taking a V2 table to the V3 column set.
	 */
	static ArrayList<String> getHostSessionUpgrade() {
		ArrayList<String> statements = new ArrayList<String>();

		statements.add(SqlBuilder.addColumn("tr_tracking", "host_session_id", "TEXT"));

		return statements;
	}
	
	/**
	 * Rebuilds on the V3 schema, copying the 34 V3 columns through a temporary table.
	 */
	static ArrayList<String> getMigrationStatementsV3() {
		ArrayList<String> statements = new ArrayList<String>();

		// Renaming the table out of the way
		statements.add(SqlBuilder.renameTable("tr_tracking", "tr_tracking_old_v3"));

		// Creating a brand new table against the V3 schema
		statements.add(SqlBuilder.createTable("tr_tracking", getColumnTypesV3(), null));

		// Copy any existing data over
		statements.add(SqlBuilder.copyTable("tr_tracking_old_v3", "tr_tracking", 
				getColumnNamesV3()));

		// Dropping the old table
		statements.add(SqlBuilder.dropTable("tr_tracking_old_v3"));

		return statements;
	}

	/**
	 * Adds the seven columns that separate the V3 set from the V4 set.
	 */
	static ArrayList<String> getUpgradeColumnsV3() {
		ArrayList<String> statements = new ArrayList<String>();

		statements.add(SqlBuilder.addColumn("tr_tracking", "connect_duration", "INTEGER(8)"));
        statements.add(SqlBuilder.addColumn("tr_tracking", "user_intent_duration", "INTEGER(8)"));
        statements.add(SqlBuilder.addColumn("tr_tracking", "active_duration", "INTEGER(8)"));
        statements.add(SqlBuilder.addColumn("tr_tracking", "beacon_mfg_data", "BLOB"));
        statements.add(SqlBuilder.addColumn("tr_tracking", "device_rssi_level", "INTEGER(4)"));
        statements.add(SqlBuilder.addColumn("tr_tracking", "session_intent", "TEXT"));
        statements.add(SqlBuilder.addColumn("tr_tracking", "session_state_on_intent", "TEXT"));

		return statements;
	}
	
	/**
	 * Rebuilds on the V4 schema, copying the 41 V4 columns.
	 */
	static ArrayList<String> getMigrationStatementsV4() {
		ArrayList<String> statements = new ArrayList<String>();

		// Renaming the table out of the way
		statements.add(SqlBuilder.renameTable("tr_tracking", "tr_tracking_old_v4"));

		// Creating a brand new table against the V4 schema
		statements.add(SqlBuilder.createTable("tr_tracking", getColumnTypesV4(), null));

		// Copy any existing data over
		statements.add(SqlBuilder.copyTable("tr_tracking_old_v4", "tr_tracking", 
				getColumnNamesV4()));

		// Dropping the old table
		statements.add(SqlBuilder.dropTable("tr_tracking_old_v4"));

		return statements;
	}
	
	/**
	 * Adds additional_notes, taking a V4 table to the V5 column set.
	 */
	static ArrayList<String> getAdditionalNotesUpgrade() {
		ArrayList<String> statements = new ArrayList<String>();

		statements.add(SqlBuilder.addColumn("tr_tracking", "additional_notes", "TEXT"));

		return statements;
	}
	
	/**
	 * Adds install_event, which gives the 43-column layout of getColumnNames.
	 */
	static ArrayList<String> getInstallEventUpgrade() {
		ArrayList<String> statements = new ArrayList<String>();

		statements.add(SqlBuilder.addColumn("tr_tracking", "install_event", "INTEGER(1)"));

		return statements;
	}
	
	/**
	 * Rebuilds on the V5 schema. The copy list is getColumnNamesV5, so any install_event column in
	 * the old table is not carried over.
	 */
	static ArrayList<String> getMigrationStatementsV5() {
		ArrayList<String> statements = new ArrayList<String>();

		// Renaming the table out of the way
		statements.add(SqlBuilder.renameTable("tr_tracking", "tr_tracking_old_v4"));

		// Creating a brand new table against the V5 schema
		statements.add(SqlBuilder.createTable("tr_tracking", getColumnTypesV5(), null));

		// Copy any existing data over
		statements.add(SqlBuilder.copyTable("tr_tracking_old_v4", "tr_tracking", 
				getColumnNamesV5()));

		// Dropping the old table
		statements.add(SqlBuilder.dropTable("tr_tracking_old_v4"));

		return statements;
	}

	/**
	 * Gets the value of the fields in this instance, keyed by column name
	 *
	 * @return the values of this instance, keyed by column name
	 **/
	@Override
	public final ContentValues toContentValues() {
		// Writes one entry for each of the 43 current columns, using the same names as
		// getColumnNames. Fields still null are passed through as null.
		ContentValues values = new ContentValues();

		// Null for a record not yet inserted, so the autoincrement key can supply it.
		ContentValuesUtil.put(values, "id", getId());
		ContentValuesUtil.put(values, "operation_code", getOperationCode());
		ContentValuesUtil.put(values, "key_serial", getKeySerial());
		ContentValuesUtil.put(values, "device_serial", getSerialNumber());
		ContentValuesUtil.put(values, "device_system_code", getSystemCode());
		ContentValuesUtil.put(values, "activity_timestamp", getActivityDate());
		ContentValuesUtil.put(values, "key_timestamp", getKeyTime());
		ContentValuesUtil.put(values, "device_battery_status", getBatteryLevelBuffer());
		ContentValuesUtil.put(values, "latitude", getLatValue());
		ContentValuesUtil.put(values, "longitude", getLongValue());
		ContentValuesUtil.put(values, "location_accuracy", getAccuracyValue());
		ContentValuesUtil.put(values, "location_timestamp", getLocationTime());
		ContentValuesUtil.put(values, "operation_reason", getOperationReason());
		ContentValuesUtil.put(values, "opt_field0", getOptInfo1());
		ContentValuesUtil.put(values, "opt_field1", getOptInfo2());
		ContentValuesUtil.put(values, "remote_programming_id", getRemoteProgrammingId());
		ContentValuesUtil.put(values, "action_duration", getActionDuration());
		ContentValuesUtil.put(values, "keybox_comm_duration", getKeyboxCommDuration());
		ContentValuesUtil.put(values, "keyholder_info", getKeyholderInfo());
		ContentValuesUtil.put(values, "download_type", getDownloadType());
		ContentValuesUtil.put(values, "broker_reference_time", getBrokerReferenceTime());
		ContentValuesUtil.put(values, "connect_retries", getConnectRetryCount());
		ContentValuesUtil.put(values, "keybox_error_code", getKeyboxErrorCode());
		ContentValuesUtil.put(values, "tr_error_code", getLastError());
		ContentValuesUtil.put(values, "last_command_id", getLastCommandId());
		ContentValuesUtil.put(values, "rx_missed_packet_request_count", getReceiveFailCount());
		ContentValuesUtil.put(values, "rx_total_packets", getReceiveSuccessCount());
		ContentValuesUtil.put(values, "tx_missed_packet_request_count", getTransmitFailCount());
		ContentValuesUtil.put(values, "tx_retry_packets", getTransmitRetryCount());
		ContentValuesUtil.put(values, "tx_total_packets", getTransmitSuccessCount());
		ContentValuesUtil.put(values, "broker_time_adjustment", getBrokerTimeAdjustment());
		ContentValuesUtil.put(values, "log_tag", getLogTag());
		ContentValuesUtil.put(values, "kb_action", getKbAction());
		ContentValuesUtil.put(values, "host_session_id", getHostSessionId());
		ContentValuesUtil.put(values, "connect_duration", getConnectDuration());
		ContentValuesUtil.put(values, "user_intent_duration", getUserIntentDuration());
		ContentValuesUtil.put(values, "active_duration", getActiveDuration());
		ContentValuesUtil.put(values, "beacon_mfg_data", getBeaconMfgData());
		ContentValuesUtil.put(values, "device_rssi_level", getDeviceRssiLevel());
		ContentValuesUtil.put(values, "session_intent", getSessionIntent());
        ContentValuesUtil.put(values, "session_state_on_intent", getSessionStateOnIntent());
		ContentValuesUtil.put(values, "additional_notes", getAdditionalNotes());
		// The Boolean is passed as an Object and may be null when the flag was never set or read.
		ContentValuesUtil.put(values, "install_event", (Object) InstallEvent);

		return values;
	}

	/**
	 * Populates fields in this instance from values found in the given cursor,
	 * presuming fields from the cursor are referenced by column name
	 *
	 * @param cursor
	 *            the cursor to copy from
	 **/
	@Override
	public final void populateFromCursor(Cursor cursor) {
		// Reads each field by column name, so the cursor's column order does not matter, but every
		// listed column is requested.
		setId(CursorUtil.getLong(cursor, "id"));
		setOperationCode(CursorUtil.getInt(cursor, "operation_code"));
		setKeySerial(CursorUtil.getLong(cursor, "key_serial"));
		setSerialNumber(CursorUtil.getLong(cursor, "device_serial"));
		setSystemCode(CursorUtil.getLong(cursor, "device_system_code"));
		setActivityDate(CursorUtil.getLong(cursor, "activity_timestamp"));
		setKeyTime(CursorUtil.getLong(cursor, "key_timestamp"));
		setBatteryLevelBuffer(CursorUtil.getBlob(cursor, "device_battery_status"));
		setLatValue(CursorUtil.getDouble(cursor, "latitude"));
		setLongValue(CursorUtil.getDouble(cursor, "longitude"));
		setAccuracyValue(CursorUtil.getDouble(cursor, "location_accuracy"));
		setLocationTime(CursorUtil.getLong(cursor, "location_timestamp"));
		setOperationReason(CursorUtil.getString(cursor, "operation_reason"));
		setOptInfo1(CursorUtil.getString(cursor, "opt_field0"));
		setOptInfo2(CursorUtil.getString(cursor, "opt_field1"));
		setRemoteProgrammingId(CursorUtil.getLong(cursor, "remote_programming_id"));
		setActionDuration(CursorUtil.getLong(cursor, "action_duration"));
		setKeyboxCommDuration(CursorUtil.getLong(cursor, "keybox_comm_duration"));
		setKeyholderInfo(CursorUtil.getString(cursor, "keyholder_info"));
		setDownloadType(CursorUtil.getInt(cursor, "download_type"));
		setBrokerReferenceTime(CursorUtil.getLong(cursor, "broker_reference_time"));
		setConnectRetryCount(CursorUtil.getLong(cursor, "connect_retries"));
		setKeyboxErrorCode(CursorUtil.getLong(cursor, "keybox_error_code"));
		setLastError(CursorUtil.getLong(cursor, "tr_error_code"));
		setLastCommandId(CursorUtil.getLong(cursor, "last_command_id"));
		setReceiveFailCount(CursorUtil.getLong(cursor, "rx_missed_packet_request_count"));
		setReceiveSuccessCount(CursorUtil.getLong(cursor, "rx_total_packets"));
		setTransmitFailCount(CursorUtil.getLong(cursor, "tx_missed_packet_request_count"));
		setTransmitRetryCount(CursorUtil.getLong(cursor, "tx_retry_packets"));
		setTransmitSuccessCount(CursorUtil.getLong(cursor, "tx_total_packets"));
		setBrokerTimeAdjustment(CursorUtil.getLong(cursor, "broker_time_adjustment"));
		setLogTag(CursorUtil.getString(cursor, "log_tag"));
		setKbAction(CursorUtil.getLong(cursor, "kb_action"));
		setHostSessionId(CursorUtil.getString(cursor, "host_session_id"));
		setConnectDuration(CursorUtil.getLong(cursor, "connect_duration"));
		setUserIntentDuration(CursorUtil.getLong(cursor, "user_intent_duration"));
		setActiveDuration(CursorUtil.getLong(cursor, "active_duration"));
		setBeaconMfgData(CursorUtil.getBlob(cursor, "beacon_mfg_data"));
		setDeviceRssiLevel(CursorUtil.getInt(cursor, "device_rssi_level"));
		setSessionIntent(CursorUtil.getString(cursor, "session_intent"));
        setSessionStateOnIntent(CursorUtil.getString(cursor, "session_state_on_intent"));
		setAdditionalNotes(CursorUtil.getString(cursor, "additional_notes"));
		// Assigned directly because setInstallEvent takes a primitive and would unbox the value
		// read here.
		InstallEvent = CursorUtil.getBoolean(cursor, "install_event");
	}

	/**
	 * Gets the name of the table this entity maps against
	 *
	 * @return the name of this entity's table
	 **/

	@Override
	public String getTableName() {
		return "tr_tracking";
	}

	/**
	 * Gets the 'where' clause to use in operations against this entity
	 *
	 * @return this entity's where clause
	 **/
	@Override
	public final String getWhereClause() {
		// Paired with getWhereArgs so that updates and deletes address a single row by primary
		// key.
		return String.format("%s = ?", "id");
	}

	/**
	 * Gets the 'where' arguments to use in operations against this entity
	 *
	 * @return this entity's where values
	 **/
	@Override
	public final String[] getWhereArgs() {
		// The id becomes the sole bind argument, so updating or deleting needs a record whose id
		// was read back or assigned.
		return new String[] { String.valueOf(getId()) };
	}

	// The 'group by' to use in certain operations against this entity (default to none)
    @Override
    public final String getGroupBy() {
        // Null means operations on this entity apply no grouping.
        return null;
    }

	/**
	 * Returns data in JSON appropriate for uploading
	 *
	 * @return JSON representation for server
	 */
	@Override
	public JSONObject toJson() {
		// Upload form, with every notes field packed into one "Notes" string.
		return buildJson(true);
	}

	/**
	 * Builds the flat upload object: identity, dates, codes in hex, durations and GPS values. With
	 * notesAsString the counters and additional notes go in as one JSON string under "Notes";
	 * without it they become top-level keys of the same object. For example, OperationCode 48 is
	 * uploaded as "30".
	 */
	public JSONObject buildJson(boolean notesAsString) {
		JSONObject object;

		object = new JSONObject();

		JsonUtil.put(object, "DeviceSerial", getSerialNumber());
		JsonUtil.put(object, "KeySerial", getKeySerial());
		JsonUtil.put(object, "ActivityDate", formatDate(getActivityDate()));
		JsonUtil.put(object, "OperationCode", getOperationCodeHex());
		JsonUtil.put(object, "DownloadType", getDownloadType());
		JsonUtil.put(object, "DeviceBatteryLevel", getBatteryLevelText());
		JsonUtil.put(object, "KeyholderInfo", getKeyholderInfo());
		JsonUtil.put(object, "SystemCode", getSystemCodeHex());
		JsonUtil.put(object, "KeyTime", formatDate(getKeyTime()));
		JsonUtil.put(object, "Opt1", getOptInfo1());
		JsonUtil.put(object, "Opt2", getOptInfo2());
		JsonUtil.put(object, "GpsLatitude", getLatValue());
		JsonUtil.put(object, "GpsLongitude", getLongValue());
		JsonUtil.put(object, "GpsAccuracy", getAccuracyValue());
		JsonUtil.put(object, "GpsDate", formatDate(getLocationTime()));
		JsonUtil.put(object, "OperationReason", getOperationReason());
		JsonUtil.put(object, "RemoteProgrammingCommandID",
				getRemoteProgrammingId());
		// ActiveDuration goes to OperationDurationMS and ActionDuration to
		// OperationTotalDurationMS; the two names are easy to swap.
		JsonUtil.put(object, "OperationDurationMS", getActiveDuration());
		JsonUtil.put(object, "OperationCommDurationMS",
				getKeyboxCommDuration());
		JsonUtil.put(object, "OperationConnectDurationMS",
				getConnectDuration());
		JsonUtil.put(object, "OperationTotalDurationMS", getActionDuration());
		JsonUtil.put(object, "OperationUserIntentDurationMS",
				getUserIntentDuration());
		JsonUtil.put(object, "HostEventDate", formatDate(getBrokerReferenceTime()));
		// Time of this build, not a stored field, so two builds of one record differ here.
		JsonUtil.put(object, "KeyEntryDate", formatDate(System.currentTimeMillis()));
		JsonUtil.put(object, "KeyboxErrorCode",
				formatHex(getKeyboxErrorCode()));
		JsonUtil.put(object, "FrameworkErrorCode", formatHex(getLastError()));
		JsonUtil.put(object, "SessionStartReason", getSessionIntent());
		JsonUtil.put(object, "SessionStateOnIntent", getSessionStateOnIntent());
		// Null or false gives 0, true gives 1.
		JsonUtil.put(object, "InstallEvent", (InstallEvent != null && InstallEvent == true) ? 1 : 0);

		if (notesAsString) {
			// the notes fields go into a single "Notes" string; otherwise they are added to the object itself
			JsonUtil.put(object, "Notes", formatNotesForUpload());
		}
		else {
			// Writes the notes keys into the upload object itself rather than into a string.
			putNotesFields(object);
		}

		return object;
	}

	/**
	 * Hands timestamps, which may be null, to DateUtil.formatTimestamp.
	 */
	private String formatDate(Long date) {
		return DateUtil.formatTimestamp(date);
	}

	/**
	 * Upper-case hex padded with '0' to two characters; for example, 5 becomes "5" and then "05",
	 * and 51 becomes "33".
	 */
	private String getOperationCodeHex() {
		return StringUtil.pad(
				Integer.toHexString(OperationCode).toUpperCase(), '0', 2);
	}

	/**
	 * Returns "0" when the buffer is null or shorter than two bytes; otherwise it returns, in
	 * decimal, the int that ByteUtil.readInt reads from offset 0.
	 */
	private String getBatteryLevelText() {
		String text = "0";

		if (BatteryLevelBuffer != null && BatteryLevelBuffer.length > 1) {
			text = String.valueOf(ByteUtil.readInt(BatteryLevelBuffer, 0));
		}

		return text;
	}

	/**
	 * Null when no system code is set. Otherwise it makes upper-case hex, pads it with '0' to four
	 * characters and passes it through fitToLength with 8; for example, 255 gives "FF" and then
	 * "00FF".
	 */
	private String getSystemCodeHex() {
		String result = null;
		long codeValue;

		if (SystemCode != null) {
			codeValue = SystemCode;
			result = Long.toHexString(codeValue).toUpperCase();
			result = StringUtil.pad(result, '0', 4);
			result = StringUtil.fitToLength(result, 8);
		}

		return result;
	}

	/**
	 * Upper-case hex, or null for null. Long.toHexString treats negatives as unsigned, so -1 gives
	 * "FFFFFFFFFFFFFFFF" and 26 gives "1A".
	 */
	private String formatHex(Long value) {
		String text = null;

		if (value != null) {
			text = Long.toHexString(value).toUpperCase();
		}

		return text;
	}

	/**
	 * Serialises the notes fields to one JSON string and logs its length and text before returning
	 * it.
	 */
	private String formatNotesForUpload() {
		JSONObject object = new JSONObject();
		String text;

		putNotesFields(object);
		text = object.toString();
		FrameworkLog.log(getClass(), "formatNotesForUpload", String.format(Locale.US,
				"Notes for upload (%d) - %s", text.length(), text));

		return text;
	}

	/**
	 * Puts the short-keyed counter, error, tag and intent values into the object, then merges
	 * AdditionalNotes last. kbAction is left out entirely when KbAction is null.
	 */
	private void putNotesFields(JSONObject object) {
		JsonUtil.put(object, "kbErrCode", formatHex(getKeyboxErrorCode()));
		JsonUtil.put(object, "trErrCode", formatHex(getLastError()));
		JsonUtil.put(object, "connRetry", getConnectRetryCount());
		JsonUtil.put(object, "txTot", getTransmitSuccessCount());
		JsonUtil.put(object, "rxTot", getReceiveSuccessCount());
		JsonUtil.put(object, "txMiss", getTransmitFailCount());
		JsonUtil.put(object, "rxMiss", getReceiveFailCount());
		JsonUtil.put(object, "txRetry", getTransmitRetryCount());
		JsonUtil.put(object, "lastCmd", formatHex(getLastCommandId()));
		if (KbAction != null)
		{
			// Uploads the readable operation name, not the raw number.
			JsonUtil.put(object, "kbAction", describeOperation(KbAction.intValue()));
		}
		JsonUtil.put(object, "logTag", getLogTag());
		JsonUtil.put(object, "hsId", HostSessionId);
		JsonUtil.put(object, "rssi", getDeviceRssiLevel());
		JsonUtil.put(object, "bcn", StringUtil.formatBytes(getBeaconMfgData()));
		JsonUtil.put(object, "reason", getSessionIntent());
		JsonUtil.put(object, "state", getSessionStateOnIntent());
		appendAdditionalNotes(object);
	}
	
	/**
	 * "Unknown" when KbAction is null; otherwise the describeOperation text, so an unlisted value
	 * such as 99 gives "Unknown-99".
	 */
	String getKbActionName() {
		String dest = "Unknown";
		
		if (KbAction != null) {
			dest = describeOperation(KbAction.intValue());
		}
		
		return dest;
	}
	
	/**
	 * Parses the AdditionalNotes text and copies each top-level key into the object after the
	 * fixed notes keys. Any exception while parsing or copying is logged and swallowed, so the
	 * upload JSON is still built, possibly with only some keys merged.
	 */
	private void appendAdditionalNotes(JSONObject object) {
		JSONObject additionalNotes;
		Iterator<?> keys;
        String currentKey;
        
        try {
        	additionalNotes = JsonUtil.parse(AdditionalNotes);
        	
        	// A null parse result adds nothing.
        	if (additionalNotes != null) {
        		keys = additionalNotes.keys();
        		
        		while (keys.hasNext()) {
        			// JSONObject.keys yields names as objects, so each is cast back to String
        			// before it is used as a key.
        			currentKey = (String) keys.next();
        			JsonUtil.put(object, currentKey, additionalNotes.get(currentKey));
        		}
        	}
		} catch (Exception e) {
			FrameworkLog.logError(getClass(), "appendAdditionalNotes", e);
		}
	}

	/**
	 * Returns -1 when the session has no state at intent time. Otherwise a zero keybox error maps
	 * the operation type through toOperationCode, and any other error maps through
	 * toErrorCategory. For example, with a state present and error 39447, the result is 35.
	 */
	static int resolveOperationCode(BrokerSession operation) {
		int returnValue = -1;

		if (operation.intentNotice.stateOnIntent != null) {
			
			if (operation.keyboxErrorCode == 0) {
				returnValue = toOperationCode(operation.operationType);
			}
			else {
				returnValue = toErrorCategory(operation.keyboxErrorCode);
			}
		}

		return returnValue;
	}

	/**
	 * ObtainKey gives 0, and RemoteRtcUpdate through HostCommand give 48 to 51. Every other type
	 * gives -1; for example, HostCommand gives 51 and WriteRtc gives -1.
	 */
	private static int toOperationCode(OperationType operation) {
		int returnValue;

		switch (operation) {
			case ObtainKey:
				returnValue = 0;
				break;
			case RemoteRtcUpdate:
				returnValue = 48;
				break;
			case StartHostSession:
				returnValue = 49;
				break;
			case EndHostSession:
				returnValue = 50;
				break;
			case HostCommand:
				returnValue = 51;
				break;
			default:
				returnValue = -1;
				break;
		}

		return returnValue;
	}

    /**
     * Gives a readable name for a stored OperationType value. A value fromValue cannot resolve, or
     * a type missing from the switch, becomes "Unknown-" followed by the code, formatted with
     * Locale.US so the digits stay ASCII.
     */
    private static String describeOperation(int code)
    {
    	String description;
        OperationType operation;
            
        operation = OperationType.fromValue(code);
        if (operation != null) {
        	
        	switch (operation) {
			case ObtainKey:
				description = "Open Device";
				break;
			case RemoteRtcUpdate:
				description = "Remote RTC Update";
				break;
			case StartHostSession:
				description = "Start Host Session";
				break;
			case EndHostSession:
				description = "End Host Session";
				break;
			case HostCommand:
				description = "Host Command";
				break;
			case None:
				description = "None";
				break;
			case WriteRtc:
				description = "Write RTC";
				break;
			case ReadBrokerConfig:
				description = "Read Broker Config";
				break;
			case ReadAllVersions:
				description = "Read All Versions";
				break;
			case ReadOneVersion:
				description = "Read One Version";
				break;
			case WriteBrokerConfig:
				description = "Write Broker Config";
				break;
			case RemoteProgram:
				description = "Remote Program";
				break;
			case VerifyAuthPermission:
				description = "Verify Auth Permission";
				break;
			case ProgramBroker:
				description = "Program Broker";
				break;
			case FlashFirmware:
				description = "Flash Firmware";
				break;
			default:
				description = String.format(Locale.US, "Unknown-%d", code);
				break;
			}
        }
        else {
        	description = String.format(Locale.US, "Unknown-%d", code);
        }

        return description;
    }
    
    /**
     * Groups specific keybox error codes into categories 34 to 39, and any code not listed falls
     * to 40. For example, 36984 gives 36, 36992 gives 39 and 12345 gives 40.
     */
    private static int toErrorCategory(int errorCode) {
    	int returnValue;

    	switch (errorCode) {
		case 36940:
			returnValue = 37;
			break;
		case 39447:
			returnValue = 35;
			break;
		case 36903:
		case 36982:
		case 36983:
		case 36984:
		case 36985:
		case 36986:
		case 36989:
			returnValue = 36;
			break;
		case 39457:
		case 39466:
		case 39468:
		case 39469:
		case 39470:
			returnValue = 34;
			break;
		case 36977:
		case 36978:
		case 36979:
			returnValue = 38;
			break;
		case 36992:
			returnValue = 39;
			break;
		default:
			returnValue = 40;
			break;
		}

    	return returnValue;
    }
}
