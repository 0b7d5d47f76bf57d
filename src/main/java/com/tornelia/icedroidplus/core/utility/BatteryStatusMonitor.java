package com.tornelia.icedroidplus.core.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

/**
 * 
 * Singleton used to get the current battery level on the device.
 *
 */
public class BatteryStatusMonitor {
	
	public static final String TAG = "BatteryStatusMonitor";
	
	public boolean enabled;
	private Context context;
	public boolean isCharging;
	/**
	 * ACTION_BATTERY_CHANGED is sticky, so this receiver also runs once right after registration
	 * with the current state.
	 */
	private BroadcastReceiver batteryChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			BigDecimal fraction;

			// battery fraction scaled to quarters (0..4)
			fraction = BigDecimal.valueOf((float) intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) / intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1));
			// Maps the 0..1 fraction to quarters; for example a level of 60 out of 100 gives 2.4,
			// which rounds to 2 (BATTERY_50), and 63 gives 2.52, which rounds to 3.
			fraction = fraction.multiply(BigDecimal.valueOf(4));
			fraction = fraction.setScale(0, RoundingMode.HALF_UP);

			switch (fraction.intValue()) {
			case 1:
				currentBatteryLevel = BatteryStatusMonitor.BATTERY_25;
				break;
			case 2:
				currentBatteryLevel = BatteryStatusMonitor.BATTERY_50;
				break;
			case 3:
				currentBatteryLevel = BatteryStatusMonitor.BATTERY_75;
				break;
			case 4:
				currentBatteryLevel = BatteryStatusMonitor.BATTERY_FULL;
				break;
			// A result of 0, meaning under 12.5%, and any other value outside 1..4 are both
			// reported as BATTERY_25.
			default:
				currentBatteryLevel = BatteryStatusMonitor.BATTERY_25;
			}

			int ischarging = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

			// A full battery still on power counts as charging.
			if (ischarging == BatteryManager.BATTERY_STATUS_CHARGING || ischarging == BatteryManager.BATTERY_STATUS_FULL)
				isCharging = true;
			else
				isCharging = false;

			for (BatteryStatusListener l : batteryStatusListeners.values()) {
				// Null listeners are skipped; they can be stored because put accepts null.
				if (l != null) l.onBatteryStatusChanged(currentBatteryLevel, isCharging);
			}
		}
	};
	private IntentFilter batteryChangedFilter;
	private HashMap<String, BatteryStatusListener> batteryStatusListeners;
	public int currentBatteryLevel;
	
	public static final int BATTERY_25 = 1;
	public static final int BATTERY_50 = 2;
	public static final int BATTERY_75 = 3;
	public static final int BATTERY_FULL = 4;
	
	private BatteryStatusMonitor(Context context) {
		this.context = context;
		
		batteryChangedFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		batteryStatusListeners = new HashMap<String, BatteryStatusListener>();
	}
	
	/**
	 * Registers a {@link BatteryStatusListener} and, if not yet enabled, the battery {@link BroadcastReceiver}.
	 * Use this method to tell the system to monitor battery levels and charging status.
	 * @param id The listener ID.
	 * @param listener The listener to be registered.
	 */
	public void enableBatteryMonitor(String id, BatteryStatusListener listener) {
		
		// Guards against registering the receiver twice; a second caller only adds its listener.
		if (!enabled) {
			context.registerReceiver(batteryChangedReceiver, batteryChangedFilter); 
		}
		
		// Listeners are keyed by id, so registering an existing id replaces the earlier listener.
		batteryStatusListeners.put(id, listener);
		enabled = true;
	}
	
	/**
	 * Disables all battery listeners and unregister the BroadcastReceiver
	 */
	public void disableMonitor() {
		// Unregisters only when registered, because unregistering a receiver that is not
		// registered throws.
		if (enabled) context.unregisterReceiver(batteryChangedReceiver);
		batteryStatusListeners.clear();
		enabled = false;
	}
	
	/** The listener interface */
	public static interface BatteryStatusListener {
		public void onBatteryStatusChanged(int batteryStatus, boolean isCharging);
	}
	
	
	private static BatteryStatusMonitor instance;
	/** 
	 * Retrieves an instance of the {@link BatteryStatusMonitor} class. NOTE: The {@link BatteryStatusMonitor#getInstance(Context)}
	 * must be called first or this method will never return anything but null.
	 */
	public static BatteryStatusMonitor getInstance() {
		return instance;
	}
	
	/** 
	 * Creates a new instance of the {@link BatteryStatusMonitor} class. If one was already created, its monitor
	 * is disabled and it is replaced.
	 */
	public static BatteryStatusMonitor getInstance(Context context) {
		if (instance != null) instance.disableMonitor();
		// Holds the application context so the singleton does not keep an Activity alive.
		instance = new BatteryStatusMonitor(context.getApplicationContext());
		return instance;
	}

}
