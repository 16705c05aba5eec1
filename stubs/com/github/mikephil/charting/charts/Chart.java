// A small replacement for MPAndroidChart, which is not served here; README names it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/**
 * A chart view: holds its data, axes, description and legend and draws them plainly (or the
 * no-data text while it has no entries); the subclass lays out its axes and draws the data.
 */
public abstract class Chart<T extends ChartData<?>> extends View
{
	protected static final ValueFormatter s_valueFormatter = new ValueFormatter();

	protected final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final XAxis m_xAxis = new XAxis();
	protected final AxisBase m_axisLeft = new AxisBase();
	protected final AxisBase m_axisRight = new AxisBase();
	protected T m_data;
	private final Legend m_legend = new Legend();
	private Description m_description = new Description();
	private String m_noDataText = "No chart data";
	private int m_noDataTextColor = Color.GRAY;
	private int m_maxVisibleValueCount = 100;
	private boolean m_scaleEnabled = true;

	public Chart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setData(T data)
	{
		m_data = data;
		notifyDataSetChanged();
		invalidate();
	}

	/** Recomputes the data's bounds after its entries changed. */
	public void notifyDataSetChanged()
	{
		// This also recomputes the data's own bounds through notifyDataChanged. In MPAndroidChart
		// that step is left to the caller, and the chart's notifyDataSetChanged only refreshes the
		// axes and offsets from the data.
		if (m_data != null)
		{
			m_data.notifyDataChanged();
		}
	}

	public void setNoDataText(String text)
	{
		m_noDataText = text;
	}

	public void setNoDataTextColor(int color)
	{
		m_noDataTextColor = color;
	}

	public XAxis getXAxis()
	{
		return m_xAxis;
	}

	public AxisBase getAxisLeft()
	{
		return m_axisLeft;
	}

	public AxisBase getAxisRight()
	{
		return m_axisRight;
	}

	public Description getDescription()
	{
		return m_description;
	}

	public void setDescription(Description description)
	{
		m_description = description;
	}

	public Legend getLegend()
	{
		return m_legend;
	}

	/** Entry values are drawn (on sets that show them) only while the chart has at most this many entries. */
	public void setMaxVisibleValueCount(int count)
	{
		m_maxVisibleValueCount = count;
	}

	/** Pinch zoom is not offered; the choice is kept. */
	public void setScaleEnabled(boolean enabled)
	{
		m_scaleEnabled = enabled;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float dp = getResources().getDisplayMetrics().density;
		m_paint.setTextSize(10 * dp);
		m_paint.setStyle(Paint.Style.FILL);
		m_paint.setStrokeWidth(0);
		if (m_data == null || m_data.getEntryCount() == 0)
		{
			m_paint.setColor(m_noDataTextColor);
			m_paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(m_noDataText, getWidth() / 2f, getHeight() / 2f, m_paint);
			return;
		}
		float left = getPaddingLeft() + 4 * dp;
		float footer = getHeight() - getPaddingBottom() - 4 * dp;
		RectF content = new RectF(left, getPaddingTop() + 4 * dp, getWidth() - getPaddingRight() - 4 * dp, footer);
		if (m_legend.isEnabled() || m_description.isEnabled())
		{
			content.bottom -= 14 * dp;
		}
		float right = content.right;
		drawChart(canvas, content, dp);
		m_paint.setTextAlign(Paint.Align.LEFT);
		for (IDataSet<?> set : m_data.getDataSets())
		{
			if (m_legend.isEnabled() && set.getLabel() != null && !set.getLabel().isEmpty())
			{
				m_paint.setColor(set.getColor());
				canvas.drawRect(left, footer - 8 * dp, left + 8 * dp, footer, m_paint);
				m_paint.setColor(Color.DKGRAY);
				canvas.drawText(set.getLabel(), left + 11 * dp, footer, m_paint);
				left += 19 * dp + m_paint.measureText(set.getLabel());
			}
		}
		if (m_description.isEnabled())
		{
			m_paint.setColor(Color.DKGRAY);
			m_paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(m_description.getText(), right, footer, m_paint);
		}
	}

	/** Lays out the axes inside content (shrinking it for their labels) and draws them and the data. */
	protected abstract void drawChart(Canvas canvas, RectF content, float dp);

	/** The value range: from the left axis minimum when set, else the data's, to the data's top. */
	protected float[] valueRange()
	{
		// Only the left axis minimum is used, and the top is the data maximum itself.
		// MPAndroidChart also applies a set axis maximum and by default leaves extra room above
		// the top.
		float min = Float.isNaN(m_axisLeft.getAxisMinimum()) ? m_data.getYMin() : m_axisLeft.getAxisMinimum();
		float max = m_data.getYMax();
		return new float[] {min, max > min ? max : min + 1};
	}

	/** The values an enabled axis marks: its label count of them, spread evenly over from..to. */
	protected static float[] axisValues(AxisBase axis, float from, float to)
	{
		int count = axis.isEnabled() ? Math.max(1, axis.getLabelCount()) : 0;
		float[] values = new float[count];
		for (int i = 0; i < count; i++)
		{
			// Labels always fall on exactly count evenly spaced values from from to to.
			// MPAndroidChart does this only when the label count is forced; otherwise it picks
			// rounded intervals.
			values[i] = count == 1 ? from : from + i * (to - from) / (count - 1);
		}
		return values;
	}

	protected static boolean showsLabels(AxisBase axis)
	{
		return axis.isEnabled() && axis.isDrawLabelsEnabled();
	}

	/** The room the axis's widest label takes beside the content, with a gap; 0 without labels. */
	protected float labelWidth(AxisBase axis, float[] values, float dp)
	{
		float width = 0;
		for (int i = 0; showsLabels(axis) && i < values.length; i++)
		{
			width = Math.max(width, m_paint.measureText(axis.getValueFormatter().getAxisLabel(values[i], axis)) + 4 * dp);
		}
		return width;
	}

	/** Maps a value from scale[0]..scale[1] onto a pixel from scale[2] to scale[3]. */
	protected static float map(float value, float[] scale)
	{
		return scale[2] + (value - scale[0]) / (scale[1] - scale[0]) * (scale[3] - scale[2]);
	}

	/**
	 * Draws an axis's grid lines across the content and its labels at labelAt, for an axis whose
	 * values run along y (vertical) or along x.
	 */
	protected void drawAxis(Canvas canvas, AxisBase axis, float[] values, float[] scale, boolean vertical,
			RectF content, float labelAt, Paint.Align align)
	{
		m_paint.setTextAlign(align);
		for (float value : values)
		{
			float at = map(value, scale);
			if (axis.isDrawGridLinesEnabled())
			{
				m_paint.setColor(Color.LTGRAY);
				if (vertical)
				{
					canvas.drawLine(content.left, at, content.right, at, m_paint);
				}
				else
				{
					canvas.drawLine(at, content.top, at, content.bottom, m_paint);
				}
			}
			if (axis.isDrawLabelsEnabled())
			{
				m_paint.setColor(Color.DKGRAY);
				String label = axis.getValueFormatter().getAxisLabel(value, axis);
				canvas.drawText(label, vertical ? labelAt : at, vertical ? at + m_paint.getTextSize() / 3 : labelAt, m_paint);
			}
		}
	}

	/** Draws an entry's value at x, y when its set shows values and the chart has few enough entries. */
	protected void drawValue(Canvas canvas, IDataSet<?> set, float value, float x, float y)
	{
		if (set.isDrawValuesEnabled() && m_data.getEntryCount() <= m_maxVisibleValueCount)
		{
			m_paint.setColor(Color.DKGRAY);
			// Every value goes through the one shared ValueFormatter, whereas MPAndroidChart
			// formats each value with its data set's own value formatter.
			canvas.drawText(s_valueFormatter.getAxisLabel(value, null), x, y, m_paint);
		}
	}
}
