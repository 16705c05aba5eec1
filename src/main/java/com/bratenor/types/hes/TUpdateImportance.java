/*
 * Four plain levels, declared from UIM_NONE up to UIM_MANDATORY.
 */
package com.bratenor.types.hes;

/**
 * How strongly the server asks for a new version to be installed.
 */
public enum TUpdateImportance
{
	UIM_NONE, UIM_OPTIONAL, UIM_RECOMMENDED, UIM_MANDATORY
}
