/*
 * Runs a network speed test screen: the start button clears the screen and asks the app singleton
 * for a test, and results come back through OnResults as SpeedTestData snapshots that are partial,
 * finished or canceled. Each snapshot redraws four charts in updateChart: upload and download
 * throughput, signal quality per direction, and a four-bar latency chart. A finished snapshot also
 * fills the speed, score and ping text and moves a disabled seek bar whose floating label follows
 * the thumb. The flag isTestInProgress is shared by every handler and decides the progress bar,
 * the start button, scrolling and whether the collapsible sections react to taps.
 */
package com.bratenor.ui.findwifi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.ui.WefiSpeedTest;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.common.WeFiFindWifiResFactory;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.wefiuilibs.R;

import java.util.ArrayList;
import java.util.List;

public class WeFiSpeedTestFragment extends Fragment implements WefiSpeedTest {
    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);
    private TextView download;
    private TextView upload;
    private TextView video_score;
    private TextView voip_score;
    private TextView gaming_score;
    private TextView ping;
    private FloatingActionButton startFab;
    private ProgressBar progress_bar;
    private LineChart chartSpeed;
    private LineChart chartQualityRx;
    private LineChart chartQualityTx;
    private HorizontalBarChart latencyChart;
    /**
     * True from a start request until a canceled or finished result; partial results also set it,
     * so a test this screen did not start still shows as running.
     */
    private boolean isTestInProgress = false;
    /**
     * Stops a second cancel result from stacking another dialog while one is open; the dialog's
     * dismiss listener clears it.
     */
    private boolean isDialogShown = false;
    /**
     * Expanded or collapsed state of the section cards and legends; applyChartVisibility and
     * applyLegendVisibility copy these flags onto the views, and collapseCards clears all four.
     */
    private boolean isQualityChartVisible = false;
    private boolean isLatencyChartVisible = false;
    /**
     * True only when the delayed check after view creation found no test running; it lets a tap on
     * the empty speed chart start the first test, and that tap clears it.
     */
    private boolean isDataEmpty = false;
    private boolean isRxLegendVisible = false;
    private boolean isTxLegendVisible = false;
    private TextView quality_chart_section;
    private TextView latency_chart_section;
    private TextView seek_mark;
    private View latency_chart_card;
    private View quality_rx_card;
    private View quality_tx_card;
    private View chart_quality_rx_legend;
    private View chart_quality_tx_legend;
    /**
     * Disabled seek bar used only to display the network score; its progress is ten times the
     * score.
     */
    private SeekBar score;
    private ScrollView scroll;
    /**
     * Unit choice for the speed chart that only moves one way during a test: once either average
     * passes 1000 kbps it switches to Mbps, and only clearData sets it back, so the axis unit does
     * not flip back and forth between partial results.
     */
    private boolean isUseMb;
    private TextView chart_speed_metric;
    private View chart_speed_card;
    private View btn_chart_start;
    private View btn_chart_start_label;
    private View score_bg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.d("WeFiSpeedTestFragment.onCreateView started");

        View rootView = null;
        try {
            // The layout id comes from the resource factory; any failure while inflating is
            // reported and null is returned, so the fragment has no view.
            rootView = inflater.inflate(WeFiFindWifiResFactory.getWeFiFindWifiRes().wifi_speed_test_layout(), container, false);
        } catch (Throwable throwable) {
            ErrorReportsMngr.errorReport(throwable);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every view is looked up through the resource factory, and the listeners and setters
        // below use them without null checks, so each id must exist in the inflated layout.
        download = view.findViewById(WeFiFindWifiResFactory.getWeFiFindWifiRes().download());
        upload = view.findViewById(WeFiFindWifiResFactory.getWeFiFindWifiRes().upload());
        video_score = view.findViewById(WeFiFindWifiResFactory.getWeFiFindWifiRes().vid_score());
        voip_score = view.findViewById(WeFiFindWifiResFactory.getWeFiFindWifiRes().voip_score());
        gaming_score = view.findViewById(WeFiFindWifiResFactory.getWeFiFindWifiRes().game_score());
        progress_bar = view.findViewById(WeFiFindWifiResFactory.getWeFiFindWifiRes().progress_bar());
        chart_speed_metric = view.findViewById(WeFiFindWifiResFactory.getWeFiFindWifiRes().chart_speed_metric());
        startFab = view.findViewById(WeFiFindWifiResFactory.getWeFiFindWifiRes().playSpeedTest());
        ping = view.findViewById(WeFiFindWifiResFactory.getWeFiFindWifiRes().ping());
        scroll = view.findViewById(WeFiFindWifiResFactory.getWeFiFindWifiRes().scroll());
        chart_speed_card = view.findViewById(WeFiFindWifiResFactory.getWeFiFindWifiRes().chart_speed_card());
        latency_chart_card = view.findViewById(WeFiFindWifiResFactory.getWeFiFindWifiRes().latency_chart_card());
        quality_rx_card = view.findViewById(WeFiFindWifiResFactory.getWeFiFindWifiRes().quality_rx_card());
        quality_tx_card = view.findViewById(WeFiFindWifiResFactory.getWeFiFindWifiRes().quality_tx_card());
        quality_chart_section = view.findViewById(WeFiFindWifiResFactory.getWeFiFindWifiRes().quality_chart_section());
        latency_chart_section = view.findViewById(WeFiFindWifiResFactory.getWeFiFindWifiRes().latency_chart_section());
        score = view.findViewById(WeFiFindWifiResFactory.getWeFiFindWifiRes().score());
        score_bg = view.findViewById(WeFiFindWifiResFactory.getWeFiFindWifiRes().score_bg());
        seek_mark = view.findViewById(WeFiFindWifiResFactory.getWeFiFindWifiRes().seek_mark());
        chart_quality_rx_legend = view.findViewById(WeFiFindWifiResFactory.getWeFiFindWifiRes().chart_quality_rx_legend());
        chart_quality_tx_legend = view.findViewById(WeFiFindWifiResFactory.getWeFiFindWifiRes().chart_quality_tx_legend());
        btn_chart_start = view.findViewById(WeFiFindWifiResFactory.getWeFiFindWifiRes().btn_chart_start());
        btn_chart_start_label = view.findViewById(WeFiFindWifiResFactory.getWeFiFindWifiRes().btn_chart_start_label());

        // The section headers only toggle their cards while no test runs; starting a test
        // collapses them through clearData.
        latency_chart_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isTestInProgress) {
                    toggleLatencyCard();
                }
            }
        });

        quality_chart_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isTestInProgress) {
                    toggleQualityCard();
                }
            }
        });

        // Starts disabled; the delayed check below enables it once it knows whether a test is
        // already running.
        startFab.setEnabled(false);
        startFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disables itself so a second tap cannot request another test; OnResults enables
                // it again on a canceled or finished result. clearData runs before the request, so
                // old charts and values are gone before the first partial result arrives.
                startFab.setEnabled(false);
                isTestInProgress = true;
                setProgressBarVisibility();
                clearData();
                GuiSingleWefiApp.getInstance().doSpeedTest();
            }
        });

        initCharts(view);

        // The handler is created on the main thread here, so the runnable runs there 400 ms later.
        // By then OnResults may already have marked a test as running; only if not is the start
        // button enabled and the empty speed chart made tappable.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setProgressBarVisibility();
                startFab.setEnabled(!isTestInProgress);
                isDataEmpty = !isTestInProgress;
            }
        }, 400);

        // The factory is asked again on every resize, so the gradient always spans the drawable's
        // current width, with four colour stops at 0, 0.49, 0.85 and 1 and clamped edges.
        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                return new LinearGradient(0, 0, width, 0, new int[] {
                        Color.parseColor("#ee6868"),  Color.parseColor("#ffef6e"), Color.parseColor("#a8e882"), Color.parseColor("#57e294")
                } ,new float[] { 0, 0.49f, 0.85f, 1}, Shader.TileMode.CLAMP);
            }
        };
        PaintDrawable pd = new PaintDrawable();
        pd.setShape(new RectShape());
        // A corner radius above zero makes PaintDrawable draw a rounded rectangle instead of the
        // plain RectShape set just before.
        pd.setCornerRadius(16);
        pd.setShaderFactory(sf);

        score_bg.setBackground(pd);

        // Disabled so the user cannot drag it; progress changes come only from setScore and
        // clearData, which reach onProgressChanged with fromUser false.
        score.setEnabled(false);

        // Posted so the reset runs after the bar is laid out and after the listener below has been
        // registered.
        score.post(new Runnable() {
            @Override
            public void run() {
                score.setProgress(0);
            }
        });

        score.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {

                // The label is revealed on the first progress change and is then moved to sit
                // above the thumb.
                seek_mark.setVisibility(View.VISIBLE);
                int margin = getResources().getDimensionPixelOffset(R.dimen.seekbar_margin) * 2;

                // The usable track width removes the seekbar_margin and the thumb offset from both
                // sides, and the thumb's place along it is width * progress / max in integer
                // arithmetic. For example a 500 px bar with a 10 px margin (20 in total) and a 16
                // px thumb offset leaves 448 px, and progress 500 of 1000 gives an offset of 224.
                int width = seekBar.getWidth() - margin - seekBar.getThumbOffset() * 2;
                int offset = (width * i / seekBar.getMax());
                // Centres the label on the thumb: start at the bar's x, add the offset, half the
                // thumb offset and half the total margin, then subtract half the label's width.
                // Continuing the example with the bar at x 0 and an 80 px label: 0 + 224 + 8 - 40
                // + 10 = 202.
                float newThumbX = seekBar.getX() + offset + seekBar.getThumbOffset()/2 - seek_mark.getWidth() / 2 + margin / 2 ;

                // Pins the label to the right end when it would run past the bar's width, and to 0
                // when it would start left of it.
                if (newThumbX + seekBar.getThumbOffset()/2 + seek_mark.getWidth() > seekBar.getWidth()) {
                    newThumbX = seekBar.getWidth() - seek_mark.getWidth();
                }
                else if (newThumbX < 0) {
                    newThumbX = 0;
                }

                seek_mark.setX(newThumbX);
                // Integer division turns progress back into a whole score, so progress 73 shows as
                // 7.
                seek_mark.setText(String.format(getResources().getString(R.string.your_score), i / 10));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        chart_speed_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the speed chart starts a test only when the delayed check found no data
                // and no test is running. performClick goes through the start button's listener,
                // so the same clear-and-start path runs, and the start hint views are then hidden
                // for good.
                if (isDataEmpty && !isTestInProgress) {
                    isDataEmpty = false;
                    startFab.performClick();
                    btn_chart_start.setVisibility(View.GONE);
                    btn_chart_start_label.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initCharts(View view) {

        chartSpeed = view.findViewById(WeFiFindWifiResFactory.getWeFiFindWifiRes().chart_speed());
        chartQualityRx = view.findViewById(WeFiFindWifiResFactory.getWeFiFindWifiRes().chart_quality_rx());
        chartQualityTx = view.findViewById(WeFiFindWifiResFactory.getWeFiFindWifiRes().chart_quality_tx());

        // Tapping a quality chart toggles its legend view, whether or not a test is running.
        chartQualityRx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRxLegend();
            }
        });

        chartQualityTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTxLegend();
            }
        });

        // The empty no-data text keeps the speed chart blank before the first result; the quality
        // and latency charts keep the library's default text.
        chartSpeed.setNoDataText("");
        chartSpeed.setNoDataTextColor(getResources().getColor(R.color.wefiPrimaryColor));
        chartSpeed.getXAxis().setDrawLabels(false);
        chartSpeed.getAxisRight().setEnabled(false);
        chartSpeed.setScaleEnabled(false);
        chartSpeed.getDescription().setEnabled(false);
        chartSpeed.getXAxis().setDrawGridLines(false);
        chartSpeed.getAxisLeft().setDrawGridLines(false);
        chartSpeed.getAxisRight().setDrawGridLines(false);

        chartQualityRx.setNoDataTextColor(getResources().getColor(R.color.wefiPrimaryColor));
        chartQualityRx.getXAxis().setDrawLabels(false);
        chartQualityRx.getAxisRight().setEnabled(false);
        chartQualityRx.setScaleEnabled(false);
        chartQualityRx.getDescription().setEnabled(false);
        chartQualityRx.setMaxVisibleValueCount(150);
        chartQualityRx.getXAxis().setDrawGridLines(false);
        chartQualityRx.getAxisLeft().setDrawGridLines(false);
        chartQualityRx.getAxisRight().setDrawGridLines(false);

        chartQualityTx.setNoDataTextColor(getResources().getColor(R.color.wefiPrimaryColor));
        chartQualityTx.getXAxis().setDrawLabels(false);
        chartQualityTx.getAxisRight().setEnabled(false);
        chartQualityTx.setScaleEnabled(false);
        chartQualityTx.getDescription().setEnabled(false);
        chartQualityTx.setMaxVisibleValueCount(150);
        chartQualityTx.getXAxis().setDrawGridLines(false);
        chartQualityTx.getAxisLeft().setDrawGridLines(false);
        chartQualityTx.getAxisRight().setDrawGridLines(false);


        latencyChart = view.findViewById(WeFiFindWifiResFactory.getWeFiFindWifiRes().chart_latency());
        latencyChart.setNoDataTextColor(getResources().getColor(R.color.wefiPrimaryColor));

        Description desc = new Description();
        desc.setText(getString(R.string.latencyLegend));

        ArrayList<String> segments = new ArrayList<>();
        segments.add(getString(R.string.latencyStart));
        segments.add(getString(R.string.download).toLowerCase());
        segments.add(getString(R.string.upload).toLowerCase());
        segments.add(getString(R.string.latencyEnd));

        XAxis xAxis = latencyChart.getXAxis();
        // The labels come from the formatter below, which maps bar positions 1 to 4 used in
        // updateChart to start, download, upload and end latency; any other value falls back to
        // the default numeric label.
        xAxis.setLabelCount(4);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {

                if (value == 4) {
                    return getString(R.string.latencyEnd);
                }
                else if (value == 3) {
                    return getString(R.string.upload).toLowerCase();
                }
                else if (value == 2) {
                    return getString(R.string.download).toLowerCase();
                }
                else if (value == 1) {
                    return getString(R.string.latencyStart);
                }

                return super.getAxisLabel(value, axis);
            }
        });

        // Both value axes start at zero, so each bar's length is its latency measured from 0.
        latencyChart.getAxisLeft().setAxisMinimum(0);
        latencyChart.getAxisRight().setAxisMinimum(0);
        latencyChart.getAxisLeft().setDrawLabels(false);
        latencyChart.setScaleEnabled(false);
        latencyChart.getLegend().setEnabled(false);
        latencyChart.setDescription(desc);
        latencyChart.getXAxis().setDrawGridLines(false);
        latencyChart.getAxisLeft().setDrawGridLines(false);
        latencyChart.getAxisRight().setDrawGridLines(false);
    }

    @Override
    public void onDestroyView() {
        // Clears this fragment's slot in the manager before the view is torn down.
        WeFiFindWifiMgr.getInstance().addFragment(null, WeFiFindWifiMgr.FIND_WIFI_SPEED_TEST_INDEX);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LOG.d("WeFiWiFiMapListActivity.onActivityCreated started");
    }

    /**
     * Handles three kinds of snapshot. A canceled one ends the test and shows the unstable-network
     * dialog. A finished one ends it and fills every value and chart. Any other is a partial
     * result that marks a test as running, even one this screen did not start, and redraws only
     * the charts.
     */
    @Override
    public void OnResults(SpeedTestData data) {

        if (data.getIsCanceled()) {
            isTestInProgress = false;
            setProgressBarVisibility();

            startFab.setEnabled(true);
            // A new dialog is built for each cancel result, but it is shown only when none is
            // already open.
            AlertDialog alert = new AlertDialog.Builder(getContext()).create();
            alert.setTitle("Network unstable");
            alert.setMessage("could not complete test");
            alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isDialogShown = false;
                }
            });

            if (!isDialogShown) {
                isDialogShown = true;
                alert.show();
            }
        }
        else if (data.isTestDone()) {
            isTestInProgress = false;
            setProgressBarVisibility();
            startFab.setEnabled(true);

            download.setText(formatSpeed(data.getRxSpeedMbs()));
            upload.setText(formatSpeed(data.getTxSpeedMbs()));

            voip_score.setText(data.getVoipScore());
            video_score.setText(data.getVideoScore());
            gaming_score.setText(data.getGamingScore());
            // The %d format needs getPingLatency to return an integral value.
            ping.setText(String.format("%d %s", data.getPingLatency(), getString(R.string.ms)));

            // The network score string moves the seek bar, and through its listener the label
            // above it.
            setScore(data.getNetworkScore());

            updateChart(data);
        }
        else {
            isTestInProgress = true;
            setProgressBarVisibility();
            updateChart(data);
        }

        // Shown after every result, whatever its kind.
        startFab.setVisibility(View.VISIBLE);
    }

    /**
     * Values below 0.001 print as ~0 with no unit. From 0.001 up to 0.01 three decimals are kept
     * so tiny speeds do not round to 0.00, and above that two, in the default locale's format. For
     * example 0.0042 gives 0.004 and 12.3456 gives 12.35, each followed by the unit string.
     */
    private String formatSpeed(double rxSpeedMbs) {
        if (rxSpeedMbs < 0.001){
            return "~0";
        }
        return ((rxSpeedMbs>=0.01) ? String.format("%.2f", rxSpeedMbs) : String.format("%.3f", rxSpeedMbs)) + getString(R.string.mbps);
    }

    /**
     * Shows the spinner and locks scrolling while a test runs; it is called after each change of
     * isTestInProgress.
     */
    private void setProgressBarVisibility() {
        progress_bar.setVisibility(isTestInProgress ? View.VISIBLE : View.GONE);
        scroll.setEnabled(!isTestInProgress);
    }

    /**
     * Rebuilds every chart from the whole snapshot rather than appending to it, so each partial
     * result replaces what was drawn before.
     */
    private void updateChart(SpeedTestData data) {

        // Switches to Mbps the first time either average passes 1000 kbps; nothing here switches
        // it back.
        if (!isUseMb && (data.getAvgUploadSpeedKbps() > 1000 || data.getAvgDownloadSpeedKbps() > 1000)) {
            isUseMb = true;
        }

        String metricText = getString(R.string.kbps);
        // Each sample is a byte count over a number of milliseconds. The coefficient turns bytes
        // into kilobits (8/1000) or megabits (8/1000000), and multiplying by 1000 and dividing by
        // the sample's milliseconds gives a rate per second. For example 125000 bytes in 500 ms
        // give 1000 kbit, so 2000 kbps, or in Mbps mode 1 Mbit and so 2 Mbps.
        float coef = 0.008f;
        if (isUseMb) {
            metricText = getString(R.string.mbps);
            coef = 0.000008f;
        }

        chart_speed_metric.setText(metricText);

        List<Entry> txEntries = new ArrayList<>();
        List<Entry> rxEntries = new ArrayList<>();

        List<Entry> txRssi = new ArrayList<>();
        List<Entry> rxRssi = new ArrayList<>();

        List<Entry> txRssnr = new ArrayList<>();
        List<Entry> rxRssnr = new ArrayList<>();

        List<Entry> txBer = new ArrayList<>();
        List<Entry> rxBer = new ArrayList<>();

        List<SpeedTestData.DataListPojo> txlist = data.getTxList();
        List<SpeedTestData.DataListPojo> rxlist = data.getRxList();

        // Samples are indexed from 0 in list order, so upload and download points line up by
        // sample number, not by time. The division is done in float, so a zero getMsec yields an
        // infinite or NaN value rather than an exception.
        if (txlist != null) {
            int index = 0;
            for (SpeedTestData.DataListPojo obj : txlist) {
                float value = obj.getBytes();
                float kbits = value * coef;
                float kbs = kbits * 1000 / obj.getMsec();
                txEntries.add(new Entry(index, kbs));
                txRssi.add(new Entry(index, obj.getRssi()));
                txRssnr.add(new Entry(index, obj.getRssnr()));

                txBer.add(new Entry(index , obj.getBer()));
                index++;
            }
        }else {
            // A missing list still gives the speed chart one point at (0, 0), while that
            // direction's quality lists stay empty.
            txEntries.add(new Entry(0, 0));
        }


        if (rxlist != null) {
            int index = 0;
            for (SpeedTestData.DataListPojo obj : rxlist) {
                float value = obj.getBytes();
                float kbits = value * coef;
                float kbs = kbits * 1000 / obj.getMsec();
                rxEntries.add(new Entry(index, kbs));
                rxRssi.add(new Entry(index, obj.getRssi()));
                rxRssnr.add(new Entry(index, obj.getRssnr()));

                rxBer.add(new Entry(index , obj.getBer()));
                index++;
            }
        }else {
            rxEntries.add(new Entry(0, 0));
        }

        LineDataSet tx = new LineDataSet(txEntries, getString(R.string.upload));
        LineDataSet rx = new LineDataSet(rxEntries, getString(R.string.download));

        tx.setDrawFilled(true);
        rx.setDrawFilled(true);
        // The fade drawables are set only on API 18 or later and only while an activity is
        // attached to load them from; otherwise no fill drawable is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && getActivity() != null) {
            Drawable redFade = ContextCompat.getDrawable(getActivity(), R.drawable.fade_red);
            Drawable blueFade = ContextCompat.getDrawable(getActivity(), R.drawable.fade_blue);
            tx.setFillDrawable(redFade);
            rx.setFillDrawable(blueFade);
        }

        // The tx quality sets are built here but attached to chartQualityTx only after the speed
        // chart has been drawn.
        LineDataSet txRssiSet = new LineDataSet(txRssi, getString(R.string.tx) + getString(R.string.rssi));
        LineDataSet txRssnrSet = new LineDataSet(txRssnr, getString(R.string.tx) + getString(R.string.rssnr));
        LineDataSet txBerSet = new LineDataSet(txBer, getString(R.string.tx) + getString(R.string.ber));

        tx.setColor(Color.RED);
        tx.setCircleColor(Color.RED);
        tx.setDrawValues(false);
        tx.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        tx.setDrawHorizontalHighlightIndicator(false);
        tx.setDrawVerticalHighlightIndicator(false);

        txRssiSet.setColor(Color.BLUE);
        txRssiSet.setDrawValues(false);
        txRssiSet.setDrawHorizontalHighlightIndicator(false);
        txRssiSet.setDrawVerticalHighlightIndicator(false);

        txRssnrSet.setColor(Color.YELLOW);
        txRssnrSet.setDrawValues(false);
        txRssnrSet.setDrawHorizontalHighlightIndicator(false);
        txRssnrSet.setDrawVerticalHighlightIndicator(false);

        txBerSet.setColor(Color.GREEN);
        txBerSet.setDrawValues(false);
        txBerSet.setDrawHorizontalHighlightIndicator(false);
        txBerSet.setDrawVerticalHighlightIndicator(false);


        rx.setColor(Color.BLUE);
        rx.setDrawValues(false);
        rx.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        rx.setDrawHorizontalHighlightIndicator(false);
        rx.setDrawVerticalHighlightIndicator(false);


        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(tx);
        dataSets.add(rx);

        LineData lineData = new LineData(dataSets);
        chartSpeed.setData(lineData);
        chartSpeed.notifyDataSetChanged();
        chartSpeed.invalidate();

        LineDataSet rxRssiSet = new LineDataSet(rxRssi, getString(R.string.rx) + getString(R.string.rssi));
        LineDataSet rxRssnrSet = new LineDataSet(rxRssnr, getString(R.string.rx) + getString(R.string.rssnr));
        LineDataSet rxBerSet = new LineDataSet(rxBer, getString(R.string.rx) + getString(R.string.ber));

        rxRssiSet.setColor(Color.CYAN);
        rxRssiSet.setDrawValues(false);
        rxRssiSet.setDrawHorizontalHighlightIndicator(false);
        rxRssiSet.setDrawVerticalHighlightIndicator(false);

        rxRssnrSet.setColor(Color.GRAY);
        rxRssnrSet.setDrawValues(false);
        rxRssnrSet.setDrawHorizontalHighlightIndicator(false);
        rxRssnrSet.setDrawVerticalHighlightIndicator(false);

        rxBerSet.setColor(Color.MAGENTA);
        rxBerSet.setDrawValues(false);
        rxBerSet.setDrawHorizontalHighlightIndicator(false);
        rxBerSet.setDrawVerticalHighlightIndicator(false);

        ArrayList<ILineDataSet> rxDataSets = new ArrayList<>();
        ArrayList<ILineDataSet> txDataSets = new ArrayList<>();
        txDataSets.add(txRssiSet);
        txDataSets.add(txRssnrSet);
        txDataSets.add(txBerSet);

        rxDataSets.add(rxRssiSet);
        rxDataSets.add(rxRssnrSet);
        rxDataSets.add(rxBerSet);

        LineData rxdata = new LineData(rxDataSets);
        LineData txdata = new LineData(txDataSets);
        chartQualityRx.setData(rxdata);
        chartQualityRx.notifyDataSetChanged();
        chartQualityRx.invalidate();

        chartQualityTx.setData(txdata);
        chartQualityTx.notifyDataSetChanged();
        chartQualityTx.invalidate();

        // Four data sets with one bar each, at the fixed x positions the axis formatter labels, so
        // each bar can take its own colour from getColorFromLatency.
        float overallLatency = (float) data.getLatency();
        float startLatency = (float) data.getStartLatency();
        float downloadLatency = (float) data.getRxLatency();
        float uploadLatency = (float) data.getTxLatency();

        ArrayList<BarEntry> valueSet1 = new ArrayList<BarEntry>();
        valueSet1.add(new BarEntry(1, startLatency));

        ArrayList<BarEntry> valueSet2 = new ArrayList<BarEntry>();
        valueSet2.add(new BarEntry(2, downloadLatency));

        ArrayList<BarEntry> valueSet3 = new ArrayList<BarEntry>();
        valueSet3.add(new BarEntry(3, uploadLatency));

        ArrayList<BarEntry> valueSet4 = new ArrayList<BarEntry>();
        valueSet4.add(new BarEntry(4, overallLatency));

        BarDataSet barDataSet4 = new BarDataSet(valueSet4, "");
        barDataSet4.setColor(getColorFromLatency(overallLatency));

        BarDataSet barDataSet2 = new BarDataSet(valueSet2, "");
        barDataSet2.setColor(getColorFromLatency(downloadLatency));

        BarDataSet barDataSet3 = new BarDataSet(valueSet3, "");
        barDataSet3.setColor(getColorFromLatency(uploadLatency));

        BarDataSet barDataSet1 = new BarDataSet(valueSet1, "");
        barDataSet1.setColor(getColorFromLatency(startLatency));


        ArrayList<IBarDataSet> dataSets2 = new ArrayList<>();
        dataSets2.add(barDataSet1);
        dataSets2.add(barDataSet2);
        dataSets2.add(barDataSet3);
        dataSets2.add(barDataSet4);

        // A bar width of 0.75 leaves a gap between bars placed one unit apart, and highlighting is
        // off so taps do not mark a bar.
        BarData barData = new BarData(dataSets2);
        barData.setHighlightEnabled(false);
        barData.setBarWidth(0.75f);

        latencyChart.setData(barData);
        latencyChart.notifyDataSetChanged();
        latencyChart.invalidate();
    }

    /**
     * Empties the existing chart data in place instead of replacing it; before the first result a
     * chart has no data, so its clearing step is skipped but the chart is still redrawn.
     */
    private void clearData() {

        LineData lineData = chartSpeed.getLineData();
        if (lineData != null) {
            for (ILineDataSet iLineDataSet : lineData.getDataSets()) {
                iLineDataSet.clear();
            }
            lineData.notifyDataChanged();
        }

        chartSpeed.notifyDataSetChanged();
        chartSpeed.invalidate();

        LineData lineRx = chartQualityRx.getLineData();
        if (lineRx != null) {
            for (ILineDataSet iLineDataSet : lineRx.getDataSets()) {
                iLineDataSet.clear();
            }
            lineRx.notifyDataChanged();
        }

        chartQualityRx.notifyDataSetChanged();
        chartQualityRx.invalidate();

        LineData lineTx = chartQualityTx.getLineData();
        if (lineTx != null) {
            for (ILineDataSet iLineDataSet : lineTx.getDataSets()) {
                iLineDataSet.clear();
            }
            lineTx.notifyDataChanged();
        }

        chartQualityTx.notifyDataSetChanged();
        chartQualityTx.invalidate();

        // Resets the unit so the next test starts again in kbps.
        isUseMb = false;

        BarData barData = latencyChart.getBarData();
        if (barData != null) {
            for (IBarDataSet barDataSet : barData.getDataSets()) {
                barDataSet.clear();
            }
            barData.notifyDataChanged();
        }

        latencyChart.notifyDataSetChanged();
        latencyChart.invalidate();

        // The text values show the placeholder until a finished result arrives.
        String emptyValueStr = getString(R.string.empty_dash_value);
        download.setText(emptyValueStr);
        upload.setText(emptyValueStr);

        voip_score.setText(emptyValueStr);
        video_score.setText(emptyValueStr);
        gaming_score.setText(emptyValueStr);
        ping.setText(emptyValueStr);

        // Collapses the cards and hides the legends, then scrolls to the top and sets the score
        // bar back to 0.
        collapseCards();

        scroll.scrollTo(0, 0);
        score.setProgress(0);
    }

    /**
     * Each toggle flips one flag and then reapplies all card visibility from the flags, so the
     * views stay in step with them.
     */
    private void toggleLatencyCard() {
        isLatencyChartVisible = !isLatencyChartVisible;
        applyChartVisibility();
    }

    private void toggleQualityCard() {
        isQualityChartVisible = !isQualityChartVisible;
        applyChartVisibility();
    }

    private void collapseCards() {
        isQualityChartVisible = false;
        isLatencyChartVisible = false;
        isTxLegendVisible = false;
        isRxLegendVisible = false;
        applyLegendVisibility();
        applyChartVisibility();
    }

    /**
     * The rx and tx quality cards share one flag and open together; each header's end arrow points
     * down when its card is open and left when it is closed.
     */
    private void applyChartVisibility() {
        latency_chart_card.setVisibility(isLatencyChartVisible ? View.VISIBLE : View.GONE);
        quality_rx_card.setVisibility(isQualityChartVisible ? View.VISIBLE : View.GONE);
        quality_tx_card.setVisibility(isQualityChartVisible ? View.VISIBLE : View.GONE);
        quality_chart_section.setCompoundDrawablesWithIntrinsicBounds(0,0,
                isQualityChartVisible ? R.drawable.ic_arrow_down_white_18dp : R.drawable.ic_arrow_left_white_18dp, 0);
        latency_chart_section.setCompoundDrawablesWithIntrinsicBounds(0,0,
                isLatencyChartVisible ? R.drawable.ic_arrow_down_white_18dp : R.drawable.ic_arrow_left_white_18dp, 0);
    }

    /**
     * Legend toggles work like the card toggles: flip one flag, then reapply both legends.
     */
    private void toggleRxLegend() {
        isRxLegendVisible = !isRxLegendVisible;
        applyLegendVisibility();
    }

    private void toggleTxLegend() {
        isTxLegendVisible = !isTxLegendVisible;
        applyLegendVisibility();
    }

    private void applyLegendVisibility() {
        chart_quality_rx_legend.setVisibility(isRxLegendVisible ? View.VISIBLE : View.GONE);
        chart_quality_tx_legend.setVisibility(isTxLegendVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * A null score leaves the bar unchanged, while one that does not parse counts as 0. The score
     * is scaled by ten and truncated, so 7.35 becomes progress 73.
     */
    private void setScore(String strScore) {

        if (strScore == null) {
            return;
        }

        float mScore = 0;
        try {
            mScore = Float.parseFloat(strScore);
        }catch (NumberFormatException ignored) {}

        mScore *= 10;

        int score = (int)mScore;

        // Raises the max so scores above 100 (progress above 1000) still fit the bar, and sets it
        // back to 1000 for a lower score.
        this.score.setMax(Math.max(score, 1000));

        this.score.setProgress(score);
    }

    /**
     * The thresholds are exclusive: above 500 is red, above 100 up to 500 is yellow, and 100 or
     * less, negative values included, is green. For example 100 gives green and 101 yellow.
     */
    private int getColorFromLatency(float latency) {
        if (latency > 500) {
            return Color.RED;
        }

        if (latency > 100) {
            return Color.YELLOW;
        }

        return Color.GREEN;
    }

}
