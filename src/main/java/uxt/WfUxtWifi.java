/*
 * Packs a BSSID into a long; for example, 00:11:22:33:44:55 becomes 0x001122334455.
 */
package uxt;

import com.bratenor.types.Bssid;

/**
 * Wi-Fi ids in UXT records.
 */
public class WfUxtWifi
{
	/** The BSSID's six bytes as one number, first byte highest (as WifiSession.cnr). */
	public static long GetCnr(Bssid bssid)
	{
		long cnr = 0;
		for (byte b : bssid.GetBytes())
		{
			// The mask keeps a byte such as 0xFF from sign-extending to -1, which would set every
			// higher bit.
			cnr = cnr << 8 | (b & 0xFF);
		}
		return cnr;
	}
}
