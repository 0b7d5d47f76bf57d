package com.tornelia.icedroidplus.core.utility;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;

import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.domain.GenericSubSection;
import com.tornelia.icedroidplus.core.domain.OrderInfo;
import com.tornelia.icedroidplus.core.domain.SectionItemDetail;
import com.tornelia.icedroidplus.core.domain.StoreItem;
import com.tornelia.icedroidplus.core.enums.RequestType;
import com.tornelia.icedroidplus.core.global.domain.Message;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * Logs analytics for Activity Access.  Only does work if events in your application should have Activity Access recorded.
 */
public class ActivityAccess implements Application.ActivityLifecycleCallbacks {

	/**
	 * Replaceable through setInstance, so a subclass can supply the real analytics behaviour.
	 */
	private static ActivityAccess instance = new ActivityAccess();

	public static final String TAG = "ActivityAccess";
	public static final String URL = "QA.asmx/ActivityAccess";
	
	/**
	 * Counts started activities that have not yet stopped; the app is in the foreground while this
	 * is above zero.
	 */
	private int activitiesStarted = 0;
	
	public static ActivityAccess getInstance() {
		return instance;
	}

	public void recordException(Throwable th) {}

	//region Activity Lifecycle Callbacks

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {
		// Fires onAppLaunch only on the change from zero started activities to one, including each
		// return from the background.
		if(activitiesStarted==0) onAppLaunch();
		activitiesStarted++;
	}

	@Override
	public void onActivityResumed(Activity activity) {

	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {
		// Clamped at zero so a stop without a matching start cannot drive the count negative.
		activitiesStarted = Math.max(activitiesStarted-1, 0);
	}

	public boolean isInForeground(){
		return activitiesStarted > 0;
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {

	}

	//endregion

	//region Sub-Class Crud

	public static void setInstance(ActivityAccess instance) {
		ActivityAccess.instance = instance;
	}

	//endregion

	//region Record Activity Access

	/**
	 * Posts an activity access record to the given base url on a background thread.
	 *
	 * @param url The base url of the web service
	 * @param functionName The name of the function.  This is required.
	 * @param userId User identifier. NOTE: If possible balance being consistent with an identifier that makes the most sense or is the most common for your app. If your app will differentiate logged in and guest users you might want the logged in users sent with their profile identifier or the guest user sent with their session id to differentiate from other users.
	 * @param functionId The function's ID
	 */
	public void recordActivity(final String url, final String functionName, final String functionId, final String userId) {
		IceLogger.d(TAG, "Activity Access: " + functionName + "\nFunction Id: " + functionId);
		// The post runs on the shared AsyncTask pool, so this method never blocks the caller and
		// the response is ignored.
		AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
			// String.valueOf sends a null argument as the text "null" rather than leaving the
			// field out.
			Utility.post(url + URL, "{\"functionName\":" + JSONObject.quote(String.valueOf(functionName)) + ",\"userId\":" + JSONObject.quote(String.valueOf(userId)) + ",\"functionId\":" + JSONObject.quote(String.valueOf(functionId)) + "}");
		});
	}

	//endregion

	//region Activity Access

	public void onAppLaunch() {}
	public void onViewInfoPage(GenericSubSection section, String page, String subSectionId) {}
	public void onViewInfoPage(SectionItemDetail sectionItem, String page, String sectionName) {}
	/**
	 * Booleans are sent as "true" or "false" through the String overload, so a subclass only needs
	 * to override that one.
	 */
	public void onSettingChanged(String name, boolean value) {
		onSettingChanged(name, String.valueOf(value));
	}
	public void onSettingChanged(String name, String value) {}
	public void onLogInFromProfile(){}
	public void onLogOutFromProfile(){}
	/**
	 * Every hook below is a no-op here and does nothing until a subclass overrides it.
	 */
	public void updateUserProperties(){};
	public void onPlayRadio(){};
	public void onIcsNotificationReceived(String message){}
	public void onIcsNotificationClicked(String title){}
	public void onMenuSelected(GenericMenu menu) {}
	public void onMenuClosed(GenericMenu menu) {}
	public void onItemSelected(StoreItem item) {}
	public void onNotesChanged(StoreItem storeItem, CharSequence s) {}
	public void onItemAdded(StoreItem storeItem) {}
	public void onItemClosed(StoreItem storeItem) {}
	public void onItemRemoved(StoreItem storeItem) {}
	public void onNavigateFolio(){}
	public void onNavigateFolioDetails(OrderInfo orderInfo){}
	public void onNavigateMessages(){}
	public void onNavigateMessageDetails(Message message){}
	public void onDeliveryTimeSelected(DateTime deliveryTime) {}
	public void onOrderInitiated(IceStoreCartManager iceStoreCartManager) {}
	public void onOrderSubmitted(IceStoreCartManager iceStoreCartManager) {}
	public void onOrderError(IceStoreCartManager iceStoreCartManager) {}
	public void onOrderCanceled(IceStoreCartManager iceStoreCartManager) {}
	public void onRequestInitiated(RequestType requestType) {}
	public void onRequestSubmitted(RequestType requestType) {}
	public void onRequestError(RequestType requestType) {}
	public void onRequestCanceled(RequestType requestType) {}

	//endregion

}
