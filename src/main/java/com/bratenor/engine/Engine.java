package com.bratenor.engine;

/**
 * TEMP (owner: e7): the engine's accessor and stop, for the SDK service to compile.
 */
public class Engine
{
	public static class EngineContext
	{
		public static EngineContext getEngineContext()
		{
			return null;
		}

		public void readInterfaceTrafficInfo()
		{
		}
	}

	public static void stop()
	{
	}
}
