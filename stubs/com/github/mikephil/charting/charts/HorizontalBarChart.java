// A small replacement for MPAndroidChart, which is not served here; README names it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Draws each entry as a bar from the left, x positions running down the left side (labelled by
 * the x axis), values along the top (left axis) and the bottom (right axis).
 */
public class HorizontalBarChart extends Chart<BarData>
{
	public HorizontalBarChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BarData getBarData()
	{
		return m_data;
	}

	@Override
	protected void drawChart(Canvas canvas, RectF content, float dp)
	{
		float[] range = valueRange();
		float[] xValues = axisValues(m_xAxis, m_data.getXMin(), m_data.getXMax());
		float[] leftValues = axisValues(m_axisLeft, range[0], range[1]);
		float[] rightValues = axisValues(m_axisRight, range[0], range[1]);
		float textRow = m_paint.getTextSize() + 4 * dp;
		content.left += labelWidth(m_xAxis, xValues, dp);
		content.right -= m_paint.measureText(s_valueFormatter.getAxisLabel(range[1], null)) + 4 * dp;
		content.top += showsLabels(m_axisLeft) ? textRow : 0;
		content.bottom -= showsLabels(m_axisRight) ? textRow : 0;
		float[] xScale = {m_data.getXMin() - 0.5f, m_data.getXMax() + 0.5f, content.top, content.bottom};
		float[] yScale = {range[0], range[1], content.left, content.right};
		drawAxis(canvas, m_xAxis, xValues, xScale, true, content, content.left - 4 * dp, Paint.Align.RIGHT);
		drawAxis(canvas, m_axisLeft, leftValues, yScale, false, content, content.top - 4 * dp, Paint.Align.CENTER);
		drawAxis(canvas, m_axisRight, rightValues, yScale, false, content, content.bottom + textRow - 2 * dp, Paint.Align.CENTER);
		float halfBar = m_data.getBarWidth() * (content.bottom - content.top) / (xScale[1] - xScale[0]) / 2;
		m_paint.setTextAlign(Paint.Align.LEFT);
		for (IBarDataSet set : m_data.getDataSets())
		{
			for (BarEntry entry : set.getEntries())
			{
				float y = map(entry.getX(), xScale);
				float end = map(entry.getY(), yScale);
				m_paint.setColor(set.getColor());
				canvas.drawRect(Math.min(content.left, end), y - halfBar, Math.max(content.left, end), y + halfBar, m_paint);
				drawValue(canvas, set, entry.getY(), end + 4 * dp, y + m_paint.getTextSize() / 3);
			}
		}
	}
}
