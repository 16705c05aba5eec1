/*
 * Checks that the EAP handler from WiFiCommands turns an operator network (OPN) and its realm
 * credentials into an EapConfig. It returns null when the auth type says not to connect or when
 * there is no realm. A WifiConfiguration saved through connect must carry the same enterprise
 * settings. The OPN and the realm are built by writing their fields into a Parcel in the order
 * their CREATORs read them.
 */
package com.bratenor.infra.os.factories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.os.Parcel;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.WeFiAPInfo.EapConfig;
import com.bratenor.sdk.common.WeFiOpnInfo;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiWpaAuthType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.util.types.Ssid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EapConfigTest
{
	/** An OPN as the core hands it over, in a Parcel. */
	private static WeFiOpnInfo opn(WeFiWpaAuthType authType)
	{
		Parcel p = Parcel.obtain();
		// The first int, 7, also opens the realm's parcel; the third carries the auth type as its
		// enum ordinal, and the rest are 0.
		p.writeInt(7);
		p.writeInt(0);
		p.writeInt(authType.ordinal());
		p.writeInt(0);
		// Rewinds the parcel so the CREATOR reads from the first field.
		p.setDataPosition(0);
		return WeFiOpnInfo.CREATOR.createFromParcel(p);
	}

	private static WeFiOpnRealmInfo realm()
	{
		Parcel p = Parcel.obtain();
		// Realm fields in read order: 7, operator name, identity, password, then 1.
		p.writeInt(7);
		p.writeString("Operator");
		p.writeString("user@operator");
		p.writeString("pw");
		p.writeInt(1);
		p.setDataPosition(0);
		return WeFiOpnRealmInfo.CREATOR.createFromParcel(p);
	}

	@Test
	public void enterpriseProfileBuiltForAnOperatorNetwork()
	{
		SingleWeFiApp.init(RuntimeEnvironment.getApplication(), new SingleWeFiApp() { protected void onInit() {} public com.bratenor.infra.WeFiCmds cmds() { return null; } });
		WiFiCommands cmds = OsObjects.factory().wifiCmds();
		WiFiEapConfigHandlerItf handler = cmds.getEapConfigHandler();

		WeFiOpnRealmInfo realm = realm();
		// PEAPv0 with MSCHAPv2 maps to the PEAP method with MSCHAPV2 as phase 2, and the identity
		// comes from the realm.
		EapConfig eap = handler.eapConfigForOPN(opn(WeFiWpaAuthType.WPA_AUTH_PEAPv0_EAP_MSCHAPv2), realm);
		assertEquals(WifiEnterpriseConfig.Eap.PEAP, eap.getIntEapMethod());
		assertEquals(WifiEnterpriseConfig.Phase2.MSCHAPV2, eap.getIntPhase2());
		assertEquals("user@operator", eap.getIdentity());
		assertNull(handler.eapConfigForOPN(opn(WeFiWpaAuthType.WPA_AUTH_DONT_CONNECT), realm));
		// EAP-SIM still yields null when no realm is given.
		assertNull("no realm, no credentials", handler.eapConfigForOPN(opn(WeFiWpaAuthType.WPA_AUTH_EAP_SIM), null));

		// The password is passed to connect apart from the EapConfig.
		assertTrue(cmds.connect(new Ssid("OperatorWiFi"), TEncMode.ENC_WPA_EAP, realm.getPassword(), eap));
		// The test profile list starts empty, so the first entry is the network just saved.
		WifiConfiguration saved = cmds.getConfiguredNets().get(0);
		assertEquals(TEncMode.ENC_WPA_EAP, cmds.getWifiConfigurationEncMode(saved));
		assertEquals(WifiEnterpriseConfig.Eap.PEAP, saved.enterpriseConfig.getEapMethod());
		assertEquals(WifiEnterpriseConfig.Phase2.MSCHAPV2, saved.enterpriseConfig.getPhase2Method());
		assertEquals("user@operator", saved.enterpriseConfig.getIdentity());
		// The saved profile and the EapConfig it came from must compare as the same.
		assertTrue(handler.isSameEapConfig(saved, eap));
	}
}
