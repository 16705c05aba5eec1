package com.bratenor.sdk.common;

/**
 * Why a connect request of an SDK client ended.
 */
public enum WeFiConnectEndReason
{
}
