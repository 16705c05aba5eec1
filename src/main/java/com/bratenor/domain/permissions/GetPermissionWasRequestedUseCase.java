/*
 * Reads a permission's asked-before flag from the prefs file that RequestPermissionUseCase writes,
 * giving false when it was never written.
 */
package com.bratenor.domain.permissions;

import android.content.Context;

/**
 * Tells whether the app has already asked the user for a permission (see RequestPermissionUseCase).
 */
public class GetPermissionWasRequestedUseCase
{
	public boolean invoke(Context ctx, String permission)
	{
		return ctx.getSharedPreferences(RequestPermissionUseCase.PREFS_FILE, Context.MODE_PRIVATE).getBoolean(permission, false);
	}
}
