package com.github.mikephil.charting.charts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.bratenor.dish.R;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The speed-test layout's charts draw their data sets in the sets' colours, and stop once cleared. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartDrawTest
{
	private static boolean drawsColour(View chart, int colour)
	{
		chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, 400, 200);
		Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bitmap));
		int[] pixels = new int[400 * 200];
		bitmap.getPixels(pixels, 0, 400, 0, 0, 400, 200);
		return Arrays.stream(pixels).anyMatch(pixel -> pixel == colour);
	}

	@Test
	public void chartsDrawTheirDataInTheSetsColours()
	{
		View root = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
				R.style.Theme_AppCompat_Light_DarkActionBar)).inflate(R.layout.fw_wifi_speed_test_layout, null);
		LineChart speed = root.findViewById(R.id.chart_speed);
		HorizontalBarChart latency = root.findViewById(R.id.chart_latency);

		LineDataSet upload = new LineDataSet(new ArrayList<>(Arrays.asList(new Entry(0, 1), new Entry(1, 3), new Entry(2, 2))), "");
		upload.setColor(Color.RED);
		upload.setMode(LineDataSet.Mode.CUBIC_BEZIER);
		List<ILineDataSet> lines = new ArrayList<>();
		lines.add(upload);
		speed.setData(new LineData(lines));
		assertTrue(drawsColour(speed, Color.RED));

		upload.clear();
		speed.notifyDataSetChanged();
		assertFalse(drawsColour(speed, Color.RED));

		BarDataSet start = new BarDataSet(new ArrayList<>(Arrays.asList(new BarEntry(1, 40))), "");
		start.setColor(Color.GREEN);
		List<IBarDataSet> bars = new ArrayList<>();
		bars.add(start);
		bars.add(new BarDataSet(new ArrayList<>(Arrays.asList(new BarEntry(2, 90))), ""));
		latency.getAxisLeft().setAxisMinimum(0);
		latency.setData(new BarData(bars));
		assertTrue(drawsColour(latency, Color.GREEN));
	}
}
