/*
 * Holds one process-wide, replaceable handler whose methods are empty hooks for mobile-key screens
 * and events; callers reach it through getInstance, and behaviour changes only when a subclass is
 * passed to setInstance.
 */
package com.tornelia.icedroidplus.core.mobilekey.util;

import android.app.Activity;

public class MobileKeyEventHandler {

	/**
	 * Created eagerly, so getInstance returns a no-op handler until setInstance replaces it;
	 * setInstance(null) would make getInstance return null.
	 */
	private static MobileKeyEventHandler instance = new MobileKeyEventHandler(); 
	
	public static void setInstance(MobileKeyEventHandler instance) {
		MobileKeyEventHandler.instance = instance;
	}

	public static MobileKeyEventHandler getInstance(){
		return instance;
	}
	
	
	public void onReservationListScreen(Activity activity){}
	public void onReservationDetailsScreen(Activity activity){}
	public void onReservationFolioScreen(Activity activity){}

	public void onImportReservation() {}

	public void onRequestCheckIn() {}
	public void onRequestCheckOut() {}
	public void onSuccessfulCheckIn() {}
	public void onSuccessfulCheckOut() {}
	/**
	 * The millis hooks receive a duration as an int; the base class discards it.
	 */
	public void onCheckInTime(int millis) {}
	public void onCheckOutTime(int millis) {}
	public void onReservationImported() {}
	public void onKeyCreated() {}
	public void onFloatingKeyCreated() {}
	public void onKeyCreationTime(int millis) {}
	public void onKeyUse() {}
	public void onFloatingKeyTapped() {}
	public void onLoginScreen(Activity activity){}
	public void onRegistrationScreen(Activity activity){}
	public void onCreditCardScreen(Activity activity){}
	public void onExpeditedCheckInScreen(Activity activity){}
	public void onCreateAccount(){}
	public void onReservationManualImportScreen(Activity activity) {}
		
	
}
