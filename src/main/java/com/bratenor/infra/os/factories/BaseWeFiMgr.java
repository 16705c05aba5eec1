/*
 * Adapts WiFiCoreMethods to the platform WifiManager taken from the application context; most
 * methods pass straight through. getConnectionInfo wraps the platform info in WeFiWiFiData and
 * returns null when Wi-Fi is off or the call fails. startScan records each result in
 * WiFiScanCounter and logs the caller's stack. Hotspot status is read through reflection. The
 * first instance in a process also fixes a static file path under the app's home directory.
 */
package com.bratenor.infra.os.factories;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.bratenor.engine.profiles.accesspoints.BaseConnection;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.ext.util.infra.GlobalExt;
import com.bratenor.ext.util.infra.WeFiUtilExt;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.wifi.WeFiWiFiData;
import com.bratenor.infra.wifi.WiFiData;
import com.bratenor.types.sys.TMobileHotspotState;

import java.io.File;
import java.util.List;

abstract class BaseWeFiMgr implements WiFiCoreMethods {
    private static final String MAC_DIR  = "WiFiData"  ;
    private static final String MAC_FILE = "data.bin" ;
    /**
     * Set once per process by the first instance, as <home>/app_WiFiData/data.bin; later instances
     * reuse it.
     */
    public static File s_macFile;

    final WifiManager m_wifiMngr;
    BaseWeFiMgr(Context c) {
        // The application context keeps the manager from being bound to a shorter-lived context.
        this.m_wifiMngr = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        setMacFile(c);
    }

    private void setMacFile(Context c) {
        if (s_macFile == null) {
            String baseDir = WeFiUtilExt.getHomeDir(c);
            String macDir = baseDir+"/app_"+MAC_DIR;
            File mdf = new File(macDir);
            mdf.mkdirs();
            s_macFile = new File(macDir, MAC_FILE);
        }
    }
    
    /*
     * (non-Javadoc)
     * @see com.bratenor.infra.os.factories.WiFiCoreMethods#getConnectionInfo()
     */
	@Override
    public WiFiData getConnectionInfo() {
        WiFiData wcd = null; 
        try { 
            // Returns null when Wi-Fi is disabled or the call throws;
            // BaseCmdsImpl.getSupplicantState then answers UNINITIALIZED.
            if (isWifiEnabled()) { 
                wcd = new WeFiWiFiData(m_wifiMngr.getConnectionInfo());
            }
        } catch (Exception ex) {
            SdkService.LOG.e("Failed to get connectivity info: ", ex.getMessage()); 
        }       
        return wcd;
    }


    /*
     * (non-Javadoc)
     * @see com.bratenor.infra.os.factories.WiFiCoreMethods#getWifiState()
     */
	@Override
    public int getWifiState() {
        return m_wifiMngr.getWifiState();
    }
    /*
     * (non-Javadoc)
     * @see com.bratenor.infra.os.factories.WiFiCoreMethods#isWifiEnabled()
     */
	@Override
    public boolean isWifiEnabled() {
        return m_wifiMngr.isWifiEnabled();
    }

    /*
     * (non-Javadoc)
     * @see com.bratenor.infra.os.factories.WiFiCoreMethods#startScan()
     */
	@Override
    public boolean startScan() {
        boolean res = m_wifiMngr.startScan();        
        // The counter gets the result whether the scan started or not.
        WiFiScanCounter.setStartScanCount(res);
        SdkService.LOG.i("<S> startScan result= "+res, " ",WeFiUtilExt.getStackTraceStr());
		return res;
	}
   
    /*
     * (non-Javadoc)
     * @see com.bratenor.infra.os.factories.WiFiCoreMethods#addNetworks(java.util.List)
     */
	@Override
	public void addNetworks(List<BaseConnection> connections) {
	}
	
    /*
     * (non-Javadoc)
     * @see com.bratenor.infra.os.factories.WiFiCoreMethods#removeNetworks(java.util.List)
     */
	@Override
	public void removeNetworks(List<BaseConnection> connections) {
	}

    /*
     * (non-Javadoc)
     * @see com.bratenor.infra.os.factories.WiFiCoreMethods#getDhcpInfo()
     */
	@Override
    public DhcpInfo getDhcpInfo() {
        return m_wifiMngr.getDhcpInfo();
    }

    @Override
    public TMobileHotspotState getWiFiHotspotStatus() {
         boolean wifiApIsOn = false;
        // isWifiApEnabled is looked up by reflection only from API 8 (FROYO); any failure is
        // reported and counts as off.
        if (GlobalExt.apiLevel()>= Build.VERSION_CODES.FROYO) {
             try {
                        wifiApIsOn = ((Boolean) m_wifiMngr.getClass().getMethod("isWifiApEnabled")
                                        .invoke(m_wifiMngr)).booleanValue();
                } catch (Exception e) {
                    ErrorReportsMngr.errorReport(e);
                }

            }
        // Only a true reflective result maps to MHS_ACTIVATED; every other case maps to
        // MHS_DEACTIVATED.
        if (wifiApIsOn) {
            return TMobileHotspotState.MHS_ACTIVATED;
        }
        return TMobileHotspotState.MHS_DEACTIVATED;
    }
}
