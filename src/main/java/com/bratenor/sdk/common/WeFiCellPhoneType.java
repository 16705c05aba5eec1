package com.bratenor.sdk.common;

/**
 * Radio type of the phone (GSM, CDMA, ...).
 */
public enum WeFiCellPhoneType
{
}
