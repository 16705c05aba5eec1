/*
 * Wraps the Android connectivity service taken from the context and answers network queries for
 * the rest of the package. Most queries go straight to the service. Two service methods are looked
 * up once by reflection in the constructor and called later; if a lookup or a call fails, the
 * failure is logged and a permissive default is returned instead. The active connection is
 * classified as Wi-Fi, cellular or none: on API 23 and up this uses the active network's interface
 * name, and on older releases it uses the factory's Wi-Fi and cell command objects.
 */
package com.bratenor.infra.os.factories;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.types.hes.TConnType;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.lang.reflect.Method;

/**
 * Provides access to OS content providers: connectivity service
 * 
 */
public class WeFiConnectivityMgr implements ConnectivityMngrItf {	
	private ConnectivityManager m_conMn;
    /**
     * Reflective handle found in the constructor; it stays null when the lookup fails, and
     * getMobileDataEnabled then reports true.
     */
    private Method mGetMobileDataEnabledMethod = null;
    /**
     * Reflective handle found in the constructor; it stays null when the lookup fails, and
     * getRestrictBackgroundStatus then reports RESTRICT_BACKGROUND_STATUS_DISABLED.
     */
    private Method mGetRestrictBackgroundStatus = null;
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger( LogSection.CONNECTIVITY_MGR );
	/**
	 * Create and init instance
	 * @param context -  context object
	 */
	public WeFiConnectivityMgr(Context context) {
		m_conMn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        try {
            // The method is searched on the runtime class of the service object, and
            // getDeclaredMethod only sees methods declared directly on that class, not inherited
            // ones.
            Class connMgrClass = Class.forName(m_conMn.getClass().getName());
            Method method = connMgrClass.getDeclaredMethod("getMobileDataEnabled");
            // setAccessible lets the method be invoked even when its declaration is not public.
            method.setAccessible(true);
            mGetMobileDataEnabledMethod = method;
        } catch (Exception e) {
            LOG.w("getMobileDataEnabled not found. ", e.getMessage());
        }

        // Each lookup has its own try block, so a failed first lookup does not stop the second.
        try {
            Class connMgrClass = Class.forName(m_conMn.getClass().getName());
            Method method = connMgrClass.getDeclaredMethod("getRestrictBackgroundStatus");
            method.setAccessible(true);
            mGetRestrictBackgroundStatus = method;
        } catch (Exception e) {
            LOG.w("getRestrictBackgroundStatus not found. ", e.getMessage());
        }
	}

	@Override
	public NetworkInfo[] getAllNetworkInfo() {
		return m_conMn.getAllNetworkInfo();
	}
	@Override
	public NetworkInfo getNetworkInfo(WeFiDataConnectionType connType) {
		 // The type's getValue() is passed as the platform's integer network type.
		 return m_conMn.getNetworkInfo(connType.getValue());
	}

	@Override
	public NetworkInfo getActiveNetworkInfo() {
		return m_conMn.getActiveNetworkInfo();
	}

	@Override
	public boolean getMobileDataEnabled(){
        Method method = mGetMobileDataEnabledMethod;
        if (method == null){
            return true;
        }
        // assume we have mobile data if we cant detect that we dont
        boolean mobDataEnabled = true;
	    try {
            // Any failure here, including a result that cannot be unboxed to boolean, leaves the
            // optimistic default of true.
            mobDataEnabled = (boolean) mGetMobileDataEnabledMethod.invoke(m_conMn);
        } catch (Exception e) {
            LOG.e("could not execute getMobileDataEnabled. ", e.getMessage());
        }

        return mobDataEnabled;
    }

    public int getRestrictBackgroundStatus(){
        Method method = mGetRestrictBackgroundStatus;
        if (method == null){
            return ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED;
        }
        int status = ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED;
        try {
            // On any invoke or cast failure, status keeps the "disabled" default set above.
            status = (int) mGetRestrictBackgroundStatus.invoke(m_conMn);
            LOG.d("getRestrictBackgroundStatus: ", status);
        } catch (Exception e) {
            LOG.e("could not execute getRestrictBackgroundStatus. ", e.getMessage());
        }

        return status;
    }

    /**
     * Needs API 23 for getActiveNetwork. An interface name containing "wlan" means Wi-Fi, for
     * example "wlan0" gives CNT_WIFI. Any other name, or missing link properties, falls through to
     * CNT_CELL, for example "rmnet0" gives CNT_CELL.
     */
    private TConnType getConnTypeApi23() {

        Network activeNetwork = m_conMn.getActiveNetwork();
        // No active network means no connection at all, so the interface check is skipped.
        if (activeNetwork == null){
            return TConnType.CNT_NONE;
        }
        LinkProperties linkProperties = m_conMn.getLinkProperties(activeNetwork);
        if (linkProperties != null && linkProperties.getInterfaceName() != null) {
            LOG.d("getConnTypeApi23 Interface is ", linkProperties.getInterfaceName());
            if (linkProperties.getInterfaceName().contains("wlan")) {
                return TConnType.CNT_WIFI;
            }
        }

        return TConnType.CNT_CELL;
    }

	@Override
	public TConnType getActiveConnectionType(){
		TConnType res = TConnType.CNT_NONE;
        // Chooses the API 23 path by SDK level; older devices use the Wi-Fi IP and the cell data
        // state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            res = getConnTypeApi23();
        } else {
            CellCommands cellCmds = OsObjects.factory().cellCmds();

            // A nonzero Wi-Fi IP counts as Wi-Fi. It is checked first, so Wi-Fi wins when both
            // links are up.
            if (OsObjects.factory().wifiCmds().getIp() != 0) {
                res = TConnType.CNT_WIFI;
            } else //--- else, check if it is connected to a cellular network
            {
                // Only a result equal to CONNECTED sets CNT_CELL; any other state leaves CNT_NONE.
                if (cellCmds.getCellDataState(WeFiCellDataState.DISCONNECTED) == WeFiCellDataState.CONNECTED)
                    res = TConnType.CNT_CELL;
            }
        }
		LOG.i("Active Connection is ", res);
		return res;		
	}			
}
