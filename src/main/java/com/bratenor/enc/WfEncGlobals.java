/*
 * Process-wide slot for the encryption factory: SetFactory installs or replaces it (null clears
 * it), and GetFactory, locked on the class, throws until one is set.
 */
package com.bratenor.enc;

/**
 * Holds the encryption factory the platform installs.
 */
public class WfEncGlobals
{
	private static WfEncFactoryItf s_factory;

	/** Throws NullPointerException while no factory is set. */
	public static synchronized WfEncFactoryItf GetFactory()
	{
		if (s_factory == null)
		{
			throw new NullPointerException("No encryption factory set");
		}
		return s_factory;
	}

	/**
	 * Synchronized like GetFactory, so a reader on another thread sees the factory set here.
	 */
	public static synchronized void SetFactory(WfEncFactoryItf factory)
	{
		s_factory = factory;
	}
}
