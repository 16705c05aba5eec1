/*
 * Implements CellCommands on top of the telephony, subscription and connectivity wrappers,
 * delegating most calls unchanged. Integer codes from the OS become SDK enums through byOrdinal,
 * so each enum's declaration order must match the OS constants it stands for; any out-of-range
 * code yields the caller's default. getCellType tries a TelephonyManager for the given
 * subscription when the API level and permission allow. SIM 1 and SIM 2 names are read at
 * positions 0 and 1 of the active subscription list.
 */
package com.bratenor.infra.os.factories;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.bratenor.datapolling.permissions.PermissionType;
import com.bratenor.sdk.common.WeFiCellDataActivity;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiCellIdentityLte;
import com.bratenor.sdk.common.WeFiCellIdentityNr;
import com.bratenor.sdk.common.WeFiCellPhoneType;
import com.bratenor.sdk.common.WeFiCellRoamingType;
import com.bratenor.sdk.common.WeFiCellSimState;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.util.List;

/**
 * The engine's cell commands over the process's telephony, subscription and connectivity
 * managers. An OS value the SDK enums do not hold gives the caller's default.
 */
class CellCmdsImpl implements CellCommands
{
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.CELL_IMPL);

	private final Context m_ctx;
	private final TelephonyMngrItf m_tel;
	private final SubscriptionMgrItf m_subs;
	private final ConnectivityMngrItf m_conn;

	CellCmdsImpl(Context ctx, TelephonyMngrItf tel, SubscriptionMgrItf subs, ConnectivityMngrItf conn)
	{
		m_ctx = ctx;
		m_tel = tel;
		m_subs = subs;
		m_conn = conn;
	}

	/**
	 * Maps an int to the enum constant at that ordinal. With 4 constants, value 2 gives the third
	 * constant, while -1 or 5 give defValue.
	 */
	private static <E extends Enum<E>> E byOrdinal(E[] values, int value, E defValue)
	{
		return value >= 0 && value < values.length ? values[value] : defValue;
	}

	@Override
	public CellLocation getCellLocation()
	{
		return m_tel.getCellLocation();
	}

	/** The network type of that subscription; the default subscription's for an unknown id. */
	@Override
	public int getCellType(int subscriptionId)
	{
		// Needs API 24, where createForSubscriptionId exists, a non-negative id and
		// READ_PHONE_STATE. Any exception is logged and the code falls through.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && subscriptionId >= 0 && PermissionType.READ_PHONE_STATE.enabled())
		{
			try
			{
				TelephonyManager tm = (TelephonyManager) m_ctx.getSystemService(Context.TELEPHONY_SERVICE);
				return tm.createForSubscriptionId(subscriptionId).getNetworkType();
			}
			catch (Exception ex)
			{
				LOG.e("getCellType(", subscriptionId, "): ", ex.getMessage());
			}
		}
		// Reached on an older API, a negative id, a missing permission or a failed lookup. It
		// reports the default subscription's type.
		return m_tel.getNetworkType();
	}

	@Override
	public WeFiCellDataActivity getCellDataActivity(WeFiCellDataActivity cellDataActivity)
	{
		// A data-activity code beyond the enum's range returns the cellDataActivity passed in.
		return byOrdinal(WeFiCellDataActivity.values(), m_tel.getDataActivity(), cellDataActivity);
	}

	@Override
	public NetworkInfo getActiveNetworkInfo()
	{
		return m_conn.getActiveNetworkInfo();
	}

	@Override
	public List<CellInfo> getNeighboringCellInfo()
	{
		return m_tel.getNeighboringCellInfo();
	}

	@Override
	public WeFiCellDataState getCellDataState(WeFiCellDataState cellDataState)
	{
		return byOrdinal(WeFiCellDataState.values(), m_tel.getDataState(), cellDataState);
	}

	@Override
	public String getNetworkOperator()
	{
		return m_tel.getNetworkOperator();
	}

	@Override
	public String getNetworkCountryIso()
	{
		return m_tel.getNetworkCountryIso();
	}

	@Override
	public String getNetworkOperatorName()
	{
		return m_tel.getNetworkOperatorName();
	}

	/** Roaming in a network whose MCC (first 3 digits of netOp) is the SIM's counts as domestic. */
	@Override
	public WeFiCellRoamingType getRoamingState(String netOp)
	{
		// When not roaming, netOp is not looked at.
		if (!m_tel.isNetworkRoaming())
		{
			return WeFiCellRoamingType.NOT_ROAMING;
		}
		String simOp = m_tel.getSimOperator();
		// Compares the first three characters, the MCC. "310260" against SIM "310410" gives
		// DOMESTIC, and "23415" against "310410" gives INTERNATIONAL. A null or shorter-than-3
		// operator also gives INTERNATIONAL.
		boolean sameCountry = netOp != null && simOp != null && netOp.length() >= 3 && simOp.length() >= 3
				&& netOp.regionMatches(0, simOp, 0, 3);
		return sameCountry ? WeFiCellRoamingType.DOMESTIC : WeFiCellRoamingType.INTERNATIONAL;
	}

	@Override
	public WeFiCellPhoneType getPhoneType(WeFiCellPhoneType cellPhoneType)
	{
		return byOrdinal(WeFiCellPhoneType.values(), m_tel.getPhoneType(), cellPhoneType);
	}

	@Override
	public String getCarrierNameSim1()
	{
		// Position 0 of the active subscription list, not a slot index. With one SIM, position 1
		// has no entry and the subscription wrapper's "none" value comes back.
		return m_subs.getCarrierName(0);
	}

	@Override
	public String getCarrierNameSim2()
	{
		return m_subs.getCarrierName(1);
	}

	@Override
	public String getDisplayNameSim1()
	{
		return m_subs.getDisplayName(0);
	}

	@Override
	public String getDisplayNameSim2()
	{
		return m_subs.getDisplayName(1);
	}

	@Override
	public String getSubscriberId()
	{
		return m_tel.getSubscriberId();
	}

	@Override
	public String getDeviceId()
	{
		return m_tel.getDeviceId();
	}

	@Override
	public String getDeviceSoftwareVersion()
	{
		return m_tel.getDeviceSoftwareVersion();
	}

	@Override
	public String getVoiceMailNumber()
	{
		return m_tel.getVoiceMailNumber();
	}

	@Override
	public String getVoiceMailAlphaTag()
	{
		return m_tel.getVoiceMailAlphaTag();
	}

	@Override
	public String getLine1Number()
	{
		return m_tel.getLine1Number();
	}

	@Override
	public String getSimCountryIso()
	{
		return m_tel.getSimCountryIso();
	}

	@Override
	public String getSimOperator()
	{
		return m_tel.getSimOperator();
	}

	@Override
	public String getSimOperatorName()
	{
		return m_tel.getSimOperatorName();
	}

	@Override
	public String getSimSerialNumber()
	{
		return m_tel.getSimSerialNumber();
	}

	@Override
	public WeFiCellSimState getSimState(WeFiCellSimState cellSimState)
	{
		return byOrdinal(WeFiCellSimState.values(), m_tel.getSimState(), cellSimState);
	}

	@Override
	public WeFiCellIdentityLte getLteCellIdentity()
	{
		return m_tel.getLteCellIdentity();
	}

	@Override
	public WeFiCellIdentityNr getNrCellIdentity()
	{
		return m_tel.getNrCellIdentity();
	}

	@Override
	public boolean isDataAvailable()
	{
		// DISCONNECTED is the default, so an unmapped data state counts as no data.
		return getCellDataState(WeFiCellDataState.DISCONNECTED) == WeFiCellDataState.CONNECTED;
	}

	@Override
	public boolean isMultiSim()
	{
		return m_subs.isMultiSim();
	}

	/** The access point name of the mobile data network, or null. */
	@Override
	public String getAPN()
	{
		NetworkInfo mobile = m_conn.getNetworkInfo(WeFiDataConnectionType.MOBILE);
		// For the mobile network the extra info carries the APN name. With no mobile NetworkInfo
		// the result is null.
		return mobile != null ? mobile.getExtraInfo() : null;
	}

	@Override
	public boolean listen(PhoneStateListener phoneStateListener, int signal)
	{
		// Passes through the wrapper's boolean result for the listener registration.
		return m_tel.listen(phoneStateListener, signal);
	}
}
