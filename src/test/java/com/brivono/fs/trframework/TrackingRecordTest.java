/*
 * Checks that a TrackingRecord filled from a BrokerSession keeps every column through a
 * database-style row and then builds the upload JSON. The record is written to ContentValues and
 * copied into a one-row MatrixCursor in getColumnNames order. It is then read back into a second
 * record, and that record's toJson is checked field by field.
 */
package com.brivono.fs.trframework;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.MatrixCursor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackingRecordTest {

	@Test
	public void recordFromSessionSurvivesItsRowAndBuildsTheUpload() throws Exception {
		BrokerSession session = new BrokerSession();
		session.operationCode = 0x30;
		session.deviceSerial = 1234;
		session.systemCode = 26;
		session.activityTime = 1_700_000_000_000L;
		session.operationType = OperationType.RemoteRtcUpdate;
		session.keyboxErrorCode = 255;
		session.beaconMfgData = new byte[] {1, (byte) 0xAB};
		session.intentNotice.intent = "UserTap";
		session.intentNotice.stateOnIntent = SessionState.Connected.value;
		session.getRetryErrors().add("timeout");
		TrackingRecord record = new TrackingRecord();
		record.populateFrom(session);

		ContentValues values = record.toContentValues();
		String[] columns = record.getColumnNames();
		Object[] row = new Object[columns.length];
		// Each cell is taken by column name, so the row's order matches the cursor's columns; a
		// column missing from the values would become null and fail the equality below.
		for (int i = 0; i < columns.length; i++) {
			row[i] = values.get(columns[i]);
		}
		MatrixCursor cursor = new MatrixCursor(columns);
		cursor.addRow(row);
		cursor.moveToFirst();
		TrackingRecord read = new TrackingRecord();
		read.populateFromCursor(cursor);
		cursor.close();
		assertEquals(values, read.toContentValues());

		JSONObject upload = read.toJson();
		assertEquals(1234, upload.getLong("DeviceSerial"));
		// The epoch milliseconds come out as an ISO-8601 UTC time with milliseconds and a Z
		// suffix.
		assertEquals("2023-11-14T22:13:20.000Z", upload.getString("ActivityDate"));
		// Codes are upper-case hex: 0x30 gives "30", 26 gives "001A" padded to four digits, and
		// 255 gives "FF".
		assertEquals("30", upload.getString("OperationCode"));
		assertEquals("001A", upload.getString("SystemCode"));
		assertEquals("FF", upload.getString("KeyboxErrorCode"));
		assertEquals(Long.toHexString(TRError.KeyboxError.intVal()).toUpperCase(),
				upload.getString("FrameworkErrorCode"));
		JSONObject notes = new JSONObject(upload.getString("Notes"));
		assertEquals("Remote RTC Update", notes.getString("kbAction"));
		assertEquals("Connected", notes.getString("state"));
		// The beacon bytes 0x01 and 0xAB become "01AB", each byte written as two hex digits,
		// inside the Notes JSON that is itself a string field.
		assertEquals("01AB", notes.getString("bcn"));
		assertEquals("timeout", notes.getJSONArray("retryErrors").getString(0));
	}
}
