/*
 * Pairs the kind of a picker decision with the access point it concerns.
 */
package com.bratenor.core;

import com.bratenor.core.type.TConnPickerItemType;
import com.bratenor.types.core.AccessPointItf;

/**
 * One decision of the connection picker; the access point is set for ITT_NORMAL_AP.
 */
public interface ConnPickerItemItf
{
	TConnPickerItemType GetType();

	AccessPointItf GetAccessPoint();
}
