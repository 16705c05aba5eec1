/*
 * Enum of popup events; the two connect-press values differ in whether cellular was connected at
 * that moment.
 */
package com.bratenor.sdk.common;

/**
 * User action on a WeFi notification or popup, reported as a statistics event.
 */
public enum WeFiNotifClickType
{
	NCT_SPOC_POPUP_DISPLAYED, NCT_SPOC_POPUP_CONNECT_PRESSED_WHILE_NOT_CONNECTED, NCT_SPOC_POPUP_CONNECT_PRESSED_WHILE_CELL_CONNECTED
}
