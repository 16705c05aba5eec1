/*
 * Sets and builds EAP settings through reflection on a public EnterpriseField class nested in
 * WifiConfiguration, for platforms that expose enterprise parameters that way. eapConfigForOPN
 * turns an OPN's WPA auth type into string method and phase-2 names and attaches the realm user
 * name; createEapConfig prefixes phase 2 with "auth=". configEapParams resets the key-management,
 * cipher and protocol bit sets. It then finds EnterpriseField's setValue and the WifiConfiguration
 * fields named after each parameter, and writes each value through them. isSameEapConfig does not
 * compare anything.
 */
package com.bratenor.engine.wifi;

import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;
import android.util.Log;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.os.factories.WiFiEapConfigHandlerItf;
import com.bratenor.sdk.common.WeFiAPInfo.EapConfig;
import com.bratenor.sdk.common.WeFiOpnInfo;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiWpaAuthType;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WiFiEapConfigHandlerOldApi implements WiFiEapConfigHandlerItf {

	// Strings used when checking for EAP params
	private static final String INT_ENTERPRISEFIELD_NAME = "android.net.wifi.WifiConfiguration$EnterpriseField";
	/**
	 * Names that must exactly equal public WifiConfiguration field names. Each matching field
	 * holds an EnterpriseField object whose setValue receives the string.
	 */
	private static final String INT_ANONYMOUS_IDENTITY = "anonymous_identity";
	private static final String INT_IDENTITY = "identity";
	private static final String INT_PASSWORD = "password";
	private static final String INT_EAP = "eap";
	private static final String INT_PHASE2 = "phase2";
	private static final String INT_PRIVATE_KEY = "private_key";

	private final static LoggerWrapper ENT_LOG = LoggerWrapper
			.getLogger(LogSection.WPA2_ENTERPRISE);


	/**
	 * Configure EAP authentication parameters for wifi connection prior to OS connection attempt 
	 */
	@Override
	public void configEapParams(WifiConfiguration wifiConfig, EapConfig eapConfig, String password) {
		ENT_LOG.d("WiFiEapConfigHandlerOldApi: Start configEapParams: wifiConfig=", wifiConfig, ", eapConfig=", eapConfig, ", password=", "***");
		if (eapConfig == null) {
			throw new IllegalArgumentException("There is no EAP config data for this spot");
		}
		String eapMethod;
		String phase2;
		String privateKey;
		String identity;
		String anonymousIdentity;
		// A handle stays null when no public field of that name exists, and its value is then
		// skipped with only a debug log.
		Field wcefAnonymousId = null, wcefEap = null, wcefIdentity = null, wcefPassword = null, wcefPhase2 = null, wcefPrivateKey = null;
		Method wcefSetValue = null;
		Class enterpriseClass = null;
		boolean noEnterpriseFieldType = false;
		int wcefCount = 1;
		try {
			eapMethod = eapConfig.getEapMethod();
			phase2 = eapConfig.getPhase2();
			privateKey = eapConfig.getPrivateKey();
			identity = eapConfig.getIdentity();
			anonymousIdentity = eapConfig.getAnonymousIdentity();

			// Begin configuration with WPA_EAP protocol
			wifiConfig.allowedKeyManagement.clear();
			// These bit-set writes run before any reflection, so they stay applied even when the
			// reflective part finds nothing or throws.
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
			wifiConfig.allowedGroupCiphers.clear();
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			wifiConfig.allowedPairwiseCiphers.clear();
			wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			wifiConfig.allowedProtocols.clear();
			wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

			// using the Java Reflection find out if Enterprise Field is there
			Class[] list = WifiConfiguration.class.getClasses();
			// getClasses returns only public member classes, and the binary name uses '$'. So
			// enterpriseClass is set only when a public nested EnterpriseField exists.
			for (int idx = 0; idx < list.length; idx++) {
				Class nextClass = list[idx];
				if (nextClass.getName().equals(INT_ENTERPRISEFIELD_NAME)) {
					enterpriseClass = nextClass;
					break;
				}
			}
			// Without that class, setValue stays null and the method ends with the error log
			// below, writing no EAP value.
			if (enterpriseClass == null){ // no wcefSetValue.invoke(...) available
				noEnterpriseFieldType = true;
			}

			// Find access-methods for WifiConfiguration
			Field[] fields = WifiConfiguration.class.getFields();
			// getFields includes inherited public fields. Names are compared exactly, one handle
			// per constant.
			for (Field wcefField : fields) {
				ENT_LOG.d("wcefField No ", wcefCount++, " --> ", wcefField, (wcefField != null ? ", fieldName=" + wcefField.getName() : ""));
				if (wcefField.getName().equals(INT_ANONYMOUS_IDENTITY)) {
					wcefAnonymousId = wcefField;
				}
				else if (wcefField.getName().equals(INT_EAP)) {
					wcefEap = wcefField;
				}
				else if (wcefField.getName().equals(INT_IDENTITY)) {
					wcefIdentity = wcefField;
				}
				else if (wcefField.getName().equals(INT_PASSWORD)) {
					wcefPassword = wcefField;
				}
				else if (wcefField.getName().equals(INT_PHASE2)) {
					wcefPhase2 = wcefField;
				}
				else if (wcefField.getName().equals(INT_PRIVATE_KEY)) {
					wcefPrivateKey = wcefField;
				}
			}
			if (LoggerWrapper.getMinLogLevel() <= Log.DEBUG) {
				ENT_LOG.d("Parameters values:");
				ENT_LOG.d("    wcefAnonymousId ==> ", wcefAnonymousId);
				ENT_LOG.d("    wcefEap         ==> ", wcefEap);
				ENT_LOG.d("    wcefIdentity    ==> ", wcefIdentity);
				ENT_LOG.d("    wcefPassword    ==> ", wcefPassword);
				ENT_LOG.d("    wcefPhase2      ==> ", wcefPhase2);
				ENT_LOG.d("    wcefPrivateKey  ==> ", wcefPrivateKey);
			}
			if (noEnterpriseFieldType) {
				wcefSetValue = null;
			}
			else {
				// If several public methods are named setValue, the last one in the returned array
				// wins, and getMethods gives no ordering guarantee.
				Method[] wcefMethods = enterpriseClass.getMethods();
				for (Method wcefMethod : wcefMethods) {
					if (wcefMethod.getName().trim().equals("setValue")) {
						wcefSetValue = wcefMethod;
					}
				}
			}
			// Each parameter is written independently in the order EAP, phase 2, anonymous
			// identity, private key, identity, password. A missing field only logs, and the rest
			// still run.
			if (wcefSetValue != null) {
				// field.get(wifiConfig) returns this config's EnterpriseField object and setValue
				// stores the string on it. An exception from get or invoke jumps to the catch, so
				// the parameters after it stay unwritten.
				if ((noEnterpriseFieldType) || (wcefEap == null)) {
					ENT_LOG.d("wcefSetValue.invoke: wcefEap=", wcefEap, ", eapMethod=", eapMethod, ", noEnterpriseFieldType=", noEnterpriseFieldType);
				}
				else {
					// wcefEap.value = eapMethod
					wcefSetValue.invoke(wcefEap.get(wifiConfig), eapMethod);
				}
				if ((noEnterpriseFieldType) || (wcefPhase2 == null)) {
					ENT_LOG.d("wcefSetValue.invoke: wcefPhase2=", wcefPhase2, ", phase2=", phase2, ", noEnterpriseFieldType=", noEnterpriseFieldType);
				}
				else {
					// wcefPhase2.value = phase2
					wcefSetValue.invoke(wcefPhase2.get(wifiConfig), phase2);
				}
				if ((noEnterpriseFieldType) || ( wcefAnonymousId == null)) {
					ENT_LOG.d("wcefSetValue.invoke: wcefAnonymousId=", wcefAnonymousId, ", anonymousIdentity=", anonymousIdentity, ", noEnterpriseFieldType=", noEnterpriseFieldType);
				}
				else {
					// wcefAnonymousId.value = anonymousIdentity
					wcefSetValue.invoke(wcefAnonymousId.get(wifiConfig), anonymousIdentity);
				}
				if ((noEnterpriseFieldType) || ( wcefPrivateKey == null)) {
					ENT_LOG.d("wcefSetValue.invoke: wcefPrivateKey=", wcefPrivateKey, ", privateKey=", privateKey, ", noEnterpriseFieldType=", noEnterpriseFieldType);
				}
				else {
					// wcefPrivateKey.value = privateKey
					wcefSetValue.invoke(wcefPrivateKey.get(wifiConfig), privateKey);
				}
				if ((noEnterpriseFieldType) || ( wcefIdentity == null)) {
					ENT_LOG.d("wcefSetValue.invoke: wcefIdentity=", wcefIdentity, ", identity=", identity, ", noEnterpriseFieldType=", noEnterpriseFieldType);
				}
				else {
					// wcefIdentity.value = identity
					wcefSetValue.invoke(wcefIdentity.get(wifiConfig), identity);
				}
				// The password comes from the argument, not from eapConfig, and is masked in the
				// log.
				if ((noEnterpriseFieldType) || ( wcefPassword == null)) {
					ENT_LOG.d("wcefSetValue.invoke: wcefPassword=", wcefPassword, ", password=", "***", ", noEnterpriseFieldType=", noEnterpriseFieldType);
				}
				else {
					// wcefPassword.value = password
					wcefSetValue.invoke(wcefPassword.get(wifiConfig), password);
				}
			}
			else {
				ENT_LOG.e("<configEapParams> SetValue not found, noEnterpriseFieldType=", noEnterpriseFieldType);
			}
		} // try ...
		catch (Throwable t) {
			// The report masks the password and names setValue only when it was found. The method
			// then returns normally.
			ErrorReportsMngr.errorReport(t, "noEnterpriseFieldType=", noEnterpriseFieldType,
					", wcefSetValue=", ((wcefSetValue != null) ? wcefSetValue.getName() : wcefSetValue),
					", wifiConfig=", wifiConfig,
					", password=", "***"); 
			return;
		}
	}


	/**
	 * Creates the EAP config matching the OPN's WPA authentication type and realm user name
	 */
	@Override
	public EapConfig eapConfigForOPN(WeFiOpnInfo opn, WeFiOpnRealmInfo realmInfo) {
		// Returns null for a null opn, for WPA_AUTH_DONT_CONNECT, for any unlisted type, or when
		// realmInfo is null, with the auth type checked first. A null auth type throws
		// NullPointerException from the switch.
		String eapMethod;
		String phase2;

		if (opn == null) {
			ENT_LOG.e("Can't create EAP config (null WeFiOpnInfo)");
			return null;
		}
		WeFiWpaAuthType authType = opn.getWpaAuthType();

		// WPA_AUTH_EAP_TTLS_MSCHAPv2, for example, gives method "TTLS" and phase2 "MSCHAPV2",
		// stored later as "auth=MSCHAPV2".
		switch(authType)
		{
			case WPA_AUTH_EAP_TTLS:
				eapMethod = "TTLS";
				phase2 = "NONE";
				break;
			case WPA_AUTH_EAP_TTLS_PAP:
				eapMethod = "TTLS";
				phase2 ="PAP";
				break;
			case WPA_AUTH_EAP_TTLS_MSCHAP:
				eapMethod = "TTLS";
				phase2 = "MSCHAP";
				break;
			case WPA_AUTH_EAP_TTLS_MSCHAPv2:
				eapMethod = "TTLS";
				phase2 = "MSCHAPV2";
				break;
			case WPA_AUTH_EAP_TTLS_GTC:
				eapMethod = "TTLS";
				phase2 = "GTC";
				break;
			case WPA_AUTH_PEAPv0_EAP_MSCHAPv2:
				eapMethod = "PEAP";
				phase2 = "MSCHAPV2";
				break;
			case WPA_AUTH_EAP_PEAPv0_PAP:
				eapMethod = "PEAP";
				phase2 = "PAP";
				break;
			case WPA_AUTH_EAP_PEAPv0_MSCHAP:
				eapMethod= "PEAP";
				phase2 = "MSCHAP";
				break;
			case WPA_AUTH_EAP_PEAPv0_GTC:
				eapMethod = "PEAP";
				phase2 = "GTC";
				break;
			case WPA_AUTH_EAP_PEAPv0:
				eapMethod = "PEAP";
				phase2 = "NONE";
				break;
			// SIM and AKA leave phase2 null, so createEapConfig sets no phase 2 at all, while the
			// NONE cases still store "auth=NONE".
			case WPA_AUTH_EAP_SIM:
				eapMethod = "SIM";
				phase2 = null;
				break;
			case WPA_AUTH_EAP_AKA:
				eapMethod = "AKA";
				phase2 = null;
				break;
			// Logs and then falls through to the shared return null.
			default:
				ENT_LOG.e("Can't create EAP config for WeFiWpaAuthType: ", authType);
			case WPA_AUTH_DONT_CONNECT:
				return null;
		}
		if (realmInfo == null) {
			ENT_LOG.e("No realm info, id: ", opn.getRealmId());
			return null;
		}

		return createEapConfig(eapMethod, phase2, realmInfo.getUserName(), "");
	}

	/**
	 * Writes phase 2 only when it is non-empty, prefixed with "auth=". The private key and client
	 * certificate are set empty and the CA certificate null.
	 */
	private static EapConfig createEapConfig(String eapMethod, String phase2, String identity, String anonymousIdentity) {
		EapConfig eapConfig = new EapConfig();
		eapConfig.setEapMethod(eapMethod);
		if (!TextUtils.isEmpty(phase2)) {
			eapConfig.setPhase2("auth=" + phase2);
		}
		eapConfig.setIdentity(identity);
		eapConfig.setAnonymousIdentity(anonymousIdentity);
		eapConfig.setPrivateKey("");
		eapConfig.setClientCertificate("");
		eapConfig.setCaCert(null);
		return eapConfig;
	}

	/**
	 * Always reports the config as unchanged
	 */
	@Override
	public boolean isSameEapConfig(WifiConfiguration wifiConfig,
			EapConfig eapConfig) {
		// Neither argument is read, so null inputs also give true.
		return true;
	}
}
