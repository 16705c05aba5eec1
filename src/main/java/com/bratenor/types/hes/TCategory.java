/*
 * Four plain constants, from CTG_NONE to CTG_OPERATOR, with no fields.
 */
package com.bratenor.types.hes;

/**
 * The kind of place or service an access point belongs to.
 */
public enum TCategory
{
	CTG_NONE, CTG_PRIVATE, CTG_PUBLIC, CTG_OPERATOR
}
