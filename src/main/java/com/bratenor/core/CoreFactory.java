/*
 * Static holders shared across the core. The AP manager sits behind a class lock, the registration
 * flag is volatile, and the version string is fixed.
 */
package com.bratenor.core;

/**
 * Where the parts of the portable core meet: the running AP manager, the server registration
 * state and the core's version. The core's start sets the AP manager; the server talker sets the
 * registration.
 */
public class CoreFactory
{
	/** The portable core's version: major.minor.build. */
	private static final String VERSION = "1.0.0";
	private static ApMgrItf s_apMgr;
	/**
	 * Volatile, so a value set on one thread is seen by readers on other threads without locking.
	 */
	private static volatile boolean s_registered;

	/** The running AP manager, null until the core has started or after it stopped. */
	public static synchronized ApMgrItf GetApMgr()
	{
		return s_apMgr;
	}

	public static synchronized void SetApMgr(ApMgrItf apMgr)
	{
		s_apMgr = apMgr;
	}

	/** True once the server has registered this device. */
	public static boolean IsRegistered()
	{
		return s_registered;
	}

	public static void SetRegistered(boolean registered)
	{
		s_registered = registered;
	}

	public static String GetVersionObject()
	{
		return VERSION;
	}
}
