/*
 * Checks the cell, telephony and connectivity wrappers from OsObjects.factory() against
 * Robolectric's TelephonyManager, SubscriptionManager and ConnectivityManager shadows. The first
 * test covers operator data, network type, and SIM, phone and data states mapped to WeFi enums,
 * along with roaming classification and dual-SIM details that depend on READ_PHONE_STATE. The
 * second test covers the active connection type, which follows the active link's interface name.
 * Each test sets the shadow state, then initialises SingleWeFiApp with an anonymous instance whose
 * cmds returns null, then takes the wrappers.
 */
package com.bratenor.infra.os.factories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiCellPhoneType;
import com.bratenor.sdk.common.WeFiCellRoamingType;
import com.bratenor.sdk.common.WeFiCellSimState;
import com.bratenor.types.hes.TConnType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CellFactsTest
{
	@Test
	public void operatorNetworkRoamingSimAndDualSim()
	{
		Application app = RuntimeEnvironment.getApplication();
		// Granted here so the subscription list is readable; denying it later shows what the
		// getters return without it.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowTelephonyManager tel = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		tel.setNetworkOperatorName("Orange");
		tel.setNetworkOperator("20801");
		tel.setSimOperator("20810");
		tel.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		tel.setSimState(TelephonyManager.SIM_STATE_READY);
		tel.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		tel.setDataState(TelephonyManager.DATA_CONNECTED);
		// With roaming reported, the operator code passed to getRoamingState decides the class:
		// the device's own network code gives DOMESTIC, a different code gives INTERNATIONAL.
		tel.setIsNetworkRoaming(true);
		// Two active subscriptions in slots 0 and 1; the SIM1 getters return the first entry's
		// names and the SIM2 getters the second's.
		shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfoList(Arrays.asList(
				SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setCarrierName("Orange").setDisplayName("Work").buildSubscriptionInfo(),
				SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setCarrierName("Free").setDisplayName("Home").buildSubscriptionInfo()));
		SingleWeFiApp.init(app, new SingleWeFiApp() { protected void onInit() {} public com.bratenor.infra.WeFiCmds cmds() { return null; } });
		CellCommands cell = OsObjects.factory().cellCmds();
		TelephonyMngrItf telephony = OsObjects.factory().telephonyMgr();

		assertEquals("Orange", cell.getNetworkOperatorName());
		assertEquals(TelephonyManager.NETWORK_TYPE_LTE, telephony.getNetworkType());
		// The argument is not what comes back here, since each shadow state maps to its own enum
		// value.
		assertEquals(WeFiCellSimState.READY, cell.getSimState(WeFiCellSimState.UNKNOWN));
		assertEquals(WeFiCellPhoneType.GSM, cell.getPhoneType(WeFiCellPhoneType.NONE));
		assertEquals(WeFiCellDataState.CONNECTED, cell.getCellDataState(WeFiCellDataState.DISCONNECTED));
		assertTrue(cell.isDataAvailable());
		assertEquals(WeFiCellRoamingType.DOMESTIC, cell.getRoamingState(cell.getNetworkOperator()));
		assertEquals(WeFiCellRoamingType.INTERNATIONAL, cell.getRoamingState("31026"));
		tel.setIsNetworkRoaming(false);
		// Once roaming is cleared, the same foreign code gives NOT_ROAMING.
		assertEquals(WeFiCellRoamingType.NOT_ROAMING, cell.getRoamingState("31026"));

		assertTrue(cell.isMultiSim());
		assertEquals("Orange", cell.getCarrierNameSim1());
		assertEquals("Free", cell.getCarrierNameSim2());
		assertEquals("Home", cell.getDisplayNameSim2());
		// The subscription ids come back as a list rendered to a string.
		assertEquals("[1, 2]", telephony.getSubscriberIds());

		shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		// Without the permission the SIM list is not read, so there is no multi-SIM and the id
		// list is empty.
		assertFalse("SIM list needs READ_PHONE_STATE", cell.isMultiSim());
		assertEquals("[]", telephony.getSubscriberIds());
	}

	@Test
	public void activeConnectionTypeFollowsTheInterface()
	{
		Application app = RuntimeEnvironment.getApplication();
		SingleWeFiApp.init(app, new SingleWeFiApp() { protected void onInit() {} public com.bratenor.infra.WeFiCmds cmds() { return null; } });
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		LinkProperties lp = new LinkProperties();
		lp.setInterfaceName("wlan0");
		// The connection type is taken from the interface name in the active network's link
		// properties: wlan0 maps to WIFI.
		shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), lp);
		ConnectivityMngrItf conn = OsObjects.factory().connectivityMgr();
		assertEquals(TConnType.CNT_WIFI, conn.getActiveConnectionType());
		// The same LinkProperties object is set again after renaming, and rmnet_data0 maps to
		// CELL.
		lp.setInterfaceName("rmnet_data0");
		shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), lp);
		assertEquals(TConnType.CNT_CELL, conn.getActiveConnectionType());
		// With no active network info the result is NONE, even though link properties are still
		// set.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(TConnType.CNT_NONE, conn.getActiveConnectionType());
	}
}
