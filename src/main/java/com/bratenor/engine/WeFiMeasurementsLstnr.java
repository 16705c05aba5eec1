package com.bratenor.engine;

/**
 * Hears the measurements the portable core takes.
 */
public interface WeFiMeasurementsLstnr
{
}
