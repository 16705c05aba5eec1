/*
 * Registers itself for the default accelerometer between enable and disable calls. On each reading
 * it stores how far the acceleration's magnitude is from standard gravity, which lastMotion
 * returns to any thread.
 */
package com.bratenor.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer (for the UXT motion data) while enabled and keeps how strongly
 * the device moved last, in m/s² beyond gravity.
 */
public class WeFiSensorManager implements SensorEventListener
{
	private final SensorManager m_sensors;
	private boolean m_listening;
	private volatile float m_lastMotion;

	public WeFiSensorManager(Context ctx)
	{
		m_sensors = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
	}

	public synchronized void enableSensorListener()
	{
		Sensor accel = m_sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (!m_listening && accel != null)
		{
			// m_listening takes registerListener's result, so a failed registration leaves it
			// false and the next enable tries again.
			m_listening = m_sensors.registerListener(this, accel, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public synchronized void disableSensorListener()
	{
		if (m_listening)
		{
			m_sensors.unregisterListener(this);
			m_listening = false;
		}
	}

	public synchronized boolean isListening()
	{
		return m_listening;
	}

	public float lastMotion()
	{
		return m_lastMotion;
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// Example: a device at rest reads about (0, 0, 9.81), giving about 0; a reading of (0, 0,
		// 12) gives about 2.19.
		m_lastMotion = Math.abs((float) Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
