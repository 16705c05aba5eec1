package com.bratenor.infra.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

/**
 * Follows the device's location through the network and GPS providers (at most every minTime
 * ms or minDistance m) while the location permission is granted, keeps the last one and hands
 * each to the listener.
 */
public class WeFiLocationDetector implements LocationListener
{
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);

	private final LocationDetectedListener m_listener;
	private final long m_minTime;
	private final float m_minDistance;
	private Location m_lastLocation;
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
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER })
		{
			if (lm.getAllProviders().contains(provider))
			{
				lm.requestLocationUpdates(provider, m_minTime, m_minDistance, this, Looper.getMainLooper());
				Location last = lm.getLastKnownLocation(provider);
				if (last != null && (m_lastLocation == null || last.getTime() > m_lastLocation.getTime()))
				{
					m_lastLocation = last;
				}
			}
		}
		m_started = true;
		return true;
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
		synchronized (this)
		{
			m_lastLocation = location;
		}
		if (m_listener != null)
		{
			m_listener.onLocationDetected(location);
		}
	}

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
