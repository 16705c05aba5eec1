/*
 * Holds the engine's shared runtime state and connects its services. init must run after
 * setOsState has supplied the OS snapshot. It derives the airplane, power, screen, Wi-Fi and
 * cellular states from that snapshot and passes them, with the listeners, to the cross-platform
 * bridge. It then builds the access-point list manager, location detector, activity recognizer and
 * sensor manager, and picks the starting connection mode. Later mode changes go through
 * setNextConnMode, and interface traffic reads are moved onto the engine core thread before they
 * touch EngineState. A provisioning file found by name under the cross-platform storage folder is
 * parsed line by line for thresholds and a client mode.
 */
package com.bratenor.engine;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cache.WfCacheConfigItf;

import com.bratenor.base.LimitedList;
import com.bratenor.behave.WfAuditConnObserverItf;
import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.core.net.WfFloodgate;
import com.bratenor.core.type.TInitMode;
import com.bratenor.engine.logic.ApListManItf;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.MultipleInstancesHelper;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.logic.crossplatform.CrossPlatformBridge;
import com.bratenor.engine.logic.crossplatform.CrossPlatformBridgeImpl;
import com.bratenor.engine.offload.WfOffloadStateMgr;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.engine.os.events.OsStateSetter;
import com.bratenor.engine.statistics.TrafficCounter;
import com.bratenor.engine.statistics.TrafficWatcher;
import com.bratenor.engine.util.CrossConversion;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.ext.util.infra.WeFiUtilExt;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.location.LocationDetectedListener;
import com.bratenor.infra.location.WeFiLocationDetector;
import com.bratenor.infra.motion.WeFiActivityRecognizer;
import com.bratenor.infra.motion.WeFiActivityRecognizerItf;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.libs.R;
import com.bratenor.behave.ApplicationTraffic;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiCellInfoGetter;
import com.bratenor.sdk.common.WeFiCellServiceState;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.types.TAffinity;
import com.bratenor.types.TConnMode;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.EnumMap;
import java.util.Locale;

import notif.WfNotifDisplayerItf;

import srvr.ServerTalkerObserverItf;

import uxt.WfUxtUploaderObserver;

/**
 * WiFi engine context
 */
public class WeFiEngineContext implements EngineContext, OsStateSetter {
	
	/**
	 * Shared logger for the engine section; the static isCellCardOn uses it too.
	 */
	private static LoggerWrapper LOG = LoggerWrapper
			.getLogger(LogSection.Engine);
	
	/**
	 * Size of the pool of ActivityDetails objects built in initLastOpenActivities, and so the
	 * number of recently opened activities that are kept.
	 */
	private static final int MAX_ACTIVITIES = 5;
	
	// Re-posts the interface measurement onto the engine core thread
	private final MsrRunnable sendMeasurementEvent;
	private LimitedList<ActivityDetails> m_lastOpenActivities = null;

	/**
	 * The mode that currently drives connections. init sets it, and after that only
	 * setNextConnMode replaces it, moving the old value into m_prevConnMode.
	 */
	private BaseConnectionMode		m_currConnMode;
	private BaseConnectionMode		m_prevConnMode;
	private ApListManItf 			m_apLstMan;
	private EngineEventsLstnr		m_engnEvntsLsnr = null;
	private CrossPlatformBridge 	m_crossBridge;
	/**
	 * Set through setOsState, not in the constructor. It must be set before init, and before
	 * readInterfaceTrafficInfo or shouldSendMeasurement run on the core thread, because all of
	 * them dereference it.
	 */
	private OSState					m_osState;		
	private EngineState				m_engnState;
	private WeFiLocationDetector	m_currentLocation;
	private WeFiSensorManager		m_sensorManager;
	private UgmManager				m_ugmMngr; //ugm - UserGeneratedMessages

	/**
	 * Time stamps of the last interface and application traffic reads. Each is taken when the read
	 * actually runs; for interfaces that is only on the core thread.
	 */
	private long 					m_lastMeasurementCall = 0;
	private long 					m_lastAppMeasurementCall = 0;

	// true until a scan result is received from framework
	private boolean m_firstScanArrivedAfterWiFiOn = true;
	/**
	 * Cut-off for the loop in readInterfaceTrafficInfo: interface types declared after this enum
	 * constant are never read.
	 */
	private WeFiDataConnectionType 	m_maxWeFiDataConnectionType = WeFiDataConnectionType.WIFI;
	/**
	 * Bandwidth ceilings per interface, filled by the static block at the end of the class.
	 */
	private static final EnumMap<WeFiDataConnectionType, Double> MAX_BW_BYTES_PER_SEC = new EnumMap<WeFiDataConnectionType, Double>(WeFiDataConnectionType.class);
	/**
	 * Stored and returned exactly as setCellWaitForScanTimeStamp gives it; nothing in this class
	 * interprets it.
	 */
	private long m_cellWaitForScanTimeStamp;
	private long m_associatStartTime;
	private boolean m_cacheDownStart;
	private long        	m_lastWiFiEnablingTime;
	private TrafficWatcher m_trafficWtchr;
	private ProvisionClientMode m_clientStartMode;
	private static final int CELL_DATA_LIMIT_MB = 50;
	/**
	 * Passed to initCrossPlatform as its monthlyLimit argument, together with the two limit
	 * listeners.
	 */
	private static final long CELL_DATA_LIMIT = 419430400L;
	private long m_lastConnectedTime;
	private WfOffloadStateMgr m_offloadStateMgr;
	private static final float MIN_LOCATION_DISTANCE = 10f;
	/**
	 * 10 * 1000 = 10000. It is passed with MIN_LOCATION_DISTANCE (10) to the WeFiLocationDetector
	 * built in init.
	 */
	private static final long MIN_LOCATION_TIME = 10 *1000;
	private WifiSettingActivityReporter m_wifiSettingActivityReporter;
	/**
	 * One notification channel shared by both cellular consumption notifications.
	 */
	private static final String CHANNEL_ID = "cell";

	// ===========================================================
	// Constructors
	// ===========================================================
	public WeFiEngineContext(WfOffloadStateMgr offloadStateMgr) throws Exception {
		// Only plain objects are created here. OS state, the AP list manager, location, motion,
		// sensors and the connection modes stay null until setOsState and init have run.
		this.m_offloadStateMgr = offloadStateMgr;
		this.m_engnEvntsLsnr = null;
		m_lastMeasurementCall = 0;
		this.sendMeasurementEvent = new MsrRunnable();
		this.m_firstScanArrivedAfterWiFiOn = true;
		this.m_maxWeFiDataConnectionType = WeFiDataConnectionType.WIFI; // not a real choice, just a default
		// EngineState gets the same max interface type that limits the traffic read loop.
		this.m_engnState = new EngineState(m_maxWeFiDataConnectionType);
		this.m_ugmMngr = new UgmManager();
		this.m_crossBridge = new CrossPlatformBridgeImpl();
		this.m_trafficWtchr = new TrafficWatcher();
		m_wifiSettingActivityReporter = WifiSettingActivityReporter.getInstance();

		initLastOpenActivities();
	}

	/**
	 * Fills the LimitedList with MAX_ACTIVITIES ready-made objects. addLastActivity then
	 * overwrites entries handed back by getNext instead of allocating its own.
	 */
	private void initLastOpenActivities() {
		ActivityDetails[] pool = new ActivityDetails[MAX_ACTIVITIES];
		for (int i = 0; i < MAX_ACTIVITIES; i++) {
			pool[i] = new ActivityDetails();
		}

		m_lastOpenActivities = new LimitedList<ActivityDetails>(pool);
	}

	/**
	 * Initializes the cross platform layer, location, motion and sensor services
	 * and the initial connection mode.
	 * 
	 * @throws Exception
	 */
	public void init(		EngineEventsLstnr	engnEvntsLsnr, 
							TInitMode			initMod,  
							ApMgrObserverItf	apObserver , 
							ServerTalkerObserverItf eng2Srvr,
							LocationDetectedListener locationUpdatesListener,
							WeFiMeasurementsLstnr measurementsLstnr,
							WeFiCmdsLstnr wefiCmdsLstnr,
							WfCacheConfigItf cacheConfig,
							WfNotifDisplayerItf notifDisplayer,
							String commandInput_,
							WfUxtUploaderObserver uxtUploaderObserverItf)
					throws Exception {
		// Stored before anything else, because setNextConnMode dereferences it whenever the mode
		// type changes.
		m_wefiCmdsLstnr = wefiCmdsLstnr;
		// initial 3rd-party traffic info (before engine sends any traffic info event)
		readInterfaceTrafficInfo();
		
		// determine initial cross platform params
		
		// determine DeviceOperationMode 
		TDeviceOperationMode 	devOpMode = TDeviceOperationMode.DOM_NORMAL_MODE;
		// Each osState() call here needs setOsState to have run first. When a check is false, the
		// default set just above it is kept.
		if (osState().airplaneMode()) {
			devOpMode = TDeviceOperationMode.DOM_AIRPLANE_MODE;
		} 
		
		// determine PowerSource 
		TPowerSupply 			powSupp = TPowerSupply.PWS_DEVICE_BATTERY;
		// Any failure while reading the plug state is reported and leaves the battery default, so
		// init goes on.
		try {
			powSupp = CrossConversion.fromWeFiPowerSupply(osState().batteryInfo().getPlugged());
		} catch (Throwable e) {
			ErrorReportsMngr.errorReport(e);
		}
		
		// determine ScreenState 
		TScreenState devScreenState = TScreenState.SST_SCREEN_OFF;
		if (osState().screenIsOn()) {
			devScreenState = TScreenState.SST_SCREEN_ON;
		}
		
		// The offload manager is optional. When it is present, it learns the screen state before
		// the cross-platform layer starts.
		if(m_offloadStateMgr != null)
			m_offloadStateMgr.notifyIsScreenOn(devScreenState == TScreenState.SST_SCREEN_ON);
			
		// determine WiFiCardState
		TWiFiCardState wiFiCardState = TWiFiCardState.WCD_SWITCHED_OFF;
		if (osState().wifiIsOn()) {
			wiFiCardState = TWiFiCardState.WCD_SWITCHED_ON;
		} 
		
		// determine CellularCardState 
		TCellCardState cellCardState = TCellCardState.CCS_SWITCHED_OFF;
		// Reads the field directly, which is the same object osState() returns. A null cell info
		// or a null service state counts as switched off.
		if (isCellCardOn(m_osState)) {
			cellCardState = TCellCardState.CCS_SWITCHED_ON;
		} 

		// The provisioned client mode is used twice. Here MONITOR_MODE maps to WCM_MONITOR_MODE
		// for the bridge and every other value maps to WCM_AUTOMATIC. Further down, MONITOR_MODE
		// selects MonitorConnectionMode.
		ProvisionClientMode provMode = SingleWeFiApp.settingChanger().monitorMode();

		TConnMode startMode = (provMode == ProvisionClientMode.MONITOR_MODE ? TConnMode.WCM_MONITOR_MODE : TConnMode.WCM_AUTOMATIC);
		
		 
		// initialize cross platform
		initCrossPlatform(
				initMod, 
				apObserver, 
				eng2Srvr, 
				measurementsLstnr, 
				devOpMode, 
				powSupp, 
				devScreenState, 
				wiFiCardState, 
				cellCardState, 
				startMode,
				cacheConfig,
				notifDisplayer,
				commandInput_,
				uxtUploaderObserverItf,
				m_offloadStateMgr,
				CELL_DATA_LIMIT,
				new WfFloodgate.TrafficWatcher.OnLimitMeetListener() {
					@Override
					public void limitMeet() {
						// Passed to initCrossPlatform as smallLimitListener; it posts the
						// consumption notification with id 2.
						showShortTimeNotification();
					}
				},
				new WfFloodgate.TrafficWatcher.OnLimitMeetListener() {
					@Override
					public void limitMeet() {
						// Passed as dayLimitListener; it posts the screen-off consumption
						// notification with id 3.
						showOfflineTimeConsumptionNotification();
					}
				},
				(PowerManager)SingleWeFiApp.getInstance().App().getSystemService(Context.POWER_SERVICE)
				);
				
 
		// Created only after the bridge is initialized, so apMan() returns null while
		// initCrossPlatform runs.
		this.m_apLstMan = new ApListManImpl();
		this.m_currentLocation = new WeFiLocationDetector(locationUpdatesListener, MIN_LOCATION_TIME, MIN_LOCATION_DISTANCE);
		try{
			Context context = SingleWeFiApp.getInstance().App();
			// The preference value is multiplied by 1000 before it reaches the recognizer; for
			// example, 30 becomes 30000.
			int interval = WeFiPrefsDefaults.getInstance().engine_getMotionRecognitionIntervalSec()*1000;
			try{
				m_activityRecognizer = new WeFiActivityRecognizer(context, interval);
			}
			catch (IncompatibleClassChangeError ignored) {
				LOG.d( "WeFiActivityRecognizer - GooglePlayServices version desicion - Using old version");
		}
		}
		catch(Throwable t){
			// Any other failure is sent as a crash report but does not stop init; in that case the
			// recognizer is also left null.
			ErrorReportsMngr.fatalCrashReport(false, new Exception("Fatal error while creating WeFiActivityRecognizer"), " --> ", WeFiUtilExt.getStackTraceStr(2));
		}

		m_sensorManager = new WeFiSensorManager(SingleWeFiApp.getInstance().App());

		// Sensor listening is turned on only when both the local and the server UXT flags are
		// true. enableSensorManager can change this later.
		if(EnginePrefs.getInstance().getWfUxtEnabledLocally() && EnginePrefs.getInstance().getServerUxtEnabled()){
			m_sensorManager.enableSensorListener();
		}
		else {
			m_sensorManager.disableSensorListener();
		}

		// Start mode priority: monitor provisioning first, then screen on, then screen off with
		// background connectivity, and otherwise the passive screen-off mode. For example,
		// automatic mode with the screen off and background connectivity disabled gives
		// PassiveAutoOnScreenOffConnectionMode.
		if(provMode == ProvisionClientMode.MONITOR_MODE) {
			m_currConnMode = new MonitorConnectionMode(this);
		}
		else if(osState().screenIsOn()){
			m_currConnMode = new AutoOnScreenOnConnectionMode(this, true);
		}
		else{
			if (EnginePrefs.getInstance().getBackgroundConnectivityEnabled()) {
				m_currConnMode = new AutoOnScreenOffConnectionMode(this, true);
			} else {
				m_currConnMode = new PassiveAutoOnScreenOffConnectionMode(this);
			}
		}

		// Previous and current start as the same object, so the first setNextConnMode compares
		// against the start mode.
		m_prevConnMode = m_currConnMode;
		// The events listener is assigned only now. Measurement callbacks from the earlier steps
		// find it null and are skipped.
		m_engnEvntsLsnr = engnEvntsLsnr;
		// Runs the start mode's switch directly instead of through setNextConnMode, so neither the
		// bridge nor the commands listener gets a mode-change notice for the start mode.
		m_currConnMode.doModeSwitch(this);
	}

	/**
	 * Searches the current cross-platform storage folder tree and applies the first matching file.
	 * When none is found, only a log line is written.
	 */
	public void checkProvisionFile(){
		String provisioningDirPath = SingleServiceContext.getInstance().getCurrentCrossPlatformStorageLocation();
		File file = findProvisionFile(provisioningDirPath);
		if (file != null) {
				OnProvisionFileChange(file.getPath());
		}
		else
			LOG.i("Provisioning file was not found");
	}

	/**
	 * Returns false when either the cell info or its service state is null. Returns true for any
	 * service state other than POWER_OFF.
	 */
	public static boolean isCellCardOn(OSState osState){
	boolean result = false;
	WeFiCellInfoGetter cellInfo = osState.cellInfo();
	if(cellInfo != null){
		WeFiCellServiceState cellServiceState = cellInfo.getCellServiceState();
		if(cellServiceState != null) {
			result = !WeFiCellServiceState.POWER_OFF.equals(cellServiceState);
		}
		else{
			LOG.w("isCellCardOn: null cellServiceState");
		}
	}
	else{
		LOG.w("isCellCardOn: null cellInfo");
	}

	return result;
}

	/**
	 * Posts the consumption alert with notification id 2. Posting again with the same id replaces
	 * the shown alert instead of adding another.
	 */
	private void showShortTimeNotification() {
		Context ctx = SingleWeFiApp.getInstance().App();
		NotificationCompat.Builder builder =
				new NotificationCompat.Builder(
						ctx,
						CHANNEL_ID)
						.setSmallIcon(R.drawable.wf_ic_stat_action_required)
						.setContentTitle(ctx.getString(R.string.cell_consumption))
						.setContentText(ctx.getString(R.string.cell_consumption_message))
						.setPriority(NotificationCompat.PRIORITY_DEFAULT);

		NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist from Android 8.0 on. The channel is created on every call,
		// which the platform accepts for an id that already exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelName = ctx.getString(R.string.cell_consumption_chanel_name);
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(mChannel);
		}
		notificationManager.notify(2, builder.build());
	}

	/**
	 * Same as showShortTimeNotification except for the message text and id 3, so both alerts can
	 * be shown at once.
	 */
	private void showOfflineTimeConsumptionNotification() {
		Context ctx = SingleWeFiApp.getInstance().App();
		NotificationCompat.Builder builder =
				new NotificationCompat.Builder(
						ctx,
						CHANNEL_ID)
						.setSmallIcon(R.drawable.wf_ic_stat_action_required)
						.setContentTitle(ctx.getString(R.string.cell_consumption))
						.setContentText(ctx.getString(R.string.cell_consumption_when_screen_off))
						.setPriority(NotificationCompat.PRIORITY_DEFAULT);

		NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelName = ctx.getString(R.string.cell_consumption_chanel_name);
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(mChannel);
		}
		notificationManager.notify(3, builder.build());
	}

	/**
	 * A null mode is logged and ignored, leaving both modes unchanged. The bridge hears about the
	 * new mode only when the cross-platform mode types differ. The commands listener is told only
	 * when the engine mode types differ. So two engine modes that map to the same cross-platform
	 * type reach only the listener, while doModeSwitch runs in every case.
	 */
	@Override
	public void setNextConnMode(BaseConnectionMode nextConnectionMode) {
		if(nextConnectionMode== null) {
			LOG.w("setNextConnectionMode: given next mode is null - this should never happen - ABORTING!");
			return;
		}
		m_prevConnMode = m_currConnMode;
		m_currConnMode = nextConnectionMode;
		LOG.i("---> new connection mode set to ", m_currConnMode.type(), " prevMode=",m_prevConnMode.type(), " Stack:", WeFiUtilExt.getStackTraceStr());
		if(CrossConversion.fromWeFiConnectionModeType(m_prevConnMode.type()) != CrossConversion.fromWeFiConnectionModeType(m_currConnMode.type())) {
			cpBridge().notifyConnectionModeStatus(m_currConnMode.type(), apMan().activeAp());
		}
		m_currConnMode.doModeSwitch(this);
		if(m_prevConnMode.type() != m_currConnMode.type()) {
			m_wefiCmdsLstnr.onConnectionModeChanged(m_prevConnMode, m_currConnMode);
		}
	}

	@Override
	public BaseConnectionMode currConnMode() {
		return this.m_currConnMode;
	}

	@Override
	public BaseConnectionMode prevConnMode() {
		return this.m_prevConnMode;
	}

	/**
	 * Reads the monitor mode kept by SingleWeFiApp, so it reflects both setClientStartMode and
	 * provisioning changes.
	 */
	public ProvisionClientMode getClientStartMode() {
		return SingleWeFiApp.getInstance().monitorMode();
	}

	@Override
	public void setClientStartMode(ProvisionClientMode serverClientMode) {
		SingleWeFiApp.getInstance().setMonitorMode(serverClientMode);
	}

	// ===========================================================
	// Methods
	// ===========================================================
	private void initCrossPlatform(
			TInitMode initMod, 
			ApMgrObserverItf apObserver,
			ServerTalkerObserverItf serverTalkerObserverItf,
			WeFiMeasurementsLstnr measurementsLstnr,
			TDeviceOperationMode devOpMode, 
			TPowerSupply powSupp, 
			TScreenState devScreenState,
			TWiFiCardState wiFiCardState, 
			TCellCardState cellCardState, 
			TConnMode defaultConnectionMode,
			WfCacheConfigItf cacheConfig,
			WfNotifDisplayerItf notifDisplayer,
			String commandInput_,
			WfUxtUploaderObserver uxtUploaderObserverItf,
			WfAuditConnObserverItf offloadStateMgr,
			long monthlyLimit,
			WfFloodgate.TrafficWatcher.OnLimitMeetListener smallLimitListener,
			WfFloodgate.TrafficWatcher.OnLimitMeetListener dayLimitListener,
			PowerManager powerManager)
			throws Exception {
		// Passes every argument unchanged, plus this context, to the bridge. Any exception goes up
		// to init and stops it before the AP manager and the connection mode are created.
		LOG.i("Creating and initializing cross platform");
		m_crossBridge.init(
				this, 
				initMod, 
				apObserver, 
				serverTalkerObserverItf,
				measurementsLstnr, 
				devOpMode, 
				powSupp, 
				devScreenState, 
				wiFiCardState, 
				cellCardState, 
				defaultConnectionMode,
				cacheConfig,
				notifDisplayer,
				commandInput_,
				uxtUploaderObserverItf,
				offloadStateMgr,
				monthlyLimit,
				smallLimitListener,
				dayLimitListener,
				powerManager);
		LOG.i("Cross platform creation and initialization finished");
	}
	
	public EngineEventsLstnr engineLstnr() {
		return m_engnEvntsLsnr;
	}

	public ApListManItf apMan() {
		return this.m_apLstMan;
	}
	
	public CrossPlatformBridge cpBridge() {
		return this.m_crossBridge;
	}
	
	public void setOsState(OSState osState) {
		this.m_osState = osState;
	}
	
	public OSState osState(){
		return m_osState;
	}

	public EngineState engineState(){
		return this.m_engnState;
	}

	public WeFiLocationDetector locationDetector() {
		return this.m_currentLocation;
	}

	@Override
	public long lastMeasurementCall() {
		return m_lastMeasurementCall;
	}

	@Override
	public long lastAppMeasurementCall() {
		return m_lastAppMeasurementCall;
	}

	/**
	 * Get latest GSM and WiFi traffic data from OS
	 * and add info into Engine State (params and stats)
	 */
	@Override
	public void readInterfaceTrafficInfo(){
		// A call on any thread other than the engine core only submits MsrRunnable and returns at
		// once, without reading or stamping the time. The runnable's onRun then calls this method
		// again from the ENGINE_CORE pool.
		try{
			// if called not from engine core thread - send an event to measurement thread 
			if (!Thread.currentThread().getName().equals(PoolExecutor.ENGINE_CORE.name())) {
				// generate an event
				this.sendMeasurementEvent.submitOnThreadPool();
				return;
			}
			// register the fact that the engine has been woken up
			m_lastMeasurementCall = WeFiTimeType.currentTimeMillis();
			
			// for each interface type - read and update state - unless we have a max-IF and this is not it
			for (WeFiDataConnectionType interfaceType : WeFiDataConnectionType.values()) {
				// Reads interfaces in enum declaration order and stops after the max type. With
				// the default WIFI, any type declared after WIFI is skipped.
				readInterfaceTraffic(interfaceType);
				// if that's the max-IF - don't read more - we don't care
				if (interfaceType.equals(m_maxWeFiDataConnectionType))
					break;
			}
			TrafficCounter.logAllInterfaceTable();
		}catch(Throwable th){
			// Any failure, including a null OS state, is reported and swallowed, so callers never
			// see it.
			ErrorReportsMngr.errorReport(th);
		}
	}

	@Override
		public void readApplicationsTrafficInfo() {
		// Stamps the time before the update, then has the watcher refresh the per-app counters and
		// tells the events listener if one is set.
		m_lastAppMeasurementCall = WeFiTimeType.currentTimeMillis();

		m_trafficWtchr.updateRunningAppsTraffic();

		if(m_engnEvntsLsnr != null){
			m_engnEvntsLsnr.onAppTrafficMeasurement();
		}
	}

	/**
	 * Read given interface data traffic report from OS and add it into Engine State
	 */
	private void readInterfaceTraffic(WeFiDataConnectionType interfaceType) {
		// Only non-null, valid measurements are stored and announced. Wi-Fi measurements also go
		// to the offload manager when it exists.
		if (shouldSendMeasurement(interfaceType)) {
			TrafficMeasurement measurement = TrafficCounter.readInterfaceTraffic(interfaceType);
			if(measurement != null && measurement.isValid()) {
				LOG.ds("readInterfaceTraffic [", interfaceType,"] Measured: " , measurement);
				engineState().addTrafficMeasurement(interfaceType, measurement);
				if(m_engnEvntsLsnr != null) {
					m_engnEvntsLsnr.onMeasurement(interfaceType);
				}
				if(m_offloadStateMgr != null && interfaceType == WeFiDataConnectionType.WIFI)
					m_offloadStateMgr.notifyTraffic(measurement);
			}
			else
				LOG.ds("readInterfaceTraffic [", interfaceType,"]  - NOT VALID");
		}
	}

	/**
	 * Wi-Fi counts only when its state is CONNECTED. Mobile counts only when cell info exists and
	 * its data state is CONNECTED. Any other interface type falls through to false.
	 */
	private boolean shouldSendMeasurement(WeFiDataConnectionType interfaceType){
		boolean send = false;
		switch(interfaceType){
			case WIFI:
				WiFiState currentWiFiState = m_osState.wifiState();
				if(WiFiState.CONNECTED.equals(currentWiFiState)){
					send = true;
				}

				break;

			case MOBILE:
				WeFiCellInfoGetter cellInfoGetter = m_osState.cellInfo();
				if(cellInfoGetter != null){
					WeFiCellDataState currentCellDataState = cellInfoGetter.getCellDataState();
					if(WeFiCellDataState.CONNECTED.equals(currentCellDataState)){
						send = true;
					}
				}
				break;
		}
		return send;
	}

	/**
	 * Searches depth-first: each subfolder is searched before the entry's own path is tested, and
	 * the first path containing "prov_" in any letter case is returned. The full path is tested,
	 * so a match in a parent folder name also counts. If listFiles returns null, the resulting
	 * exception is reported and that level returns null, while the caller's loop goes on.
	 */
	private File findProvisionFile(String startPath) {
		File file = null;
		File directory = null;
		try {
			directory = new File(startPath);

			for (File f : directory.listFiles()) {
				if(f.isDirectory()) {
					file = findProvisionFile(f.getPath());
					if(file != null) {
						return file;
					}
				}
				if (f.getPath().toLowerCase(Locale.US).indexOf("prov_") != -1) {
					return f;
				}
			}
		}
		catch(Exception e) {
			ErrorReportsMngr.errorReport(e);
		}
		return file;
	}

	/**
	 * Reads the whole file through findFields, then handles the client mode. The server provision
	 * mode is saved every time, even when it is DONT_CARE. For any other value, a changed mode is
	 * stored and the init service intent is sent, except that ACTIVE_MODE is refused when this
	 * engine is not the connection manager. The bridge is then notified of the current mode
	 * whether or not anything changed. A file that does not exist does nothing.
	 */
	public void OnProvisionFileChange(String file) {
		File provFile = null;
		BufferedReader br = null;
		FileInputStream fis = null;
		CarrierConfiguration fileConf = new CarrierConfiguration();
		try {
			provFile = new File(file);

			if (provFile.exists()) {
				fis = new FileInputStream(provFile);
				br = new BufferedReader(new InputStreamReader(fis));;
				String line = null;
				while ((line = br.readLine()) != null) {
					findFields(line, fileConf);
				}
				ProvisionClientMode oldMode = SingleWeFiApp.settingChanger().monitorMode();
				ProvisionClientMode newMode = fileConf.getMonitorMode();
				EnginePrefs.getInstance().setServerProvisionClientMode(newMode);
				boolean isConnectionManager = EnginePrefs.getInstance().getConnectionManager();
				if(newMode != ProvisionClientMode.DONT_CARE){
					if(oldMode != newMode) {
						if(!isConnectionManager && newMode.equals(ProvisionClientMode.ACTIVE_MODE)){
							//in a case we are not connection manager we should not go to active mode
							LOG.w("OnProvisionFileChange - not switching to active mode since this engine is not connection manager");
						}
						else {
							SingleWeFiApp.debugToast(true, "Switching to " + newMode);
							SingleWeFiApp.settingChanger().setMonitorMode(newMode);
							MultipleInstancesHelper.sendInitServiceIntent(SingleWeFiApp.getInstance().App(), "change client mode after get new provisioning", null);
						}
					}
					// report the current connection mode so the provisioning is sent to the server
					cpBridge().notifyConnectionModeStatus(m_currConnMode.type(), apMan().activeAp());
				}
			}
		} catch (Exception e) {
			ErrorReportsMngr.errorReport(e);
			Log.d("ErrorReportsMngr:", e.getMessage());
		} finally {
			if(br != null){
				try{
					br.close();
				}catch(IOException e1){
					// ignored
				}
			}
			if(fis != null ){
				try{
					fis.close();
				}catch(Exception e){
					ErrorReportsMngr.errorReport(e);
				}
			}
		}
	}

	/**
	 * Each of the four tags is looked up independently, so one line may set several values. A
	 * result of -1 means the tag is absent or unparsable, and the configuration field is left
	 * unchanged.
	 */
	private void findFields(String line, CarrierConfiguration fileConf) {
		long rxThreshold = getValue(line,"<RxThreshold>".toLowerCase(Locale.US), -1L);
		if(rxThreshold != -1L) {
			LOG.i("<RxThreshold> is ", String.valueOf(rxThreshold));
			fileConf.setRxTrsh(rxThreshold);
		}
		long rxThresholdTime = getValue(line,"<RxThresholdTime>".toLowerCase(Locale.US), -1L);
		if(rxThresholdTime != -1L) {
			LOG.i("<RxThresholdTime> is ", String.valueOf(rxThresholdTime));
			fileConf.setRxTrshTime(rxThresholdTime);
		}
		long latencyThreshold = getValue(line,"<LatencyThreshold>".toLowerCase(Locale.US), -1L);
		if(latencyThreshold != -1L) {
			LOG.i("<LatencyThreshold> is ", String.valueOf(latencyThreshold));
			fileConf.setLatencyTrsh(latencyThreshold);
		}
		long latencyThresholdTime = getValue(line,"<LatencyThresholdTime>".toLowerCase(Locale.US), -1L);
		if(latencyThresholdTime != -1L) {
			LOG.i("<LatencyThresholdTime> is ", String.valueOf(latencyThresholdTime));
			fileConf.setLatencyTrshTime(latencyThresholdTime);
		}
	}

	/**
	 * Finds the tag case-insensitively and returns the text up to the next "<", parsed as a long.
	 * Example: "<RxThreshold>500</RxThreshold>" searched with "<rxthreshold>" gives b = 0,
	 * startIndex 13, endIndex 16 and the value 500. The closing ">" in the tag keeps
	 * "<rxthreshold>" from matching inside "<rxthresholdtime>". A missing closing "<", or text
	 * that Long.parseLong rejects such as " 500", returns defValue.
	 */
	private long getValue(String line, String toFind, long defValue){
		long value = defValue;
		String s = line.toLowerCase(Locale.US);
		int b = s.indexOf(toFind);
		if (b != -1){
			int startIndex = b + toFind.length();
			if((startIndex > -1) && (startIndex >= toFind.length())){
				int endIndex = line.indexOf("<", startIndex);
				if(endIndex > -1) {
					String stringValue = line.substring(startIndex, endIndex);
					try {
						value = Long.parseLong(stringValue);
					}
					catch(Exception e) {
						LOG.w("Error parsing value, line=",line, " toFind=",toFind, " in ", this.getClass().getName());
					}
				}
			}
		}
		return value;
	}

	@Override
	public void setCellWaitForScanTimeStamp(long lastCellDisconnectTimestamp) {
		this.m_cellWaitForScanTimeStamp = lastCellDisconnectTimestamp;
	}

	@Override
	public long cellWaitForScanTimeStamp() {
		return this.m_cellWaitForScanTimeStamp;
	}

	@Override
	public void setFirstScanArrivedAfterWiFiOn(boolean firstArrived) {
		LOG.ds("m_firstScanArrivedAfterWiFiOn: "+m_firstScanArrivedAfterWiFiOn , " -> "+firstArrived ," ");

		m_firstScanArrivedAfterWiFiOn = firstArrived;
	}

	public boolean firstScanArrivedAfterWiFiOn() {
		LOG.ds("m_firstScanArrivedAfterWiFiOn = "+m_firstScanArrivedAfterWiFiOn ," ");

		return m_firstScanArrivedAfterWiFiOn;
	}

	/**
	 * Get latest associating start timestamp (System Time)
	 */
	@Override
	public long lastAssociatingStartTime() {
		return this.m_associatStartTime;
	}
	/**
	 * Mark the time it happens
	 */
	public void associatingStarted() {
		// Uses the same WeFiTimeType clock as the other time stamps in this class, so callers can
		// compare them directly.
		m_associatStartTime = WeFiTimeType.currentTimeMillis();
	}

	@Override
	public void setCommCacheDwnldInPrgrs(boolean b) {
		m_cacheDownStart = b;
		
	}

	@Override
	public boolean getCommCacheDwnldInPrgrs() {
		return m_cacheDownStart;
	}

	@Override
	public long lastWiFiEnablingTime() { return m_lastWiFiEnablingTime; }
	@Override
	public void setWiFiEnablingTimeNow() {
		m_lastWiFiEnablingTime = WeFiTimeType.currentTimeMillis();
	}

	@Override
	public ApplicationTraffic[] getAppTrafficData() {
	return m_trafficWtchr.deepCloneCurrentAppsTraffic();
	}

	/**
	 * A null AP manager or active AP gives the defaults cp=false, CTG_NONE and APA_NONE. A null
	 * manager or list prints the size as "null", so the AP part can be printed before init creates
	 * the manager.
	 */
	@Override
	public String toString() {
		 StringBuilder 	sb = new StringBuilder(120); //approximated number;
		 AccessPointItf aAp = null; 
		 if(apMan() != null)
			 aAp = apMan().activeAp();
		 	boolean cp = false;
		 	TCategory cat = TCategory.CTG_NONE;
		 	TAffinity aff = TAffinity.APA_NONE;
		 	if(aAp != null) {
		 		cp	= aAp.IsCaptive();
		 		cat = aAp.GetCategory();
		 		aff = aAp.GetAffinity();
		 	}

			String size = apMan() != null && apMan().apList() != null ?  String.valueOf(apMan().apList().size()) : "null";

		 sb.append("{").append("CM=").append(m_currConnMode).append(",")
		 .append("PM=").append(m_prevConnMode).append(",")
		 .append("domId=").append(WeFiPrefsDefaults.getInstance().engine_getDomainId()).append(",")
		 .append("groups=").append(EnginePrefs.getInstance().getWfGroupIds()).append(",")
		 .append("(connSetting:").append(EnginePrefs.getInstance().getWfConnectivitySettings()).append(")")
		 .append("(aAp=").append(aAp).append(",cp=").append(cp).append(")")
		 .append(",cat=").append(cat).append(",")
		 .append(",aff=").append(aff).append(",")
		 .append("(EState=").append(engineState()).append(")")
			.append(", (list size=").append(size).append(")")
		 .append("\n").append("(osState:").append(osState()).append("),\n")
		 .append("(FloodgateDebugString: ").append(m_crossBridge.getFloodgateDebugString()).append(")")
		 .append("}");
		 		 
		 return sb.toString();
	}

	@Override
	public long getLastConnectedTime() {
		return m_lastConnectedTime;
	}

	@Override
	public void setLastConnectedTime(long currentTime) {
		this.m_lastConnectedTime = currentTime;
	}

	@Override
	public LimitedList<ActivityDetails> getLastOpenActivities() {
		return m_lastOpenActivities;
	}

	/**
	 * Null or empty names are dropped. Otherwise the entry returned by getNext is overwritten with
	 * the name and time, so no new ActivityDetails is created here.
	 */
	public void addLastActivity(String name, long openedTime) {
		// Ignore bad names.
		if (TextUtils.isEmpty(name) == true) {
			return;
		}

		ActivityDetails details = m_lastOpenActivities.getNext();
		details.setName(name);
		details.setLastOpenedTime(openedTime);
	}

	@Override
	public boolean isWiFiSettingActivityOpen() {
		// The answer comes from LimitedList.containsOne, checked against
		// BaseUtilExt.WIFI_SETTING_ACTIVITIES over the recorded activities.
		return m_lastOpenActivities.containsOne(BaseUtilExt.WIFI_SETTING_ACTIVITIES);
	}

	public void reportWifiSettingActivity(String activityName) {
		if (m_wifiSettingActivityReporter != null) {
			m_wifiSettingActivityReporter.checkForWifiSettingActivity(activityName);
		}
	}

	@Override
	public UgmManager ugmMngr() {
	return m_ugmMngr;
	}

	/**
	 * Bound to the ENGINE_CORE pool so its onRun re-enters readInterfaceTrafficInfo on a core
	 * thread. The thread name check there relies on core threads carrying
	 * PoolExecutor.ENGINE_CORE.name().
	 */
	private class MsrRunnable extends WeFiRunnable {
		MsrRunnable() { super(PoolExecutor.ENGINE_CORE, "sendMesurementEvent"); }
		@Override
		public void onRun() throws Exception {
			readInterfaceTrafficInfo();
		}
	}
	
	public void stopMotionService() {
		// No recognizer when its creation in init failed.
		if (m_activityRecognizer != null) {
			m_activityRecognizer.removeActivityUpdates();
		}
	}

	/**
	 * m_sensorManager is created in init, so this needs init to have run first.
	 */
	public void enableSensorManager(boolean enable) {
		if(enable){
			m_sensorManager.enableSensorListener();
		}
		else{
			m_sensorManager.disableSensorListener();
		}
	}


	/**
	 * Left null when creating the recognizer fails in init.
	 */
	private WeFiActivityRecognizerItf 		m_activityRecognizer;
	/**
	 * Set at the start of init and used by setNextConnMode when the mode type changes.
	 */
	private WeFiCmdsLstnr m_wefiCmdsLstnr;

	static {
		// Values are computed as doubles: 1024 * 1024 * 128 / 8 = 16,777,216 for MOBILE, and 1024
		// * 1024 * 400 / 8 = 52,428,800 for WIFI.
		MAX_BW_BYTES_PER_SEC.put(WeFiDataConnectionType.MOBILE, 1024.0 * 1024.0 * 128.0 / 8.0); 
		MAX_BW_BYTES_PER_SEC.put(WeFiDataConnectionType.WIFI,   1024.0 * 1024.0 * 400.0 / 8.0);  
	}
}
