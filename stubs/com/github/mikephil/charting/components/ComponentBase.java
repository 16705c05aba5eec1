// A small replacement for MPAndroidChart, which is not served here; README names it.
package com.github.mikephil.charting.components;

/** A part of a chart that can be switched off. */
public class ComponentBase
{
	private boolean m_enabled = true;

	public void setEnabled(boolean enabled)
	{
		m_enabled = enabled;
	}

	public boolean isEnabled()
	{
		return m_enabled;
	}
}
