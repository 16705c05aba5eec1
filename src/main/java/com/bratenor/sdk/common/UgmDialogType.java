/*
 * getValue is the ordinal, so reordering the constants changes the numbers sent in the extra.
 */
package com.bratenor.sdk.common;

/**
 * Why the UGM (tag this network) dialog opens: a first tag, a retag, or the automatic popup.
 * getValue() is what travels in the "ugmtype" intent extra.
 */
public enum UgmDialogType
{
	UGM_DIALOG_TAG, UGM_DIALOG_RETAG, UGM_DIALOG_TAG_POPUP;

	public int getValue() { return ordinal(); }
}
