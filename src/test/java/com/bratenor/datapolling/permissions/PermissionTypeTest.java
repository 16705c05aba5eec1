/*
 * Checks that PermissionType follows the permissions Robolectric grants. With fine location and
 * phone state denied, the fine-location check, the scan check and WeFiPermissionMgr's location
 * check all report false; once both are granted, all report true. The combined flag is recorded
 * before the grant, and the grant must add exactly the two permissions' bits, each one being 1
 * shifted left by the constant's ordinal.
 */
package com.bratenor.datapolling.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.bratenor.infra.permissions.WeFiPermissionMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionTypeTest
{
	@Test
	public void enabledFollowsTheGrantedPermissions()
	{
		Application app = RuntimeEnvironment.getApplication();
		// The context is set before any query, so the checks below read this application's
		// permissions.
		PermissionType.setContext(app);
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		assertFalse(PermissionType.ACCESS_FINE_LOCATION.enabled());
		assertFalse(PermissionType.canReceiveScan());
		assertFalse(WeFiPermissionMgr.isLocationPermitted());
		// This is taken while both are denied, so OR-ing both bits into it isolates what the grant
		// adds; other permissions' bits must stay as they were.
		long before = PermissionType.ALL_BIT_FLAG.GetPermsBitFlag();

		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		assertTrue(PermissionType.ACCESS_FINE_LOCATION.enabled());
		assertTrue(PermissionType.canReceiveScan());
		assertTrue(WeFiPermissionMgr.isLocationPermitted());
		assertEquals(1L << PermissionType.READ_PHONE_STATE.ordinal(), PermissionType.READ_PHONE_STATE.GetPermsBitFlag());
		long bits = (1L << PermissionType.READ_PHONE_STATE.ordinal()) | (1L << PermissionType.ACCESS_FINE_LOCATION.ordinal());
		assertEquals(before | bits, PermissionType.ALL_BIT_FLAG.GetPermsBitFlag());
	}
}
