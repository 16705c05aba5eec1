/*
 * Builds and compares WPA enterprise (802.1X) settings through the platform WifiEnterpriseConfig
 * API. eapConfigForOPN maps an OPN's WPA auth type to integer EAP and phase-2 constants and pairs
 * them with the realm user name to make an EapConfig. configEapParams copies such an EapConfig,
 * plus a separately passed password, onto a WifiConfiguration. isSameEapConfig tells whether a
 * saved WifiConfiguration already carries the same method, phase 2 and identities. No state is
 * shared besides the logger.
 */
package com.bratenor.engine.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.text.TextUtils;

import com.bratenor.infra.os.factories.WiFiEapConfigHandlerItf;
import com.bratenor.sdk.common.WeFiAPInfo.EapConfig;
import com.bratenor.sdk.common.WeFiOpnInfo;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiWpaAuthType;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

public class WiFiEapConfigHandler implements WiFiEapConfigHandlerItf {

	private final static LoggerWrapper ENT_LOG = LoggerWrapper.getLogger(LogSection.WPA2_ENTERPRISE);

	/**
	 * Expects a non-null eapConfig, since its getters are called unchecked. The password comes
	 * from the argument rather than eapConfig and is masked in the log. WPA_EAP and IEEE8021X are
	 * added to the key-management bits already set, and no bits are cleared.
	 */
	@Override
	public void configEapParams(WifiConfiguration wifiConfig, EapConfig eapConfig, String password) {
		ENT_LOG.d("WiFiEapConfigHandler: Start configEapParams: wifiConfig=", wifiConfig, ", eapConfig=", eapConfig, ", password=", "***");
		int eapMethod = eapConfig.getIntEapMethod();
		int phase2 = eapConfig.getIntPhase2();
		String identity = eapConfig.getIdentity();
		String anonymousIdentity = eapConfig.getAnonymousIdentity();
		wifiConfig.status = WifiConfiguration.Status.ENABLED;
		wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
		wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
		// A new WifiEnterpriseConfig replaces any earlier one, so enterprise settings already on
		// wifiConfig, such as certificates, are not kept.
		WifiEnterpriseConfig enterpriseConfig = new WifiEnterpriseConfig();
		enterpriseConfig.setEapMethod(eapMethod);
		enterpriseConfig.setPhase2Method(phase2);
		enterpriseConfig.setAnonymousIdentity(anonymousIdentity);
		enterpriseConfig.setIdentity(identity);
		enterpriseConfig.setPassword(password);
		wifiConfig.enterpriseConfig = enterpriseConfig;
	    wifiConfig.hiddenSSID = false;
	}

	/**
	 * A null on both sides counts as a match and a null on one side as a mismatch. Only method,
	 * phase 2, identity and anonymous identity are compared, so configs that differ just in
	 * password or certificates report true.
	 */
	@Override
	public boolean isSameEapConfig(WifiConfiguration wifiConfig, EapConfig eapConfig) {
		WifiEnterpriseConfig enterpriseConfig = wifiConfig.enterpriseConfig;
		if (enterpriseConfig == null) {
			if (eapConfig != null) {
				return false;
			}
			return true;
		}
		if (eapConfig == null) {
			return false;
		}
		if (enterpriseConfig.getEapMethod() != eapConfig.getIntEapMethod()) {
			return false;
		}
		if (enterpriseConfig.getPhase2Method() != eapConfig.getIntPhase2()) {
			return false;
		}
		if (!sameString(enterpriseConfig.getIdentity(), eapConfig.getIdentity())) {
			return false;
		}
		if (!sameString(enterpriseConfig.getAnonymousIdentity(), eapConfig.getAnonymousIdentity())) {
			return false;
		}

		return true;
	}

	/**
	 * Null and empty count as equal, so null versus "" gives true and "user" versus null gives
	 * false; otherwise the comparison is a case-sensitive equals.
	 */
	private static boolean sameString(String a, String b) {

		boolean emptyA = TextUtils.isEmpty(a);
		boolean emptyB = TextUtils.isEmpty(b);

		if (emptyA) {
			return emptyB;
		}

		if (emptyB) {
			return false;
		}

		return a.equals(b);
	}

	/**
	 * Returns null for a null opn, for WPA_AUTH_DONT_CONNECT, for any unlisted auth type, or when
	 * realmInfo is null. The auth type is checked before realmInfo, and a null auth type throws
	 * NullPointerException from the switch.
	 */
	@Override
	public EapConfig eapConfigForOPN(WeFiOpnInfo opn, WeFiOpnRealmInfo realmInfo) {
		int eapMethod;
		int phase2;

		if (opn == null) {
			ENT_LOG.e("Can't create EAP config (null WeFiOpnInfo)");
			return null;
		}
		WeFiWpaAuthType authType = opn.getWpaAuthType();

		switch(authType)
		{
			case WPA_AUTH_EAP_TTLS:
				eapMethod = WifiEnterpriseConfig.Eap.TTLS;
				phase2 = WifiEnterpriseConfig.Phase2.NONE;
				break;
			case WPA_AUTH_EAP_TTLS_PAP:
				eapMethod = WifiEnterpriseConfig.Eap.TTLS;
				phase2 = WifiEnterpriseConfig.Phase2.PAP;
				break;
			case WPA_AUTH_EAP_TTLS_MSCHAP:
				eapMethod = WifiEnterpriseConfig.Eap.TTLS;
				phase2 = WifiEnterpriseConfig.Phase2.MSCHAP;
				break;
			case WPA_AUTH_EAP_TTLS_MSCHAPv2:
				eapMethod = WifiEnterpriseConfig.Eap.TTLS;
				phase2 = WifiEnterpriseConfig.Phase2.MSCHAPV2;
				break;
			case WPA_AUTH_EAP_TTLS_GTC:
				eapMethod = WifiEnterpriseConfig.Eap.TTLS;
				phase2 = WifiEnterpriseConfig.Phase2.GTC;
				break;
			case WPA_AUTH_PEAPv0_EAP_MSCHAPv2:
				eapMethod = WifiEnterpriseConfig.Eap.PEAP;
				phase2 = WifiEnterpriseConfig.Phase2.MSCHAPV2;
				break;
			case WPA_AUTH_EAP_PEAPv0_PAP:
				eapMethod = WifiEnterpriseConfig.Eap.PEAP;
				phase2 = WifiEnterpriseConfig.Phase2.PAP;
				break;
			case WPA_AUTH_EAP_PEAPv0_MSCHAP:
				eapMethod = WifiEnterpriseConfig.Eap.PEAP;
				phase2 = WifiEnterpriseConfig.Phase2.MSCHAP;
				break;
			case WPA_AUTH_EAP_PEAPv0_GTC:
				eapMethod = WifiEnterpriseConfig.Eap.PEAP;
				phase2 = WifiEnterpriseConfig.Phase2.GTC;
				break;
			case WPA_AUTH_EAP_PEAPv0:
				eapMethod = WifiEnterpriseConfig.Eap.PEAP;
				phase2 = WifiEnterpriseConfig.Phase2.NONE;
				break;
			case WPA_AUTH_EAP_SIM:
				eapMethod = WifiEnterpriseConfig.Eap.SIM;
				phase2 = WifiEnterpriseConfig.Phase2.NONE;
				break;
			case WPA_AUTH_EAP_AKA:
				eapMethod = WifiEnterpriseConfig.Eap.AKA;
				phase2 = WifiEnterpriseConfig.Phase2.NONE;
				break;
			// The default case logs and then falls through to share the WPA_AUTH_DONT_CONNECT
			// return. That case itself returns null without logging.
			default:
				ENT_LOG.e("Can't create EAP config for WeFiWpaAuthType: ", authType);
			case WPA_AUTH_DONT_CONNECT:
				return null;
		}
		if (realmInfo == null) {
			ENT_LOG.e("No realm info, id: ", opn.getRealmId());
			return null;
		}

		// Identity is the realm user name and the anonymous identity is empty.
		return createEapConfig(eapMethod, phase2, realmInfo.getUserName(), "");
	}

	/**
	 * Stores only the integer method fields. The private key and client certificate are set empty
	 * and the CA certificate null.
	 */
	private EapConfig createEapConfig(int eapMethod, int phase2, String identity, String anonymousIdentity) {
		EapConfig eapConfig = new EapConfig();
		eapConfig.setIntEapMethod(eapMethod);
		eapConfig.setIntPhase2(phase2);
		eapConfig.setIdentity(identity);
		eapConfig.setAnonymousIdentity(anonymousIdentity);
		eapConfig.setPrivateKey("");
		eapConfig.setClientCertificate("");
		eapConfig.setCaCert(null);
		return eapConfig;
	}

	

}
