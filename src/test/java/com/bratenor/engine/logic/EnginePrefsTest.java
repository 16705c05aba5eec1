/*
 * Checks that EnginePrefs values live in shared storage. What the singleton writes, a new instance
 * on the same context reads. What that instance writes, the singleton sees once loadPrefs runs
 * again.
 */
package com.bratenor.engine.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnginePrefsTest
{
	@Test
	public void whatOneInstanceWritesAnotherReads()
	{
		Context ctx = RuntimeEnvironment.getApplication();
		EnginePrefs engine = EnginePrefs.getInstance();
		engine.loadPrefs(ctx);
		engine.setLastTag("office");
		// Setting the same tag twice counts it twice, so the other instance reads 2.
		engine.setLastTag("office");
		engine.setWfUxtEnabledLocally(true);

		EnginePrefs other = new EnginePrefs(ctx);
		assertEquals("office", other.getLastTag());
		assertEquals(2, other.getLastTagTimes());
		other.setConnectionManager(false);
		other.setWfBehaviorEnabledLocally(0);

		// Reloading picks up the other instance's writes, while the Uxt flag set earlier stays
		// true.
		engine.loadPrefs(ctx);
		assertFalse(engine.getConnectionManager());
		assertFalse(engine.getWfBehaviorEnabledLocally());
		assertEquals(true, engine.getWfUxtEnabledLocally());
	}
}
