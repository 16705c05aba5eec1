/*
 * Runs a network speed test and reports it to one SDK client. activate registers a connectivity
 * receiver, probes latency, schedules upload sampling and starts a GcsFileSender task; when that
 * task's onDone runs, thirty staggered downloads begin. Each sampling tick runs on a single-thread
 * scheduler, diffs interface byte counters, appends a record to the shared SpeedTestData and
 * pushes it to the client as progress. The TX stop callback resets the shared counters and
 * schedules RX sampling; the RX stop callback saves the data as JSON, fills device, location and
 * cell details, posts them for a score and sends the final result. A later connectivity change, or
 * no network at a check, stops every pool and reports the test as cancelled.
 */
package com.bratenor.engine.sdk.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.RemoteException;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.engine.statistics.TrafficCounter;
import com.bratenor.ftp.GcsFileSender;
import com.bratenor.ftp.GcsPathGenerator;
import com.bratenor.ftp.SpeedTestHosts;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.TelephonyMngrItf;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.logger.WfLog;
import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.support.cell_identity.WfCellSupportItf;
import com.bratenor.types.netscore.MeasurementReply;
import com.bratenor.util.base.WeFiTimeType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One activation measures latency, then samples upload traffic and then download traffic every
 * TX_RX_SAMPLE_RATE_MILLI_SEC. It then requests a score and reports through OnSpeedTestDone.
 */
public class GetSpeedTestResults extends BroadcastRunnable {
    private static final String module = "SpeedTest";
    private static final String PROVIDE_SCORE_BY_QOS_URL_DEBUG = "https://reports-qa.speedscore.example/ProvideScoreByQOS";
    /**
     * Passed through SpeedTestHosts.url before being used as the target of the score POST.
     */
    private static final String PROVIDE_SCORE_BY_QOS_URL_RELEASE = "https://reports.speedscore.example/ProvideScoreByQOS";

    /**
     * Filled by every phase and sent with each progress callback and the final one; its cancelled
     * flag is what activate and the upload completion check before going on.
     */
    private SpeedTestData m_speedTestData;


    /**
     * Single-thread schedulers that run the RX and TX sampling ticks; the TX stop callback creates
     * the RX one.
     */
    private ScheduledExecutorService poolMeasureRx;
    private ScheduledExecutorService poolMeasureTx;
    private final ConnectivityManager m_connectivityManager;
    private final Context m_context;
    /**
     * Holds the cancelling stop callback that activate installs and that the no-network checks
     * also use.
     */
    private StatefulBroadcastReceiver networkChangeReceiver;
    private static final int WIFI_INTERFERENCE_RANGE = 10;
    public static final int RX_TX_SPLIT = 4;
    private static final int MAX_THREADS = 10;
    /**
     * Sampling period; toKbPs and toMbPs assume each sample spans exactly this many milliseconds.
     */
    public static final int TX_RX_SAMPLE_RATE_MILLI_SEC = 300;
    /**
     * Evaluates to 10: the number of TX samples, and also the run limit handed to the file sender.
     */
    private static final int RUN_LIMIT_TX = Math.min(MAX_THREADS, MAX_THREADS);
    /**
     * Used as the number of RX samples, as the number of download tasks and as the download pool's
     * thread count.
     */
    private static final int RUN_LIMIT_RX = 30;
    private static final int THREAD_NUMBER = 40;
    /**
     * Time after which each download connection is cut and the download pool is shut down; each
     * task's own timer is shortened by its start offset.
     */
    private static final int POOL_SHUT_DOWN_DELAY_RX = 9000;
    /**
     * Floor for the strongest interfering Wi-Fi level in getWifiRssnr, used when no other access
     * point interferes.
     */
    private static final int NOISE_MIN_VALUE = -100;
    /**
     * Longest wait, in ms, for the final latency probe before the result is scored.
     */
    private static final int MAX_LATENCY_TIMEOUT = 5000;
    /**
     * Held by each sampling tick so TX and RX ticks never update the shared counters and records
     * at the same time.
     */
    private final Object mLock= new Object();
    /**
     * Held by each latency probe and by the final done callback, so the final report waits for any
     * probe still timing its connect.
     */
    private final Object mLatencyLock= new Object();
    private WifiManager wifiManager;
    private final WeFiExtendedState m_state;
    /**
     * Signal values of the current sample, reset and refilled by updateSignalStrengthData before
     * each record is built.
     */
    private int rsrq;
    private int cellType;
    private int rssnr;
    private int rssi;
    private int ber;
    /**
     * Phase start times feed the phase totals; the last times give each sample's elapsed ms since
     * the previous tick.
     */
    private long startTimeRx;
    private long startTimeTx;
    private long lastTimeRx;
    private long lastTimeTx;
    /**
     * Interface byte counters at the current and previous tick; prevRxTxBytes of 0 means no
     * baseline yet, so the next tick only records one.
     */
    private long lastRxTxBytes=0;
    private volatile long prevRxTxBytes=0;
    /**
     * Samples taken in the current phase; compared with the run limit and reset to 0 when TX hands
     * over to RX.
     */
    private int threadNumber;
    /**
     * Pools that generate download and upload traffic, kept apart from the sampling schedulers so
     * shutDownAll can stop both kinds.
     */
    private ScheduledExecutorService genRXdataPool;
    private ScheduledExecutorService genTXdataPool;

    private TelephonyManager telephonyManager;
    /**
     * Stamps the event time, in UTC and local time, at construction rather than at activate, and
     * caches the system services every phase uses.
     */
    public GetSpeedTestResults(SdkEventsHandler sdkEventsHandler) {
        super(sdkEventsHandler.sdkClnts());
        m_state = sdkEventsHandler.state();
        m_speedTestData = new SpeedTestData();
        m_speedTestData.setEventTimeUtc0(WeFiTimeType.currentTimeMillis());
        m_speedTestData.setLocTimeMillis(new GregorianCalendar().getTime().getTime());
        m_connectivityManager = SingleWeFiApp.getInstance().ConnMgr();
        m_context = SingleWeFiApp.getInstance().App();
        networkChangeReceiver = new StatefulBroadcastReceiver();
        Context context = SingleWeFiApp.getInstance().App().getApplicationContext();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }


    /**
     * A null NetworkInfo, which ConnectivityManager returns when there is no default network,
     * counts as unavailable.
     */
    private boolean isNetworkAvailable(NetworkInfo activeNetworkInfo)
    {
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    /**
     * Stops both sampling schedulers without waiting: a tick already running finishes, but no
     * further periodic ticks start, since a scheduled executor drops pending periodic tasks on
     * shutdown by default.
     */
    private void shutDownMeasure() {
            if(poolMeasureTx!=null&&!poolMeasureTx.isShutdown()) {
                poolMeasureTx.shutdown();
            }
            if(poolMeasureRx!=null&&!poolMeasureRx.isShutdown()) {
                poolMeasureRx.shutdown();
            }
    }
    /**
     * Shutdown does not interrupt running downloads; those end through their own disconnect
     * timers.
     */
    private void shutDownRXpool()
    {
        if(genRXdataPool!=null&&!genRXdataPool.isShutdown()) {
            genRXdataPool.shutdown();
        }
    }

    /**
     * Returns the onSpeedtestDone flag as the callback this runnable is matched to.
     */
    @Override
    protected WeFiCallbackBitFlags matchingCallback() {
        return WeFiCallbackBitFlags.onSpeedtestDone;
    }

    /**
     * The receiver is registered before any probe, so a connectivity change at any later point
     * cancels the test; its stop callback marks the data cancelled and reports it to this client.
     * Latency is probed without waiting, then measureRxTx and generateData each return once their
     * work is scheduled.
     */
    @Override
    public void activate(final SdkClient clnt, final WeFiSdkClientIdentity identity) throws RemoteException {

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state at
        // once; onReceive ignores that first delivery, which is why setting the callback after
        // registering is enough.
        m_context.registerReceiver(networkChangeReceiver, filter);
        networkChangeReceiver.setStopPoolIntfBroadcastReceiver(new StopPoolIntf() {
            @Override
            public void stop() throws RemoteException {
                m_speedTestData.setIsCanceled(true);
                clnt.callback().OnSpeedTestDone(m_speedTestData);
            }
        });
        checkLatency();
        // With no network checkLatency has already cancelled the test.
        if (m_speedTestData.getIsCanceled()) {
            return;
        }
        // Returns after scheduling TX sampling, whose first tick only takes the byte baseline.
        measureRxTx(clnt);
        generateData();
    }
    /**
     * Starts RUN_LIMIT_RX download tasks, task i starting i*30 ms after the call, on a pool with
     * one thread per task so all can run at once. Each task's timer cuts its connection after
     * POOL_SHUT_DOWN_DELAY_RX minus its offset, so every download ends near 9000 ms after the
     * call; for example task 10 starts at 300 ms and is cut about 8700 ms later.
     */
    private void generateRXData() {

        genRXdataPool = Executors.newScheduledThreadPool(RUN_LIMIT_RX);
        for (int i = 0; i < RUN_LIMIT_RX; i++) {
            final int finalI = i;
            genRXdataPool.schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        Random r = new Random();
                        // A random integer is appended to the URL so each of the requests has a
                        // distinct URL.
                        String random = String.valueOf(r.nextInt());
                        URL url = new URL(SpeedTestHosts.url("https://storage.googleapis.com/speedtest-bucket/Public/SpdTst.bin?stsm=rand")+random);
                        final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        // getInputStream blocks until the response headers arrive, and the
                        // disconnect timer is armed only after that.
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                WfLog.Debug(module, "shotDownRXThread:" + finalI);
                                conn.disconnect();
                                timer.cancel();
                            }
                        }, POOL_SHUT_DOWN_DELAY_RX - (finalI * 30));
                        // Body lines are read and discarded; only the bytes crossing the interface
                        // matter, and the RX ticks see them through the interface counters. The
                        // timer's disconnect makes the read throw, ending the task through the
                        // catch below.
                        String temp = br.readLine();
                        while (temp != null) {
                            temp = br.readLine();
                        }

                    } catch (Exception e) {
                        WfLog.Debug(module, "shotDownRXThread:" + finalI + " " + e.getMessage());
                    }
                }
            }, i * 30, TimeUnit.MILLISECONDS);
        }
        // Shutting the pool at the same 9000 ms lets running tasks finish; it only stops tasks
        // that have not started yet.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                shutDownRXpool();
                timer.cancel();
            }
        }, POOL_SHUT_DOWN_DELAY_RX);
    }

    /**
     * Hands the GcsFileSender a size of 2048*1024 = 2,097,152 bytes, the sample period and
     * RUN_LIMIT_TX, and keeps the returned scheduler so shutDownAll can stop it. Downloads begin
     * only from its onDone callback, so download traffic follows the sender's completion.
     */
    private void generateData()
    {
        try {
            final GcsPathGenerator gcsPathGenerator = new GcsPathGenerator("TA/TxConsumers");
            final GcsFileSender gcsFileSender = new GcsFileSender(gcsPathGenerator.getPath(), 2048 * 1024, gcsPathGenerator);
            genTXdataPool = gcsFileSender.doMemTask(TX_RX_SAMPLE_RATE_MILLI_SEC, RUN_LIMIT_TX, new GcsFileSender.DoneCallback() {
                @Override
                public void onDone() throws InterruptedException {
                    // A test cancelled while uploading starts no download: shutDownAll found no
                    // RX pool to stop yet.
                    if (m_speedTestData.getIsCanceled()) {
                        return;
                    }
                    WfLog.Debug("SpeedTest","generateRXData");
                    generateRXData();
                }
            });
        }catch(Throwable e){
            // Failures are only printed; nothing is reported to the client from here.
            e.printStackTrace();
        }

    }

    private void checkLatency()
    {
        checkLatency(false);
    }

    /**
     * With no active network the whole test is torn down through the receiver's stop callback,
     * which reports a cancelled result. Otherwise the TCP connect time to the latency host becomes
     * the latency, e.g. connect start at 1000 ms and end at 1042 ms gives 42; a failed connect is
     * logged and leaves the stored latency unchanged. Only with waitForResult does the caller
     * block, for at most MAX_LATENCY_TIMEOUT ms.
     */
    private void checkLatency(boolean waitForResult)
    {
        if (!isNetworkAvailable(m_connectivityManager.getActiveNetworkInfo()))
        {
            shutDownAll(networkChangeReceiver.getStopPoolIntfBroadcastReceiver());
            return;
        }
        Thread thread= new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (mLatencyLock) { //if two latency request is active by race condition
                        long start = System.currentTimeMillis();
                        Socket socket = new Socket(SpeedTestHosts.host(SpeedTestHosts.LATENCY_HOST), SpeedTestHosts.port(80));
                        long end = System.currentTimeMillis();
                        long latency = end - start;
                        socket.close();
                        m_speedTestData.setLatency(latency);
                        WfLog.Debug(module, "latency milisec :" + latency);
                    }
                } catch (IOException e) {
                    WfLog.Err(module,e.getMessage());
                }
            }
        });

        thread.start();
           if(waitForResult)
            {
                try {
                    // A probe still running after the timeout is not stopped; it keeps
                    // mLatencyLock, which the final callback also takes.
                    thread.join(MAX_LATENCY_TIMEOUT);
                } catch (InterruptedException e) {
                    WfLog.Err(module,e.getMessage());
                }
            }
    }

    /**
     * Schedules TX sampling every TX_RX_SAMPLE_RATE_MILLI_SEC ms; once RUN_LIMIT_TX samples are
     * taken, the TX stop callback schedules RX sampling the same way. The RX stop callback
     * finishes in order: duration, unregister receiver, blocking latency probe, JSON file, score
     * request, final done callback. The helper thread is joined, so this method returns once the
     * scheduling is in place.
     */
    private void measureRxTx(SdkClient clnt)
    {
        if (!isNetworkAvailable(m_connectivityManager.getActiveNetworkInfo()))
        {
            shutDownAll(networkChangeReceiver.getStopPoolIntfBroadcastReceiver());
            return;
        }
        Thread thread= new Thread(new Runnable() {
            @Override
            public void run() {
                WfLog.Debug(module,"MeasureRxTX - run");
                // Stops schedulers left from an earlier run on this instance before replacing
                // them.
                shutDownMeasure();
                poolMeasureTx = Executors.newSingleThreadScheduledExecutor();
                // The Thread returned by createRxTxMeasureThread is never started; the scheduler
                // calls its run method as a plain Runnable on the scheduler's own thread.
                poolMeasureTx.scheduleAtFixedRate(createRxTxMeasureThread(clnt, false, RUN_LIMIT_TX,new StopPoolIntf() {
                            public void stop() {
                                if(poolMeasureTx!=null&&!poolMeasureTx.isShutdown()) {
                                    poolMeasureTx.shutdown();
                                }
                                // Reset so RX numbers its samples from 1 again and its first tick
                                // takes a fresh baseline instead of diffing against the TX
                                // counter.
                                threadNumber=0;
                                prevRxTxBytes=0;
                                // During sampling the total field held the phase start time; here
                                // it is replaced by the elapsed ms.
                                m_speedTestData.setTotalTxTestMillisec(System.currentTimeMillis()-startTimeTx);
                                if(poolMeasureRx!=null)
                                {
                                    poolMeasureRx.shutdown();
                                }

                                poolMeasureRx = Executors.newSingleThreadScheduledExecutor();
                                poolMeasureRx.scheduleAtFixedRate(createRxTxMeasureThread(clnt, true, RUN_LIMIT_RX,new StopPoolIntf() {
                                            public void stop() {
                                                if(poolMeasureRx!=null&&!poolMeasureRx.isShutdown()) {
                                                    poolMeasureRx.shutdown();
                                                }
                                                m_speedTestData.setTotalRxTestMillisec(System.currentTimeMillis()-startTimeRx);
                                                m_context.unregisterReceiver(networkChangeReceiver);
                                                // Blocks up to 5000 ms for a last latency value
                                                // before the data is written and scored.
                                                checkLatency(true);
                                                Gson gson = new GsonBuilder().create();
                                                writeFileOnInternalStorage(m_context,"json"+System.currentTimeMillis(),gson.toJson(m_speedTestData));
                                                // Runs on the RX scheduler's thread, so the network
                                                // POST inside it also runs there.
                                                calcNetworkScore(m_state);
                                                synchronized(mLatencyLock) {
                                                    try {
                                                        // isDone is set only here, which sets the final
                                                        // callback apart from the progress callbacks sent on
                                                        // every tick.
                                                        m_speedTestData.setIsDone(true);
                                                        clnt.callback().OnSpeedTestDone(m_speedTestData);
                                                    } catch (RemoteException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }),                     0,
                                        TX_RX_SAMPLE_RATE_MILLI_SEC, TimeUnit.MILLISECONDS);
                            }
                        }),
                        0,
                        TX_RX_SAMPLE_RATE_MILLI_SEC, TimeUnit.MILLISECONDS);
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one sampling tick. The first tick of a phase records the phase start and only stores
     * the counter as baseline; each later tick records the bytes since the previous tick, the ms
     * elapsed and the signal values as sample threadNumber+1, recomputes the phase average speed
     * and sends progress to the client. For example counters of 5,000,000 then 5,037,500 give a
     * 37,500-byte sample, which toKbPs turns into 1,000 kbit/s. When threadNumber reaches runLimit
     * the stop callback runs, still inside mLock.
     */
    private Thread createRxTxMeasureThread(final SdkClient clnt, final boolean isRx, final int runLimit, final StopPoolIntf stopPoolIntf)
    {
        return  new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized(mLock) {
                    boolean isWifi = false;
                    if(isRx)
                    {
                        // A zero total marks the phase's first tick; the start time is parked in
                        // the total field until the stop callback overwrites it with the duration.
                        if(m_speedTestData.getTotalRxTestMillisec()==0) {
                            lastTimeRx = startTimeRx = System.currentTimeMillis();
                            m_speedTestData.setTotalRxTestMillisec(startTimeRx);
                        }
                    }
                    else
                    {
                        if(m_speedTestData.getTotalTxTestMillisec()==0) {
                            lastTimeTx = startTimeTx = System.currentTimeMillis();
                            m_speedTestData.setTotalTxTestMillisec(startTimeTx);
                        }
                    }

                    TrafficMeasurement tm;
                    // Only Wi-Fi is told apart here; every other active network type reads the
                    // mobile interface counters.
                    if (m_connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                        tm = TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.WIFI);
                        isWifi = true;
                    } else {
                        tm = TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.MOBILE);
                    }
                    updateSignalStrengthData(isWifi);
                    // Because 0 is the no-baseline marker, this tick records no sample and does
                    // not advance threadNumber; a counter that itself reads 0 makes the next tick
                    // take the baseline again.
                    if (prevRxTxBytes == 0) {
                        if (isRx)
                            prevRxTxBytes = tm.getRxBytes();
                        else
                            prevRxTxBytes = tm.getTxBytes();
                    } else {
                        if (isRx)
                            lastRxTxBytes = tm.getRxBytes();
                        else
                            lastRxTxBytes = tm.getTxBytes();
                        if (isRx) {
                            WfLog.Debug(module, "lastRxBytes:" + lastRxTxBytes + " prevRxBytes:" + prevRxTxBytes + " diff:" + (lastRxTxBytes - prevRxTxBytes) + " threadNumber:" + threadNumber);
                            // The elapsed ms stored is measured since the previous tick, while the
                            // speed below assumes each sample spans exactly 300 ms.
                            m_speedTestData.setLastRx(new SpeedTestData.DataListPojo(threadNumber + 1, (lastRxTxBytes - prevRxTxBytes), System.currentTimeMillis() - lastTimeRx, rssi, rssnr, rsrq, ber,
                                    String.valueOf(cellType)));
                            m_speedTestData.setDownloadSpeedKbps(toKbPs(findAverage(getBytesList(m_speedTestData.getRxList()))));
                        } else {
                            WfLog.Debug(module, "lastTxBytes:" + lastRxTxBytes + " prevTxBytes:" + prevRxTxBytes + " diff:" + (lastRxTxBytes - prevRxTxBytes) + " threadNumber:" + threadNumber);

                            m_speedTestData.setLastTx(new SpeedTestData.DataListPojo(threadNumber + 1, (lastRxTxBytes - prevRxTxBytes), System.currentTimeMillis() - lastTimeTx, rssi, rssnr, rsrq, ber, String.valueOf(cellType)));
                            m_speedTestData.setUploadSpeedKbps(toKbPs(findAverage(getBytesList(m_speedTestData.getTxList()))));
                        }

                        prevRxTxBytes = lastRxTxBytes;
                        // Both last times are reset together whichever phase is running, since
                        // only one phase samples at a time.
                        lastTimeRx = lastTimeTx = System.currentTimeMillis();

                        try {
                            // Each sample is pushed to the client as progress before isDone is
                            // set.
                            clnt.callback().OnSpeedTestDone(m_speedTestData);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        threadNumber++;
                        // With runLimit 10 the stop callback runs on the tick that records the
                        // tenth sample, the eleventh tick of the phase counting the baseline tick.
                        if (runLimit <= threadNumber) {
                            try {
                                stopPoolIntf.stop();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // Checked after releasing mLock: a mid-phase latency probe starts when the count
                // reaches half the limit, after sample 5 of TX and sample 15 of RX. On the tick
                // where the TX stop resets threadNumber to 0, this cannot match.
                if(runLimit/2 == threadNumber)
                {
                    checkLatency();
                }
            }
        });
    }



    /**
     * Projects the recorded samples to their byte counts, in list order, the form that
     * findAverage, findSum and calcOptimalSpeed take.
     */
    private List<Long> getBytesList(List<SpeedTestData.DataListPojo> dataListPojo) {
        List<Long> bytesList = new ArrayList<>();
        for(SpeedTestData.DataListPojo tempItem : dataListPojo )
        {
            bytesList.add(tempItem.getBytes());
        }
        return bytesList;
    }

    /**
     * Fills the result with speeds, byte totals, app and device details, last known location,
     * visible access points, cell identity, carrier names and the Wi-Fi frequency, then posts it
     * for a score. Any exception in the main block is logged and returns before the score request,
     * so the final callback then carries no new scores.
     */
    private void calcNetworkScore(WeFiExtendedState state){
        try {
            if (!isNetworkAvailable(m_connectivityManager.getActiveNetworkInfo())) {
                shutDownAll(networkChangeReceiver.getStopPoolIntfBroadcastReceiver());
                return;
            }
            WfLog.Debug(module, "calcNetworkScore");
            // The optimal speed comes from the RX samples only.
            m_speedTestData.setOptimalSpeed(toKbPs(calcOptimalSpeed(getBytesList(m_speedTestData.getRxList()))));
            m_speedTestData.setPkg(WeFiVersionManager.getPackageName());
            m_speedTestData.setSdkVer(Integer.toString(WeFiVersionManager.versionCode()));
            m_speedTestData.setAppVer(WeFiPrefsDefaults.getInstance().engine_getProductName());
            m_speedTestData.setAndroid_OS_SDK_INT(android.os.Build.VERSION.SDK_INT);
            m_speedTestData.setOSMajor(WeFiVersionManager.getMajor());
            m_speedTestData.setOSMinor(WeFiVersionManager.getMinor());
            m_speedTestData.setSdkVer(Integer.toString(WeFiVersionManager.versionCode()));
            m_speedTestData.setOSStr(WeFiVersionManager.getAppVersionName());
            m_speedTestData.setDeviceManufacturer(android.os.Build.MANUFACTURER);
            m_speedTestData.setDeviceModel(android.os.Build.MODEL);
            m_speedTestData.setDownloadSpeedKbps(toKbPs(findAverage(getBytesList(m_speedTestData.getRxList()))));
            m_speedTestData.setUploadSpeedKbps(toKbPs(findAverage(getBytesList(m_speedTestData.getTxList()))));
            m_speedTestData.setTotalRxBytes(findSum(getBytesList(m_speedTestData.getRxList())));
            m_speedTestData.setTotalTxBytes(findSum(getBytesList(m_speedTestData.getTxList())));
            // PASSIVE_PROVIDER gives the fix some other app or service last obtained, without
            // starting a new one.
            Location location = OsObjects.factory().locationManager().getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            m_speedTestData.setLat(location.getLatitude());
            m_speedTestData.setHorzAcc((location.getAccuracy()));
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                m_speedTestData.setVertAcc((double) location.getVerticalAccuracyMeters());
            }
            m_speedTestData.setSpeedMetersSec(location.getSpeed());
            m_speedTestData.setLng(location.getLongitude());
            m_speedTestData.setAltitude((location.getAltitude()));
            for (WeFiAPInfo weFiAPInfo : m_state.getVisibleAPList()) {
                m_speedTestData.addScanlistItem(weFiAPInfo);
            }

            WfCellSupportItf cosi = OsObjects.factory().getSupportCellIdentity();
            TelephonyMngrItf telephony = OsObjects.factory().telephonyMgr();
            List<CellInfo> infoList = telephony.getAllCellInfo();
            WifiManager wifi = (WifiManager) m_context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                m_speedTestData.setRsrq(cosi.getRsrq(infoList));
                m_speedTestData.setRssnrCalc(cosi.getRssnr(infoList));
            }

            // Cellular is written first and Wi-Fi after, so with both connected the Wi-Fi values
            // win for measured network and quality.
            if (state.isCellOn() && state.isCellConnected()) {
                m_speedTestData.setMeasuredNetwork("Cellular");
                m_speedTestData.setQuality(state.getActiveCell().getQuality());
                m_speedTestData.setBer(state.getActiveCell().getBer());
            }

            if (state.isWiFiConnected() && state.isWiFiOn()) {
                m_speedTestData.setMeasuredNetwork("Wi-Fi");
                m_speedTestData.setQuality(state.getActiveAP().getWiFiQuality());
                m_speedTestData.setCNC(state.getWeFiDeviceId());
                m_speedTestData.setSsid(state.getActiveAP().getSSID());
                m_speedTestData.setBssid(getMac(state.getActiveAP().getBSSID()));
            }
            cosi.getEarfcn(infoList);
            cosi.getRssnr(infoList);
            cosi.getRsrq(infoList);
            m_speedTestData.setDataTechCalc(String.valueOf(telephony.getNetworkType()));
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                m_speedTestData.setDataTechDtl(String.valueOf(telephonyManager.getDataNetworkType()));
            }
            // Each cell with an available MCC overwrites the identity fields, so the last such
            // cell in the list wins.
            if (infoList != null && !infoList.isEmpty()) {
                for (CellInfo tempCellInfo : infoList) {
                    writeCellInfo(tempCellInfo);
                }
            }
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                WifiInfo info = wifi.getConnectionInfo();
                m_speedTestData.setFrequency(info.getFrequency());
            }
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                try {
                    SubscriptionManager subsManager = (SubscriptionManager) m_context.getApplicationContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                    // Uses the subscription in SIM slot 0; with no SIM there the lookup throws,
                    // and the empty catch leaves the carrier fields unset while the rest of the
                    // data stays.
                    m_speedTestData.setActiveHomeCarrierCalc(subsManager.getActiveSubscriptionInfo(subsManager.getActiveSubscriptionInfoForSimSlotIndex(0).getSubscriptionId()).getCarrierName().toString());
                    m_speedTestData.setActiveSimCarrierCalc(telephony.getSimOperatorName());
                    m_speedTestData.setActiveSimDisplayNameCalc(telephony.getNetworkOperatorName());
                }catch (Exception e)
                {
                }
            }
        }catch(Exception e)
        {
            WfLog.Err(module, e.getMessage());
            return ;
        }
        // The score is requested only on API 19 and later; below that the result carries no
        // scores.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WfLog.Debug(module, "httpsSpeedTestScoreRequest");
            httpsSpeedTestScoreRequest(SingleServiceContext.getInstance().getWiFiNetwork(), SpeedTestHosts.url(PROVIDE_SCORE_BY_QOS_URL_RELEASE));
        }
    }

    /**
     * Picks the first largest sample; if it has a neighbour on both sides, returns the integer
     * average of the three, else the sample itself. For [100, 400, 300, 200] the peak is at index
     * 1, giving (100+400+300)/3 = 266; for [500, 100] the peak is at the edge, giving 500. An
     * empty list throws, which calcNetworkScore's catch handles.
     */
    private long calcOptimalSpeed(List<Long> calcMax) {
        WfLog.Debug(module, "calcOptimalSpeed called");
        int indexOfMax = 0;
        for (int i = 0; i < calcMax.size(); ++i) {
            if (calcMax.get(i) > calcMax.get(indexOfMax)) {
                indexOfMax = i;
            }
        }
        if ((indexOfMax > 0) && (indexOfMax < (calcMax.size() - 1))) {
            int finalIndexOfMax = indexOfMax;
            return findAverage(new ArrayList<Long>(){
                {
                    add(calcMax.get(finalIndexOfMax - 1));
                    add(calcMax.get(finalIndexOfMax));
                    add(calcMax.get(finalIndexOfMax + 1));
                }
            });
        } else {
            return calcMax.get(indexOfMax);
        }
    }


    /**
     * The sum is held in an int and the compound assignment narrows at each step, so totals above
     * 2,147,483,647 wrap; an empty list gives 0.
     */
    public int findSum(List<Long> list) {
        int sum = 0;
        for (long tempItem : list) {
            sum += tempItem;
        }
        return sum;
    }

    /**
     * Integer division truncates, e.g. [100, 251] gives 351/2 = 175; an empty list throws
     * ArithmeticException from the division by zero.
     */
    private long findAverage(List<Long> list) {
        long sum = findSum(list);
        sum /= list.size();
        return sum;
    }

    /**
     * Writes each byte as two upper-case hex digits joined by dashes; %X on a byte prints it
     * unsigned, so {0x0A, -1} gives "0A-FF".
     */
    private String getMac(byte[] BSSID) {
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < BSSID.length; i++) {
            mac.append(String.format("%02X%s", BSSID[i], (i < BSSID.length - 1) ? "-" : ""));
        }
        return mac.toString();
    }

    /**
     * POSTs the whole result as JSON with 5000 ms connect and read timeouts and parses a 200 or
     * 204 reply into a MeasurementReply, which is stored as the speed scores. Errors are logged,
     * not thrown, so the caller always goes on to the final callback.
     */
    private void httpsSpeedTestScoreRequest(final Network network, final String strUrl) {

        Gson gson = new GsonBuilder().create();
        HttpURLConnection conn = null;
        MeasurementReply measurementReply = null;
        try {
            java.net.URL url = new java.net.URL(strUrl);
            System.out.println("doHttpsGetOverNet Original str=" + strUrl + " url=" + url);
            // Network.openConnection binds the request to that network on API 21 and later;
            // otherwise the default route is used.
            if (network!=null&&Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                conn = (HttpURLConnection) network.openConnection(url);
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            System.out.println("doHttpsGetOverNet openConnection " + "url=" + conn.getURL());
            conn.setUseCaches(true);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Content-Type", "application/json; utf-8");
            conn.setRequestMethod("POST");
            // Getting the output stream already opens the connection, so the explicit connect
            // after it has no further effect.
            try (OutputStream os = conn.getOutputStream()) {
                byte[] input = gson.toJson(m_speedTestData).toString().getBytes("utf-8");
                os.write(input, 0, input.length);
            }
            System.out.println("doHttpsGetOverNet calling connect");
            conn.connect();
            System.out.println("doHttpsGetOverNet After connect " + "url=" + conn.getURL());
            final int responseCode = conn.getResponseCode();
            System.out.println("doHttpsGetOverNet After get response code " + "url=" + conn.getURL());
            final String responseMessage = conn.getResponseMessage();
            System.out.println("doHttpsGetOverNet After get response msg " + "url=" + conn.getURL());
            if (!(responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_NO_CONTENT)) {
                System.out.println("doHttpsGetOverNet: Code= " + responseCode + ", Msg= " + responseMessage);
            }
            // HttpURLConnection throws here for codes of 400 and up, so the error branch below
            // sees only other codes besides 200 and 204, and the catch handles the rest.
            InputStream is = conn.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuilder responseTxt = new StringBuilder();
            String thisLine;
            while ((thisLine = br.readLine()) != null) {
                responseTxt.append(thisLine);
            }
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_NO_CONTENT) {
                WfLog.Debug(module, "doHttpsGetOverNet: " + responseTxt.toString());
            } else {
                // A 204 has an empty body, which Gson parses to null.
                measurementReply = gson.fromJson(responseTxt.toString(), MeasurementReply.class);
                WfLog.Debug(module, "Json Speed test=" + gson.toJson(m_speedTestData));
                System.out.println("doHttpsGetOverNet: Code= " + responseCode + ", Msg= " + responseMessage);
            }
            System.out.println("doHttpsGetOverNet: Code= " + responseCode + ", Msg= " + responseMessage);
        } catch (Throwable e) {
            WfLog.Err(module, e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
                // Scores are stored in finally, so any failure after a connection object exists
                // stores null; if no connection was created, the scores are left as they were.
                m_speedTestData.setSpeedScores(measurementReply);
            }
        }
    }
    /**
     * Records cell identity from GSM, LTE and WCDMA entries whose MCC is available; other cell
     * types leave the fields alone. Requires API 18 or later.
     */
    private void writeCellInfo(CellInfo cellInfo) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            int lac, cid, mcc, mnc, tac;
            if (cellInfo instanceof CellInfoGsm) {
                CellIdentityGsm cellIdentityGsm = ((CellInfoGsm) cellInfo).getCellIdentity();
                if (cellIdentityGsm != null && cellIdentityGsm.getMcc() != CellInfo.UNAVAILABLE) {
                    cid = cellIdentityGsm.getCid();
                    // Keeps only the low 16 bits, e.g. a cell identity of 0x01A2B3C4 is stored as
                    // 0xB3C4.
                    cid = cid & 0xffff;
                    mcc = cellIdentityGsm.getMcc();
                    mnc = cellIdentityGsm.getMnc();
                    m_speedTestData.setCidCalc(cid);
                    // The PLMN joins the MCC with the MNC padded to two digits: MCC 310 and MNC 4
                    // give 31004, while a three-digit MNC such as 260 gives 310260.
                    m_speedTestData.setPlmnCalc(Integer.parseInt(mcc + String.format("%02d", mnc)));
                }
            } else if (cellInfo instanceof CellInfoLte) {
                CellIdentityLte cellIdentityLte = ((CellInfoLte) cellInfo).getCellIdentity();
                if (cellIdentityLte != null && cellIdentityLte.getMcc() != CellInfo.UNAVAILABLE) {
                    cid = cellIdentityLte.getCi();
                    cid = cid & 0xffff;
                    mcc = cellIdentityLte.getMcc();
                    mnc = cellIdentityLte.getMnc();
                    tac = cellIdentityLte.getTac();
                    m_speedTestData.setCidCalc(cid);
                    m_speedTestData.setPlmnCalc(Integer.parseInt(mcc + String.format("%02d", mnc)));
                    m_speedTestData.setLacTacCalc(tac);
                }
            } else if (cellInfo instanceof CellInfoWcdma) {
                CellIdentityWcdma cellIdentityWcdma = ((CellInfoWcdma) cellInfo).getCellIdentity();
                if (cellIdentityWcdma != null && cellIdentityWcdma.getMcc() != CellInfo.UNAVAILABLE) {
                    cid = cellIdentityWcdma.getCid();
                    cid = cid & 0xffff;
                    mcc = cellIdentityWcdma.getMcc();
                    mnc = cellIdentityWcdma.getMnc();
                    lac = cellIdentityWcdma.getLac();
                    m_speedTestData.setCidCalc(cid);
                    m_speedTestData.setPlmnCalc(Integer.parseInt(mcc + String.format("%02d", mnc)));
                    m_speedTestData.setLacTacCalc(lac);
                }
            }
        }
    }
    /**
     * Callback run when a phase or the whole test stops; the receiver holds the cancelling one,
     * and each sampling phase gets its own.
     */
    interface StopPoolIntf {

        void stop() throws RemoteException;
    }

    /**
     * Stops download and upload generation and both samplers, unregisters the receiver, then runs
     * the given callback; with the receiver's callback that marks the result cancelled and reports
     * it. A null callback is skipped.
     */
    private void shutDownAll(StopPoolIntf stopPoolIntf)
    {
        //stoping RX generation
        shutDownRXpool();
        //stoping TX generation (the upload sender)
        if(genTXdataPool!=null&&!genTXdataPool.isShutdown()) {
            genTXdataPool.shutdown();
        }
        //stoping RX/TX measure
        shutDownMeasure();
        m_context.unregisterReceiver(networkChangeReceiver);
        if(stopPoolIntf!=null)
        {
            try {
                stopPoolIntf.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels the whole test on any connectivity change after registration, using the stop
     * callback activate installs.
     */
    private class StatefulBroadcastReceiver extends BroadcastReceiver {

        private StopPoolIntf stopPoolIntfBroadcastReceiver ;

        public void setStopPoolIntfBroadcastReceiver(StopPoolIntf stopPoolIntfBroadcastReceiver) {
            this.stopPoolIntfBroadcastReceiver = stopPoolIntfBroadcastReceiver;
        }

        public StopPoolIntf getStopPoolIntfBroadcastReceiver() {
            return stopPoolIntfBroadcastReceiver;
        }



        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips the sticky state delivered at registration so the test is not cancelled the
            // moment it starts.
            if (isInitialStickyBroadcast()) {
                return;
            }
            WfLog.Debug(module, "Network connectivity change");
            shutDownAll(stopPoolIntfBroadcastReceiver);
        }
    }

    /**
     * Writes the body to a file in speedTstJson under the app's private files directory, creating
     * that one directory level if missing; a write error is printed and the test goes on. The
     * caller names each file json plus the current ms, so each finished test gets its own file.
     */
    private void writeFileOnInternalStorage(Context mcoContext,String sFileName, String sBody){
        File dir = new File(mcoContext.getFilesDir(), "speedTstJson");
        if(!dir.exists()){
            dir.mkdir();
        }
        try {
            File gpxfile = new File(dir, sFileName);
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(sBody);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Resets all signal fields to 0 and refills them for the current network, so a value a network
     * cannot supply stays 0 rather than carrying over from the previous sample.
     */
    private void updateSignalStrengthData(boolean isWifi){

        rssi = 0;
        ber = 0;
        rssnr = 0;
        rsrq = 0;
        cellType = 0;
        if(isWifi) {
            WifiInfo info = wifiManager.getConnectionInfo();
            rssi = info.getRssi();
            // -1 marks a Wi-Fi sample, whereas mobile samples store the data network type.
            cellType = -1;
            rssnr =getWifiRssnr();
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                // On API levels below 24 cellType stays 0 for mobile samples.
                cellType = telephonyManager.getDataNetworkType();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
                if (cellInfos != null)
                {
                    for (int i = 0 ; i < cellInfos.size() ; i++)
                    {
                        // Only the first registered cell is read; the break below stops the scan
                        // there.
                        if (cellInfos.get(i).isRegistered())
                        {
                            if (cellInfos.get(i) instanceof CellInfoGsm)
                            {
                                CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfos.get(i);
                                CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
                                rssi = cellSignalStrengthGsm.getDbm();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                                    ber = telephonyManager.getSignalStrength().getGsmBitErrorRate();
                            }
                            else if (cellInfos.get(i) instanceof CellInfoLte)
                            {
                                CellInfoLte cellInfoLte = (CellInfoLte) cellInfos.get(i);
                                CellSignalStrengthLte cellSignalStrengthLte = cellInfoLte.getCellSignalStrength();
                                rssi = cellSignalStrengthLte.getDbm();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                                    rssnr = cellSignalStrengthLte.getRssnr();
                                    // When the LTE RSSNR is unavailable, the RSRP is stored in the
                                    // rssnr field instead.
                                    if(rssnr == CellInfo.UNAVAILABLE)
                                    {
                                        rssnr = cellSignalStrengthLte.getRsrp();
                                    }
                                    rsrq = cellSignalStrengthLte.getRsrq();
                                }
                            }
                            else if (cellInfos.get(i) instanceof CellInfoCdma)
                            {
                                CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfos.get(i);
                                CellSignalStrengthCdma cellSignalStrengthCdma = cellInfoCdma.getCellSignalStrength();
                                rssi = cellSignalStrengthCdma.getDbm();
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                if (cellInfos.get(i) instanceof CellInfoWcdma)
                                {
                                    CellInfoWcdma cellInfoGsm = (CellInfoWcdma) cellInfos.get(i);
                                    CellSignalStrengthWcdma cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
                                    rssi = cellSignalStrengthGsm.getDbm();
                                }
                            }
                            break;
                        }
                    }
                }

            }
        }
    }
    /**
     * Returns the connected access point's level minus the strongest other access point within
     * WIFI_INTERFERENCE_RANGE MHz, floored at NOISE_MIN_VALUE. For example -55 against an
     * interferer at -80 gives 25, and with no interferer -55 - (-100) = 45. If the connected BSSID
     * is not in the scan results, returns 0.
     */
    private int getWifiRssnr(){

        List<ScanResult> scanList = wifiManager.getScanResults();
        WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = info.getBSSID();
        ScanResult connected = findNetwork(ssid);
        if(connected == null) return 0;

        int maxOtherLevel = NOISE_MIN_VALUE;

        for(ScanResult scanResult : scanList){
            if(	(!ssid.equalsIgnoreCase(scanResult.BSSID)) &&
                    (isInterfering(connected, scanResult)) &&
                    (scanResult.level > maxOtherLevel) )
                maxOtherLevel = scanResult.level;
        }
        return ( connected.level - maxOtherLevel );
    }
    /**
     * Case-insensitive linear search of the latest scan results by BSSID; null if none matches.
     */
    private ScanResult findNetwork(String bssid){
        List<ScanResult> scanList = wifiManager.getScanResults();
        for(ScanResult scanResult : scanList){
            if( bssid.equalsIgnoreCase(scanResult.BSSID) ) return scanResult;
        }
        return null;
    }
    /**
     * Access points whose centre frequencies differ by at most 10 MHz count as interfering, e.g.
     * 2412 and 2417 (5 apart) do, 2412 and 2437 (25 apart) do not.
     */
    private boolean isInterfering(ScanResult a, ScanResult b){
        int minFreqDiff = Math.abs(a.frequency - b.frequency);
        return (minFreqDiff <= WIFI_INTERFERENCE_RANGE);
    }

    /**
     * Converts bytes per sample to kbit/s, assuming each sample spans TX_RX_SAMPLE_RATE_MILLI_SEC.
     * For example, 37,500 bytes gives 300,000 bits, which is 300 kbit, times 1000/300 = 1,000
     * kbit/s.
     */
    private float toKbPs(long inBytesPerSample)
    {
        long scale = 1000;
        long bitsInByte = 8;
        long bps = inBytesPerSample * bitsInByte; //from bytes to bits
        // 1000/300 gives about 3.333 samples per second; the float result keeps fractions, e.g.
        // 100 bytes gives about 2.67 kbit/s.
        float sampleRate = 1000f / TX_RX_SAMPLE_RATE_MILLI_SEC;
        return ((float)bps / (float) scale) * sampleRate;
    }

    /**
     * Same conversion with a 1,000,000 scale: 37,500 bytes gives 300,000 bits, 0.3 Mbit, times
     * 1000/300 = 1 Mbit/s.
     */
    private float toMbPs(long inBytesPerSample)
    {
        long scale = 1000000;
        long bitsInByte = 8;
        long bps = inBytesPerSample * bitsInByte; //from bytes to bits
        float sampleRate = 1000f / TX_RX_SAMPLE_RATE_MILLI_SEC;
        return ((float)bps / (float) scale) * sampleRate;
    }



    /**
     * Returns last minus first, negative when last is the smaller value.
     */
    public long findDiff(long first, long last) {
        return (last - first);
    }

    @Override
    public boolean nullCallbackAllowed(){ return false;}
}
