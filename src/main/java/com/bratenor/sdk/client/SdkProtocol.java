/*
 * Wire format shared by both directions. write puts the interface token, a count, then each value
 * through writeValue. read checks the token and reads back exactly that many values with this
 * class's loader. Client codes run 1 to 24 and service codes 101 to 120. The two ranges do not
 * overlap, so no number means both. Both sides must agree on every number, so existing codes must
 * keep their values.
 */
package com.bratenor.sdk.client;

import android.os.Parcel;

/**
 * The Binder transactions between an SDK client and the SDK service. A request carries the
 * client's callback binder first, then its arguments; a callback carries its arguments. Values
 * travel as Parcel values (Parcelables, enums, strings, numbers).
 */
public final class SdkProtocol
{
	/**
	 * Interface token written first in every parcel. read refuses a parcel carrying any other
	 * token, so both ends must use this exact string.
	 */
	public static final String DESCRIPTOR = "com.bratenor.sdk.WeFiSdkService";

	// client -> service
	public static final int INIT = 1;
	public static final int TURN_WIFI_ON = 2;
	public static final int TURN_WIFI_OFF = 3;
	public static final int UNREGISTER = 4;
	public static final int TURN_AUTO_ON = 5;
	public static final int TURN_AUTO_OFF = 6;
	public static final int CONNECT_WITH_PASSWORD = 7;
	public static final int CONNECT = 8;
	public static final int SCAN_REFRESH = 9;
	public static final int SERVICE_VERSION = 10;
	public static final int EXTENDED_STATE = 11;
	public static final int MEASUREMENT_REQUEST = 12;
	public static final int FORCE_SERVER_TALK = 13;
	public static final int QUIT = 14;
	public static final int SET_STAY_CONNECTED = 15;
	public static final int INTERNAL_CMD = 16;
	public static final int SET_TAG = 17;
	/** A setting changer call, answered at once: the method name, then its arguments. */
	public static final int SETTING = 18;
	/** A search for hotspots around a location: the WeANDSFSearchFilter. */
	public static final int SEARCH_NETWORKS_IN_VICINITY = 19;
	/** The user's preference for a network: the WeFiSpotPreference. */
	public static final int SET_USER_PREFERENCE = 20;
	/** The user's account with a realm: realm id, user name, password, auto login. */
	public static final int SAVE_REALM_CREDENTIALS = 21;
	/** Auto login for an accept-terms realm: realm id, auto login. */
	public static final int SET_ACCEPT_TERMS_AUTO_LOGIN = 22;
	/** The user's tag of a network: its SSID, the WeFiUgmDomain (null for a clear). */
	public static final int SET_UGM_TAG = 23;
	/** The button the user pressed on the SPoC popup: the WeFiSpocButton. */
	public static final int SPOC_CLICKED = 24;

	// service -> client
	public static final int ON_INIT_REPLY_EXTENDED = 101;
	/**
	 * The basic form carries a WeFiBasicState where the extended one carries a WeFiExtendedState.
	 * The client reads the result at index 1 in both.
	 */
	public static final int ON_INIT_REPLY_BASIC = 102;
	public static final int ON_REQUEST_ERROR = 103;
	public static final int ON_SPEED_TEST_DONE = 104;
	public static final int ON_WIFI_STATE_CHANGED = 105;
	public static final int ON_AUTO_MODE_CHANGED = 106;
	public static final int ON_CONNECT_REQUEST_ENDED = 107;
	public static final int ON_PASSWORD_SET = 108;
	public static final int ON_AP_LIST_REFRESHED = 109;
	public static final int ON_AP_LIST_NO_CHANGE = 110;
	public static final int ON_EXTENDED_STATE = 111;
	public static final int ON_SERVICE_VERSION = 112;
	public static final int ON_MEASUREMENT_REQUEST = 113;
	public static final int ON_UNREGISTER = 114;
	/** A search's hotspots (a list of WeANDSFSearchResponse) and whether they are fresh. */
	public static final int ON_SEARCH_RESPONSE = 115;
	/** The engine's spot preferences (a list of WeFiSpotPreference). */
	public static final int ON_PREF_LIST_UPDATE = 116;
	/**
	 * Carries one WeFiWifiConfiguration, as the client casts it, not a list.
	 */
	public static final int ON_PROFILE_LIST = 117;
	/** The realms the engine knows (a list of WeFiOpnRealmInfo). */
	public static final int ON_REALM_LIST_UPDATE = 118;
	/** The engine's internet test result: the WeFiSearchEndReason, then the state with it. */
	public static final int ON_INTERNET_SEARCH_ENDED = 119;
	/** The user's tag was taken: the state, with isUgmSuccess. */
	public static final int ON_UGM_UPDATE = 120;

	private SdkProtocol()
	{
	}

	public static void write(Parcel out, Object... values)
	{
		out.writeInterfaceToken(DESCRIPTOR);
		// The count comes first so read can size its array before any value. For example, a binder
		// plus two arguments writes 3 and then three values.
		out.writeInt(values.length);
		for (Object value : values)
		{
			// writeValue tags each value with its type, so the reader needs nothing beyond the
			// code. A type writeValue cannot marshal throws a RuntimeException while writing.
			out.writeValue(value);
		}
	}

	public static Object[] read(Parcel in)
	{
		// enforceInterface throws SecurityException on a token mismatch, so a parcel written for
		// another interface is refused before any value is read.
		in.enforceInterface(DESCRIPTOR);
		Object[] values = new Object[in.readInt()];
		for (int i = 0; i < values.length; i++)
		{
			// This class's loader resolves Parcelable classes. A list comes back as an untyped
			// ArrayList, which is why the client's list casts are unchecked.
			values[i] = in.readValue(SdkProtocol.class.getClassLoader());
		}
		return values;
	}
}
