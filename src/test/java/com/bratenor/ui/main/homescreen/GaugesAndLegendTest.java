/*
 * Draws the multi-value gauge, the meter and the map legend in a plain activity and checks what
 * they show. Each view is built from an attribute set and passed to show, which attaches it, lays
 * it out and draws it into a bitmap. The meter tests use drawn, which swaps in a recording canvas
 * to read the text and bar width the meter paints. Native graphics mode makes bitmaps and canvases
 * really draw.
 */
package com.bratenor.ui.main.homescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratenor.custom.ui.MultipleValueGaugeWidget;
import com.bratenor.ui.main.view.MeterView;
import com.bratenor.ui.maplegend.view.MapLegendView;
import com.wefiuilibs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The gauges and the map legend: built from their attributes and layouts, they show their values. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GaugesAndLegendTest
{
	/**
	 * One activity, created, started and resumed, hosts every view; each call to show replaces its
	 * content view.
	 */
	private final Activity m_activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Attaches the view 400 px wide with wrapping height and runs the main looper so layout and
	 * posted work finish. It then draws into a 400 by 400 bitmap so the drawing code runs. Call it
	 * again after a change to redraw.
	 */
	private void show(View view)
	{
		m_activity.setContentView(view, new ViewGroup.LayoutParams(400, ViewGroup.LayoutParams.WRAP_CONTENT));
		ShadowLooper.idleMainLooper();
		view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void gaugesShowTheirValuesAndTexts()
	{
		// Gauge values go into the attribute set as strings. Only the first and fourth texts are
		// set, so only those labels are checked.
		MultipleValueGaugeWidget gauge = new MultipleValueGaugeWidget(m_activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.firstValue, "2").addAttribute(R.attr.secondValue, "4").addAttribute(R.attr.thirdValue, "6")
				.addAttribute(R.attr.fourthValue, "8").addAttribute(R.attr.firstText, "Poor").addAttribute(R.attr.fourthText, "Great").build());
		show(gauge);
		assertEquals("Poor", ((TextView) gauge.findViewById(R.id.firstText)).getText().toString());
		assertEquals("Great", ((TextView) gauge.findViewById(R.id.fourthText)).getText().toString());
		// setValues replaces all four values, and the labels show them as floats: 3 reads 3.0 and
		// 10 reads 10.0.
		gauge.setValues(1, 3, 5, 10);
		assertEquals("3.0", ((TextView) gauge.findViewById(R.id.secondValue)).getText().toString());
		assertEquals("10.0", ((TextView) gauge.findViewById(R.id.fourthValue)).getText().toString());
		gauge.noMeasurements(true);
		assertEquals(View.VISIBLE, gauge.findViewById(R.id.noData).getVisibility());

		// The meter is shown, changed, then shown again so it lays out and draws with the new
		// value; only a positive measured width is checked.
		MeterView meter = new MeterView(m_activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.value, "30").addAttribute(R.attr.maxValue, "60").build());
		show(meter);
		meter.setValue(45);
		show(meter);
		assertTrue(meter.getMeasuredWidth() > 0);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void gaugeTextsTakeTheirLayoutSizeAndComeBackAfterNoData()
	{
		// Under the xhdpi qualifier the density is 2, so at the default font scale 12sp becomes 24
		// px and 14sp becomes 28 px; the 0.5 tolerance absorbs rounding.
		MultipleValueGaugeWidget gauge = new MultipleValueGaugeWidget(m_activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.valuesTextSize, "12sp").addAttribute(R.attr.textsSize, "14sp").build());
		float density = m_activity.getResources().getDisplayMetrics().density;
		assertEquals(12 * density, ((TextView) gauge.findViewById(R.id.firstValue)).getTextSize(), 0.5f);
		assertEquals(14 * density, ((TextView) gauge.findViewById(R.id.fourthText)).getTextSize(), 0.5f);
		// Turning no-data on and then off must bring the labels back and hide the no-data view
		// again.
		gauge.noMeasurements(true);
		gauge.noMeasurements(false);
		assertEquals(View.VISIBLE, gauge.findViewById(R.id.firstText).getVisibility());
		assertEquals(View.GONE, gauge.findViewById(R.id.noData).getVisibility());
	}

	/** The meter's text, then its bar's width (negative when drawn backwards). */
	private static String drawn(MeterView meter)
	{
		// Only drawText with a String and drawRoundRect are recorded; every other call draws on
		// the real bitmap canvas. Each text is appended, and each bar adds a space and its width
		// cut to an int, so 25.0 with an 80 px bar gives "25.0 80".
		StringBuilder drawn = new StringBuilder();
		meter.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888))
		{
			@Override
			public void drawText(String text, float x, float y, Paint paint)
			{
				drawn.append(text);
			}

			@Override
			public void drawRoundRect(RectF rect, float rx, float ry, Paint paint)
			{
				drawn.append(' ').append((int) (rect.right - rect.left));
			}
		});
		return drawn.toString();
	}

	@Test
	public void meterShowsItsPercentageAndValue()
	{
		// A percentage of 25 must be drawn as "25.0 " followed by the bar width, which starts at
		// index 5.
		MeterView meter = new MeterView(m_activity, Robolectric.buildAttributeSet().addAttribute(R.attr.percentage, "25").build());
		show(meter);
		String quarter = drawn(meter);
		assertTrue(quarter, quarter.startsWith("25.0 "));
		meter.setPercentage(50);
		String half = drawn(meter);
		assertTrue(half, half.startsWith("50.0 "));
		// Raising the percentage from 25 to 50 must draw a wider bar.
		assertTrue(quarter + " / " + half, Integer.parseInt(half.substring(5)) > Integer.parseInt(quarter.substring(5)));

		// A meter built from a value alone must still draw its value and a bar of positive width
		// after setValue.
		meter = new MeterView(m_activity, Robolectric.buildAttributeSet().addAttribute(R.attr.value, "30").build());
		show(meter);
		meter.setValue(45);
		String value = drawn(meter);
		assertTrue(value, value.startsWith("45.0 ") && Integer.parseInt(value.substring(5)) > 0);
	}

	@Test
	public void legendStartsCollapsedAndItsButtonShowsTheDescriptions()
	{
		// A legend built with no attributes lists five rows, and while collapsed the first row's
		// description is empty.
		MapLegendView legend = new MapLegendView(m_activity);
		show(legend);
		RecyclerView list = legend.findViewById(R.id.listMapLegendRecyclerView);
		assertEquals(5, list.getAdapter().getItemCount());
		TextView first = list.getChildAt(0).findViewById(R.id.descriptionMapLegendTextView);
		assertEquals("", first.getText().toString());

		// After the expand button is clicked, showing the legend again lets the list rebind, so
		// the first row gets its description.
		legend.findViewById(R.id.expandHideMapLegendButton).performClick();
		show(legend);
		first = list.getChildAt(0).findViewById(R.id.descriptionMapLegendTextView);
		assertEquals(m_activity.getString(R.string.map_legend_scan_black_description), first.getText().toString());
	}
}
