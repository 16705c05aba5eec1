/*
 * Subscribes to network and GPS provider updates on the main looper, but only once fine-location
 * permission is granted. It keeps the newest fix both per instance and in a static field that all
 * instances share. The constructor calls start at once. If permission is missing then, a later
 * call to start or acquireCurrentLocation tries again. Last-known fixes pass through keepNewest,
 * which replaces the stored fix only with a strictly newer one. onLocationChanged always replaces
 * the stored fix and then notifies the listener. stop removes the updates and clears m_started, so
 * start can subscribe again.
 */
package com.bratenor.infra.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.EnumSet;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiLocationProvider;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

/**
 * Follows the device's location through the network and GPS providers (at most every minTime
 * ms or minDistance m) while the location permission is granted, keeps the last one and hands
 * each to the listener as a WeFiLocation.
 */
public class WeFiLocationDetector implements LocationListener
{
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);

	private final LocationDetectedListener m_listener;
	private final long m_minTime;
	private final float m_minDistance;
	private Location m_lastLocation;
	/**
	 * Volatile so getLastLocation can read it without a lock. It is shared by every detector, so
	 * whichever instance wrote last wins.
	 */
	private static volatile WeFiLocation s_lastLocation;
	/**
	 * Guards against registering this listener with the LocationManager twice.
	 */
	private boolean m_started;

	public WeFiLocationDetector(LocationDetectedListener listener, long minTime, float minDistance)
	{
		m_listener = listener;
		m_minTime = minTime;
		m_minDistance = minDistance;
		start();
	}

	/** Starts the updates if not running; false without the permission. */
	public synchronized boolean start()
	{
		// The context is fetched before the started check, so SingleWeFiApp must already be
		// initialised even when start is a no-op.
		Context ctx = SingleWeFiApp.getInstance().App();
		if (m_started)
		{
			return true;
		}
		if (ctx.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			LOG.i("WeFiLocationDetector: no location permission");
			return false;
		}
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		// Registers each provider the device has and seeds from its last-known fix. keepNewest
		// keeps the later of the two: a network fix at time 1000 beats a GPS fix at time 900.
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER })
		{
			if (lm.getAllProviders().contains(provider))
			{
				lm.requestLocationUpdates(provider, m_minTime, m_minDistance, this, Looper.getMainLooper());
				keepNewest(lm.getLastKnownLocation(provider));
			}
		}
		// Set only after registration. A missing permission leaves it false, so the next call
		// retries.
		m_started = true;
		return true;
	}

	/** Starts the updates and takes the newest last known fix of the given providers. */
	public synchronized void acquireCurrentLocation(EnumSet<WeFiLocationProvider> providers)
	{
		// start also returns true when updates already run, so last-known fixes are read either
		// way.
		if (!start())
		{
			return;
		}
		LocationManager lm = (LocationManager) SingleWeFiApp.getInstance().App().getSystemService(Context.LOCATION_SERVICE);
		for (WeFiLocationProvider provider : providers)
		{
			// Any provider value other than GPS or NETWORK maps to the fused provider.
			String name = provider == WeFiLocationProvider.GPS ? LocationManager.GPS_PROVIDER
					: provider == WeFiLocationProvider.NETWORK ? LocationManager.NETWORK_PROVIDER : LocationManager.FUSED_PROVIDER;
			if (lm.getAllProviders().contains(name))
			{
				keepNewest(lm.getLastKnownLocation(name));
			}
		}
	}

	private void keepNewest(Location last)
	{
		// Requires a strictly later time. A fix with the same time as the stored one is ignored,
		// and a null fix is skipped.
		if (last != null && (m_lastLocation == null || last.getTime() > m_lastLocation.getTime()))
		{
			m_lastLocation = last;
			s_lastLocation = toWeFiLocation(last);
		}
	}

	private static WeFiLocation toWeFiLocation(Location location)
	{
		// Only latitude and longitude are carried over; time, accuracy and altitude are dropped.
		WeFiLocation wefiLocation = new WeFiLocation();
		wefiLocation.setLatitude(location.getLatitude());
		wefiLocation.setLongitude(location.getLongitude());
		return wefiLocation;
	}

	/** The latest fix any detector got, null before the first. */
	public static WeFiLocation getLastLocation()
	{
		return s_lastLocation;
	}

	/** True when the device's location setting is off. */
	public static boolean isAllLocationServicesDisabled()
	{
		return !((LocationManager) SingleWeFiApp.getInstance().App().getSystemService(Context.LOCATION_SERVICE)).isLocationEnabled();
	}

	public synchronized void stop()
	{
		if (m_started)
		{
			((LocationManager) SingleWeFiApp.getInstance().App().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
			m_started = false;
		}
	}

	/** The latest location, null before the first. */
	public synchronized Location lastLocation()
	{
		return m_lastLocation;
	}

	@Override
	public void onLocationChanged(Location location)
	{
		// Converted outside the lock, and the listener runs outside it too, so listener code never
		// holds this detector's monitor.
		WeFiLocation wefiLocation = toWeFiLocation(location);
		synchronized (this)
		{
			// Unlike keepNewest, a pushed update replaces the stored fix without comparing times.
			m_lastLocation = location;
			s_lastLocation = wefiLocation;
		}
		if (m_listener != null)
		{
			m_listener.onLocationDetected(wefiLocation);
		}
	}

	/**
	 * Required by LocationListener; provider status and enable/disable events are ignored.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}
}
