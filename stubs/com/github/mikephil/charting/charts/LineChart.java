// A small replacement for MPAndroidChart, which is not served here; README names it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/** Draws each data set as a line (optionally filled below) through its points, x along the bottom. */
public class LineChart extends Chart<LineData>
{
	public LineChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public LineData getLineData()
	{
		return m_data;
	}

	@Override
	protected void drawChart(Canvas canvas, RectF content, float dp)
	{
		float[] range = valueRange();
		float xMin = m_data.getXMin();
		float xMax = m_data.getXMax() > xMin ? m_data.getXMax() : xMin + 1;
		float[] xValues = axisValues(m_xAxis, xMin, xMax);
		float[] leftValues = axisValues(m_axisLeft, range[0], range[1]);
		float[] rightValues = axisValues(m_axisRight, range[0], range[1]);
		content.left += labelWidth(m_axisLeft, leftValues, dp);
		content.right -= labelWidth(m_axisRight, rightValues, dp);
		if (showsLabels(m_xAxis))
		{
			content.bottom -= m_paint.getTextSize() + 4 * dp;
		}
		float[] xScale = {xMin, xMax, content.left, content.right};
		float[] yScale = {range[0], range[1], content.bottom, content.top};
		drawAxis(canvas, m_xAxis, xValues, xScale, false, content, content.bottom + m_paint.getTextSize() + 2 * dp, Paint.Align.CENTER);
		drawAxis(canvas, m_axisLeft, leftValues, yScale, true, content, content.left - 4 * dp, Paint.Align.RIGHT);
		drawAxis(canvas, m_axisRight, rightValues, yScale, true, content, content.right + 4 * dp, Paint.Align.LEFT);
		m_paint.setTextAlign(Paint.Align.CENTER);
		for (ILineDataSet set : m_data.getDataSets())
		{
			drawSet(canvas, set, xScale, yScale, content, dp);
		}
	}

	private void drawSet(Canvas canvas, ILineDataSet set, float[] xScale, float[] yScale, RectF content, float dp)
	{
		List<Entry> points = new ArrayList<>();
		for (Entry entry : set.getEntries())
		{
			if (Float.isFinite(entry.getY()))
			{
				points.add(entry);
			}
		}
		if (points.isEmpty())
		{
			return;
		}
		Path path = new Path();
		float lastX = 0;
		float lastY = 0;
		for (Entry entry : points)
		{
			float x = map(entry.getX(), xScale);
			float y = map(entry.getY(), yScale);
			if (entry == points.get(0))
			{
				path.moveTo(x, y);
			}
			else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER)
			{
				// Both control points sit half-way across in x, at the two end heights, in place
				// of the library's cubic intensity, which also weighs in the neighbouring points.
				path.cubicTo((lastX + x) / 2, lastY, (lastX + x) / 2, y, x, y);
			}
			else
			{
				path.lineTo(x, y);
			}
			lastX = x;
			lastY = y;
		}
		if (set.isDrawFilledEnabled())
		{
			Path fill = new Path(path);
			fill.lineTo(lastX, content.bottom);
			fill.lineTo(map(points.get(0).getX(), xScale), content.bottom);
			fill.close();
			canvas.save();
			canvas.clipPath(fill);
			Drawable drawable = set.getFillDrawable();
			if (drawable != null)
			{
				drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
				drawable.draw(canvas);
			}
			else
			{
				m_paint.setColor(set.getColor());
				m_paint.setAlpha(85);
				canvas.drawPaint(m_paint);
			}
			canvas.restore();
		}
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeWidth(2 * dp);
		m_paint.setColor(set.getColor());
		canvas.drawPath(path, m_paint);
		m_paint.setStyle(Paint.Style.FILL);
		m_paint.setStrokeWidth(0);
		for (Entry entry : points)
		{
			float x = map(entry.getX(), xScale);
			float y = map(entry.getY(), yScale);
			m_paint.setColor(set.getCircleColor());
			canvas.drawCircle(x, y, 3 * dp, m_paint);
			drawValue(canvas, set, entry.getY(), x, y - 5 * dp);
		}
	}
}
