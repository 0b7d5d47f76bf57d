/*
 * Holds a room number and an error message taken from a JSON response, usually through the lazily
 * created shared instance.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestSidInfo
{
	public static final String	TAG				= "GuestSidInfo";

	public static final String	ROOM_NUM        = "RoomNum";
	public static final String	ERROR_MESSAGE   = "ErrorMessage";

	private static GuestSidInfo	instance		= null;
	public String roomNo;
	public String errorMessage;

	public static GuestSidInfo getInstance()
	{
		if (instance == null)
		{
			instance = new GuestSidInfo();
		}
		return instance;
	}

	public GuestSidInfo()
	{

	}

	/**
	 * Invalid JSON is logged and leaves both fields as they were.
	 */
	public void parseJson(String jsonString)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(jsonString);
			parseJson(jsonObject);
		}
		catch (JSONException e)
		{
			IceLogger.e(TAG, "Parsing failed", e);
		}
	}

	/**
	 * Missing keys become empty strings through optString.
	 */
	public void parseJson(JSONObject json)
	{
		roomNo       = json.optString(ROOM_NUM);
		errorMessage = json.optString(ERROR_MESSAGE);
	}
	
}
