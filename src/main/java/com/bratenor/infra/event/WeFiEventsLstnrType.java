package com.bratenor.infra.event;

/**
 * Kind of an engine-events listener (see WeFiEventsLstnr.getType).
 */
public enum WeFiEventsLstnrType
{
}
