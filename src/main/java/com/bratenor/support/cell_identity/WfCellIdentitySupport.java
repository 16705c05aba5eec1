/*
 * Implements the device-id and cell interfaces by branching on Build.VERSION.SDK_INT. The IMEI and
 * MEID getters use the dedicated calls from Android O on and fall back to getDeviceId only when
 * the phone type matches. The LTE getters share registeredLte to pick the serving LTE cell and
 * return CellInfo.UNAVAILABLE when there is none or the OS version lacks the call.
 */
package com.bratenor.support.cell_identity;

import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Device ids and LTE cell facts read through the APIs of the running OS version.
 */
public class WfCellIdentitySupport implements WfDeviceSupportItf, WfCellSupportItf
{
	@Override
	public String getImei(TelephonyManager tm)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			return tm.getImei();
		}
		// Before O, getDeviceId gives the radio's single id, so it counts as an IMEI only on GSM;
		// a CDMA phone gets null here.
		return tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM ? tm.getDeviceId() : null;
	}

	@Override
	public String getMeid(TelephonyManager tm)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			return tm.getMeid();
		}
		return tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA ? tm.getDeviceId() : null;
	}

	/** The first registered LTE cell of the list, or null. */
	private static CellInfoLte registeredLte(List<CellInfo> cells)
	{
		if (cells != null)
		{
			for (CellInfo cell : cells)
			{
				// Only registered cells count, so neighbour cells the modem merely sees are
				// skipped.
				if (cell instanceof CellInfoLte && cell.isRegistered())
				{
					return (CellInfoLte) cell;
				}
			}
		}
		return null;
	}

	@Override
	public int getRsrq(List<CellInfo> cells)
	{
		CellInfoLte lte = registeredLte(cells);
		return lte != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? lte.getCellSignalStrength().getRsrq() : CellInfo.UNAVAILABLE;
	}

	@Override
	public int getRssnr(List<CellInfo> cells)
	{
		CellInfoLte lte = registeredLte(cells);
		return lte != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? lte.getCellSignalStrength().getRssnr() : CellInfo.UNAVAILABLE;
	}

	@Override
	public int getEarfcn(List<CellInfo> cells)
	{
		CellInfoLte lte = registeredLte(cells);
		// The EARFCN needs only N, while RSRQ and RSSNR above need O.
		return lte != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? lte.getCellIdentity().getEarfcn() : CellInfo.UNAVAILABLE;
	}
}
