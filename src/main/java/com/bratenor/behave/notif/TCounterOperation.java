/*
 * Tells whether an operation raises, lowers or sets the counter.
 */
package com.bratenor.behave.notif;

/**
 * What a custom counter operation does to the counter.
 */
public enum TCounterOperation
{
	CCO_INCREASE, CCO_DECREASE, CCO_SET
}
