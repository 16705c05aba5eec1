// A small replacement for MPAndroidChart, which is not served here; README names it.
package com.github.mikephil.charting.components;

/** A chart's description text, drawn at its bottom right. */
public class Description extends ComponentBase
{
	private String m_text = "";

	public void setText(String text)
	{
		m_text = text;
	}

	public String getText()
	{
		return m_text;
	}
}
