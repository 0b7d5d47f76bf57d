/*
 * Loads the current guest's profile from the remote guest-user service into the shared
 * GuestUserInfo singleton, by one of two routes. The first route posts a JSON request built from
 * the device id and the stored guest sid. When that profile has no room number, it also fetches
 * sid details into GuestSidInfo. The second route posts an XML request built from a reservation's
 * fields. It flattens the XML reply into a JSON object, because GuestUserInfo only parses JSON.
 * Both routes report success as a boolean, and they log any exception and return false rather than
 * throw it.
 */
package com.tornelia.icedroidplus.core.utility;

import android.util.Xml;

import com.tornelia.icedroidplus.core.domain.GuestSidInfo;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.global.domain.GuestReservation;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.xml.XMLRequestBuilder;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Static-only holder; the private constructor keeps it from being instantiated.
 */
public class GuestUserInfoStorage {
	public static final String TAG = "GuestUserInfoStorage";

	private GuestUserInfoStorage() {
	}

	/**
	 * Login and password are sent empty, so the stored guest sid identifies the guest.
	 */
	static boolean loadGuestUserInfo(String languageId) {
		try {
			JSONBuilder jb = new JSONBuilder();
			jb.addField("languageId", languageId);
			jb.addField("device", GlobalSettings.getInstance().deviceId);
			jb.addField("loginId", "");
			jb.addField("password", "");
			jb.addField("sid", GlobalSettings.getInstance().guestSID);
			ServiceResponse resp = Utility.post(
					GlobalSettings.getInstance().icsUrl
							+ "WSGuestUser.asmx/getUser", jb.toString());
			if (resp.success()) {
				GuestUserInfo.getInstance().parseJson(resp.mResponse);
				// The sid request reuses the same JSON body as the user request.
				if (Utility.isStringNullOrEmpty(GuestUserInfo.getInstance().roomNo)) {
					// the sid info is optional; a failed lookup still counts as loaded
					ServiceResponse sidResp = Utility.post(GlobalSettings.getInstance().icsUrl
							+ "WSGuestUser.asmx/getSidInfo", jb.toString());
					if (sidResp.success()) {
						GuestSidInfo.getInstance().parseJson(sidResp.mResponse);
					}
				}
				return true;
			} else {
				// Always false here, since this branch is only reached when the response did not
				// succeed.
				return resp.success();
			}
		} catch (Exception ex) {
			IceLogger.e(TAG, "Request failed", ex);
		}
		return false;
	}

	/**
	 * Unlike loadGuestUserInfo, the service base URL comes from the caller rather than
	 * GlobalSettings.
	 */
	static boolean loadGuestUserInfoByGNR(GuestReservation guestReservation,
			final String icsUrl, String languageId) {
		try {
			XMLRequestBuilder xb = new XMLRequestBuilder();
			xb.writeTag("GNR", guestReservation.mGNR);
			xb.writeTag("ReservationID", guestReservation.mReservationId);
			xb.writeTag("AccessCode", guestReservation.mAccessCode);
			xb.writeTag("FirstName", guestReservation.mFirstName);
			xb.writeTag("LastName", guestReservation.mLastName);
			xb.writeTag("CheckIn", guestReservation.mCheckIn);
			xb.writeTag("CheckOut", guestReservation.mCheckOut);
			xb.writeTag("LanguageId", languageId);
			xb.writeTag("Device", GlobalSettings.getInstance().deviceId);

			ServiceResponse resp = Utility.postXML(icsUrl
					+ "WSGuestUser.asmx/getUserAccess", xb.toString());
			if (resp.success()) {
				// collects the text of the elements inside GuestUserInfo into
				// a JSONObject, since GuestUserInfo parses the guest user data
				// as a root-level JSON object.

				final JSONObject root = new JSONObject();
				// Example: a reply holding <GuestUserInfo><RoomNo>12</RoomNo></GuestUserInfo>
				// yields root {"RoomNo":"12"}. Text outside GuestUserInfo is ignored.
				Xml.parse(resp.mResponse, new DefaultHandler() {
					// Names of the open elements, innermost at the front (push and peek both work
					// on the head of the list).
					final LinkedList<String> elementStack = new LinkedList<String>();
					boolean guestObjectStarted = false;
					// True once some text for the current innermost element has been stored. It is
					// reset on every start and end tag, so text that follows a child element
					// replaces, rather than extends, the parent's value.
					boolean textContinues = false;

					@Override
					public void startElement(String uri, String localName,
							String qName, Attributes attributes) {
						elementStack.push(localName);
						textContinues = false;
						// Element names are compared case-insensitively, so guestuserinfo also
						// opens the data zone.
						if ("GuestUserInfo".equalsIgnoreCase(localName)) {
							guestObjectStarted = true; // enter data zone
						}
					}

					@Override
					public void endElement(String uri, String localName,
							String qName) {
						elementStack.pop();
						textContinues = false;
						if ("GuestUserInfo".equalsIgnoreCase(localName)) {
							guestObjectStarted = false; // leave data zone
						}
					}

					@Override
					public void characters(char[] ch, int start, int length)
							throws SAXException {
						// Text directly inside GuestUserInfo, such as indentation between
						// children, is stored under the key "GuestUserInfo" itself.
						if (guestObjectStarted) {
							String chars = new String(ch, start, length);
							// Text is keyed by its innermost element name. If the parser splits
							// one element's text across several callbacks, the chunks are joined;
							// repeated element names still overwrite
							// earlier values.
							String key = elementStack.peek();
							if (key == null) {
								throw new SAXException("Element stack is empty!");
							} else {
								try {
									// Example: chunks "1" then "2" for RoomNo give "12", because
									// the second call appends to root.optString("RoomNo").
									root.put(key, textContinues ? root.optString(key) + chars : chars);
									textContinues = true;
								} catch (JSONException ex) {
									throw new SAXException(ex);
								}
							}
						}
					}
				});
				// Reached only if parsing completed; a SAXException from the handler lands in the
				// outer catch and the method returns false.
				GuestUserInfo.getInstance().parseJson(root);
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			IceLogger.e(TAG, "Request failed", ex);
		}
		return false;
	}
}
