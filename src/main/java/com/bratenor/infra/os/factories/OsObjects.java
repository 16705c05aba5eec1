/*
 * Holds the process's OS-facing objects behind OsObjectsItf. init publishes a single factory tied
 * to the application context, and each command set or manager is then built lazily on first
 * request and cached under the instance lock. cellCmds builds its dependencies through the other
 * getters, so they share the same telephony, subscription and connectivity instances.
 */
package com.bratenor.infra.os.factories;

import android.content.Context;
import android.location.LocationManager;
import android.text.TextUtils;

import com.bratenor.datapolling.factories.advertising.AdvertisingInfo;
import com.bratenor.datapolling.permissions.PermissionType;
import com.bratenor.engine.wifi.WiFiCmdsImpl;
import com.bratenor.support.cell_identity.WfCellIdentitySupport;
import com.bratenor.support.cell_identity.WfCellSupportItf;
import com.bratenor.support.cell_identity.WfDeviceSupportItf;

/**
 * The per-process OS factory. init gives it the app's context at process start; factory() is
 * null before that.
 */
public class OsObjects implements OsObjectsItf
{
	/**
	 * Volatile so factory can read it without taking the class lock that init holds.
	 */
	private static volatile OsObjects s_factory;

	private final Context m_ctx;
	private WiFiCommands m_wifiCmds;
	private CellCommands m_cellCmds;
	private ConnectivityMngrItf m_connMgr;
	private TelephonyMngrItf m_telMgr;
	private SubscriptionMgrItf m_subMgr;
	private WfCellIdentitySupport m_cellSupport;

	private OsObjects(Context ctx)
	{
		m_ctx = ctx;
	}

	/**
	 * Also gives PermissionType its context. Calls with the same application context keep the
	 * objects already made.
	 */
	public static synchronized void init(Context ctx)
	{
		Context app = ctx.getApplicationContext();
		// Compares contexts by identity. A different application context replaces the whole
		// factory and drops every cached object.
		if (s_factory == null || s_factory.m_ctx != app)
		{
			// PermissionType gets the context before the new factory is published, so permission
			// checks work for anyone who then sees it.
			PermissionType.setContext(app);
			s_factory = new OsObjects(app);
		}
	}

	public static OsObjectsItf factory()
	{
		return s_factory;
	}

	@Override
	public synchronized WiFiCommands wifiCmds()
	{
		if (m_wifiCmds == null)
		{
			m_wifiCmds = new WiFiCmdsImpl(new WeFiWiFiMgr(m_ctx));
		}
		return m_wifiCmds;
	}

	@Override
	public synchronized CellCommands cellCmds()
	{
		if (m_cellCmds == null)
		{
			// Reentrant locking lets this synchronized getter call the other synchronized getters
			// on the same instance.
			m_cellCmds = new CellCmdsImpl(m_ctx, telephonyMgr(), subscriptionMgr(), connectivityMgr());
		}
		return m_cellCmds;
	}

	@Override
	public synchronized ConnectivityMngrItf connectivityMgr()
	{
		if (m_connMgr == null)
		{
			m_connMgr = new WeFiConnectivityMgr(m_ctx);
		}
		return m_connMgr;
	}

	@Override
	public synchronized TelephonyMngrItf telephonyMgr()
	{
		if (m_telMgr == null)
		{
			m_telMgr = new WeFiTelephonyMgr(m_ctx);
		}
		return m_telMgr;
	}

	@Override
	public synchronized SubscriptionMgrItf subscriptionMgr()
	{
		if (m_subMgr == null)
		{
			m_subMgr = new WeFiSubscriptionMgr(m_ctx);
		}
		return m_subMgr;
	}

	@Override
	public LocationManager locationManager()
	{
		// Not cached: the system service is fetched on every call.
		return (LocationManager) m_ctx.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public WfDeviceSupportItf getDeviceSupport()
	{
		return cellSupport();
	}

	@Override
	public WfCellSupportItf getSupportCellIdentity()
	{
		return cellSupport();
	}

	/**
	 * Both support getters return this same lazily made object.
	 */
	private synchronized WfCellIdentitySupport cellSupport()
	{
		if (m_cellSupport == null)
		{
			m_cellSupport = new WfCellIdentitySupport();
		}
		return m_cellSupport;
	}

	@Override
	public String getAdvertisingId(String id)
	{
		// A non-empty id is returned unchanged and the advertising lookup is skipped.
		return !TextUtils.isEmpty(id) ? id : AdvertisingInfo.getAdvertisingId(m_ctx);
	}
}
