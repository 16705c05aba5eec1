/*
 * One callback, OnResults, which hands over the finished test's SpeedTestData.
 */
package com.bratenor.ui;

import com.bratenor.sdk.common.SpeedTestData;

/**
 * Receives the speed test's progress and results.
 */
public interface WefiSpeedTest
{
	void OnResults(SpeedTestData speedTestData);
}
