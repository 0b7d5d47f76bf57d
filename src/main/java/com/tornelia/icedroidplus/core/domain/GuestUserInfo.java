/*
 * Keeps the guest profile parsed from JSON in a shared instance and tracks whether premium content
 * is currently allowed. Each update notes the earlier premium state, overwrites the fields, then
 * posts a main-thread Runnable. That Runnable tells registered PremiumAdapters the new state and
 * reschedules itself for just after expiration. Adapters are held through weak references, and
 * collected ones are dropped during iteration. Both parseJson methods reset the profile on any
 * parsing failure and always refresh ActivityAccess user properties.
 */
package com.tornelia.icedroidplus.core.domain;

import android.os.Handler;
import android.os.Looper;

import com.tornelia.icedroidplus.core.adapters.PremiumAdapter;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

public class GuestUserInfo
{
	public static final String          TAG                = "GuestUserInfo";

	public static final String          MESSASE_NUM        = "MessageNumber";
	public static final String          ERROR_MESSAGE      = "ErrorMessage";
	public static final String          TYPE               = "__type";
	public static final String          GUEST_USER_ID      = "GuestUserId";
	public static final String          CHECKIN_DATE       = "CheckinDate";
	public static final String          CHECKOUT_DATE      = "CheckoutDate";
	public static final String          LOGIN_ID           = "LoginId";
	public static final String          GUEST_NAME         = "GuestName";
	public static final String          DISPLAY_NAME       = "DisplayName";

	public static final String          ROOM_NUM           = "RoomNo";
	public static final String          PHONE_CARRIER      = "PhoneCarrier";
	public static final String          EMAIL              = "Email";
	public static final String          LAST_LOGIN_DATE    = "LastLoginDate";
	public static final String          STATUS             = "Status";
	public static final String          DESCRIPTION        = "Description";
	public static final String          HOME_VIDEO         = "HomeVideo";
	public static final String          HOME_VIDEO_ID      = "HomeVideoId";
	public static final String          RATE_CODE          = "RateCode";
	public static final String          WELCOME_MESSAGE    = "WelcomeMessage";
	public static final String          TELEPHONE          = "Telephone";
	public static final String          PREMIUM_EXPIRATION = "PremiumExpireTime";
	public static final String          PAYMENT_BLOCKED    = "PremiumBlocked";

	private static GuestUserInfo        instance           = null;

	public String                       type, guestUserId, loginId, guestName, telephone, phoneCarrier, roomNo, email, displayName;
	public String                       lastLoginDate, status, description, homeVideo, homeVideoId;
	public String                       rateCode, welcomeMessage;
	public int                          messageNumber;
	public String                       errorMessage;
	public boolean paymentBlocked;
	public DateTime premiumExpiration;
	private final List<WeakReference<PremiumAdapter>> premiumAdapters = new LinkedList<WeakReference<PremiumAdapter>>();
	/**
	 * Bound to the main Looper, so adapter notifications run on the main thread whatever thread
	 * calls the update.
	 */
	private final Handler mainThread = new Handler(Looper.getMainLooper());
	// Notifies adapters of the current premium state and reschedules itself for the moment premium expires
	private final Runnable notifyPremiumChanged = new Runnable()
	{
		@Override
		public void run()
		{
			final boolean premiumAllowed = isPremiumAllowed();
			notifyPremiumChanged(premiumAllowed);
			// Once premium is no longer allowed, adapters get false once and nothing is
			// rescheduled.
			if (premiumAllowed)
			{
				final long secsUntilExpiration = Seconds.secondsBetween(IceCalendarManager.getInstance(),
					premiumExpiration).getSeconds();
				// The delay is one second past the truncated whole-second gap, so the next run
				// falls after expiration and sees premium as disallowed. With 90.4 s left,
				// secondsBetween gives 90 and the delay is 91000 ms.
				final long msDelay = (secsUntilExpiration + 1) * 1000;
				IceLogger.d(TAG, "premium expires: (" + IceCalendarManager.getInstance() + ") - ("
					+ IceCalendarManager.printDateTime(premiumExpiration) + ") = " + (secsUntilExpiration + 1) + "s");
				// Removing first keeps at most one pending copy of this Runnable.
				mainThread.removeCallbacks(this);
				mainThread.postDelayed(this, msDelay);
			}
		}
	};

	public static GuestUserInfo getInstance()
	{
		if (instance == null)
		{
			instance = new GuestUserInfo();
		}
		return instance;
	}

	public GuestUserInfo()
	{
	}

	/**
	 * Any exception, including a bad date string or a missing MessageNumber or PremiumBlocked key,
	 * clears the profile fields. ActivityAccess is refreshed in the finally block either way.
	 */
	public void parseJson(String jsonString)
	{
		try
		{
			updateObjectFromJson(jsonString);
		}
		catch (Exception e)
		{
			clearUser();
			IceLogger.e(TAG, "Parsing failed", e);
		}
		finally
		{
			ActivityAccess.getInstance().updateUserProperties();
		}
	}

	public void parseJson(JSONObject jsonObject)
	{
		try
		{
			updateObjectFromJson(jsonObject);
		}
		catch (Exception e)
		{
			clearUser();
			IceLogger.e(TAG, "Parsing failed", e);
		}
		finally
		{
			ActivityAccess.getInstance().updateUserProperties();
		}
	}

	/**
	 * Unlike parseJson, this lets the JSONException reach the caller and does not clear the user,
	 * but it still refreshes ActivityAccess.
	 */
	public void updateObjectFromJson(String userJson) throws JSONException
	{
		try
		{
			updateObjectFromJson(new JSONObject(userJson));
		}
		finally
		{
			ActivityAccess.getInstance().updateUserProperties();
		}
	}

	private void updateObjectFromJson(JSONObject user) throws JSONException
	{
		// Captured before any field changes, so a switch from allowed to disallowed can be
		// detected below.
		final boolean wasPremiumAllowed = isPremiumAllowed();
		DateTimeFormatter dateFmt = IceCalendarManager.getDateTimeFormatICS("M/d/yyyy h:mm:ss a");

		// Check-in and check-out dates are replaced only when the key has a non-empty value;
		// otherwise the previous dates remain.
		if(!Utility.isStringNullOrEmpty(user.optString(CHECKIN_DATE)))
		{
			checkInDate = dateFmt.parseDateTime(user.optString(CHECKIN_DATE));
		}

		if(!Utility.isStringNullOrEmpty(user.optString(CHECKOUT_DATE)))
		{
			checkOutDate = dateFmt.parseDateTime(user.optString(CHECKOUT_DATE));
		}

		guestUserId     = user.optString(GUEST_USER_ID);
		loginId         = user.optString(LOGIN_ID);
		guestName       = user.optString(GUEST_NAME);
		displayName     = user.optString(DISPLAY_NAME);
		telephone       = user.optString(TELEPHONE);
		phoneCarrier    = user.optString(PHONE_CARRIER);
		roomNo          = user.optString(ROOM_NUM);
		email           = user.optString(EMAIL);
		lastLoginDate   = user.optString(LAST_LOGIN_DATE);
		status          = user.optString(STATUS);
		description     = user.optString(DESCRIPTION);
		homeVideo       = user.has(HOME_VIDEO) ? user.optString(HOME_VIDEO) : "";
		homeVideoId     = user.has(HOME_VIDEO_ID) ? user.optString(HOME_VIDEO_ID) : "";
		rateCode        = user.optString(RATE_CODE);
		welcomeMessage  = user.optString(WELCOME_MESSAGE);
		// getInt and getBoolean throw when MessageNumber or PremiumBlocked is missing or of the
		// wrong type, after the earlier fields have already been overwritten.
		messageNumber   = user.getInt(MESSASE_NUM);
		errorMessage    = user.optString(ERROR_MESSAGE);
		paymentBlocked  = user.getBoolean(PAYMENT_BLOCKED);
		premiumExpiration= IceCalendarManager.parseDateTime(user.optString(PREMIUM_EXPIRATION));
		// Drops any scheduled run so the new expiration replaces the old schedule. A post happens
		// when premium is allowed now, or when it was allowed before and is not now. If it was and
		// stays disallowed, adapters are not notified.
		mainThread.removeCallbacks(notifyPremiumChanged);
		if (isPremiumAllowed())
		{
			mainThread.post(notifyPremiumChanged);
		}
		else if (wasPremiumAllowed)
		{
			IceLogger.d(TAG, "premium has expired");
			mainThread.post(notifyPremiumChanged);
		}
	}

	/**
	 * False when there is no expiration. Otherwise it is true only while the DateTime from
	 * IceCalendarManager.getInstance() is strictly before premiumExpiration, so at the exact
	 * expiration instant it is already false.
	 */
	public boolean isPremiumAllowed()
	{
		if (premiumExpiration != null)
		{
			DateTime iceCal = IceCalendarManager.getInstance();
			boolean allowed = iceCal.isBefore(premiumExpiration);
			return allowed;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Once more than 100 entries are held, the oldest is removed first, so the list never exceeds
	 * 101 entries. The same adapter can be registered more than once.
	 */
	public void registerAdapter(PremiumAdapter adapter)
	{
		if (premiumAdapters.size() > 100)
		{
			premiumAdapters.remove(0);
		}
		premiumAdapters.add(new WeakReference<PremiumAdapter>(adapter));
	}

	/**
	 * Removes every entry for this adapter, compared by reference, and also any entry whose
	 * adapter has been collected.
	 */
	public void removeAdapter(PremiumAdapter adapter)
	{
		Iterator<WeakReference<PremiumAdapter>> i = premiumAdapters.iterator();
		while (i.hasNext())
		{
			final PremiumAdapter elem = i.next().get();
			if (elem == null || elem == adapter)
			{
				i.remove();
			}
		}
	}

	private void notifyPremiumChanged(boolean isPremiumAllowed)
	{
		IceLogger.d(TAG, "notifyPremiumChanged(" + isPremiumAllowed + ")");
		Iterator<WeakReference<PremiumAdapter>> i = premiumAdapters.iterator();
		while (i.hasNext())
		{
			final PremiumAdapter elem = i.next().get();
			if (elem == null)
			{
				i.remove();
			}
			else
			{
				elem.notifyPremiumChanged(isPremiumAllowed);
			}
		}
	}

	/**
	 * Leaves checkInDate, checkOutDate and the mAuth fields untouched, and does not cancel a
	 * pending premium notification.
	 */
	public void clearUser()
	{
		type            = null;
		guestUserId     = null;
		loginId         = null;
		guestName       = null;
		telephone       = null;
		phoneCarrier    = null;
		roomNo          = null;
		email           = null;
		lastLoginDate   = null;
		status          = null;
		description     = null;
		homeVideo       = null;
		homeVideoId     = null;
		rateCode        = null;
		welcomeMessage  = null;
		messageNumber   = 0;
		errorMessage    = null;
		paymentBlocked  = false;
		premiumExpiration = null;
	}

	public DateTime	checkInDate;
	public DateTime	checkOutDate;
	public String	mAuthLastName;
	public String	mAuthFullName;
	public DateTime	mAuthArrivalDate;
	public String	mAuthRoomNumber;

	/**
	 * Clears only the mAuth values; the parsed profile and premium state stay as they are.
	 */
	public void clearCachedData()
	{
		mAuthLastName = null;
		mAuthRoomNumber = null;
		mAuthFullName = null;
		mAuthArrivalDate = null;
	}
}
