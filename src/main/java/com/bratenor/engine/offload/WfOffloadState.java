/*
 * Holds the engine's mutable offload snapshot: user identity, current Wi-Fi access point, traffic
 * measurement, audit session, screen state, location and engine data. Package-private setters
 * update it and log most changes. Public getters expose it through IOffloadState. clone() produces
 * a copy whose other fields point at the same objects as this one, while the access point is
 * copied only after it has changed. A dirty flag records access-point changes so that repeated
 * clones can reuse one cached access-point copy.
 */
package com.bratenor.engine.offload;

import android.text.TextUtils;

import com.bratenor.infra.offload.IOffloadState;
import com.bratenor.infra.offload.TApType;
import com.bratenor.infra.offload.TCaptiveBypassOwner;
import com.bratenor.infra.offload.TProfileCreator;
import com.bratenor.infra.offload.TWifiConnEstablisher;
import com.bratenor.sdk.common.ILocation;
import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.types.TAffinity;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

public class WfOffloadState implements IOffloadState
{
    private final static LoggerWrapper THIS_LOG= LoggerWrapper.getLogger(LogSection.OFFLOAD_STT);
    private WfUserIdentify        mUserIdentify;
    /**
     * Set by every access-point mutation; clone() clears it once it has made a fresh access-point
     * copy.
     */
    private boolean               mAccessPointChanged = false;
    private WfAccessPoint         mAccessPoint;
    private WfAccessPoint         mAccessPointClone; //only used within clone function
    private TrafficMeasurement    mTrafficMeasurement;
    private long                  mAuditSessionId;
    private boolean               mIsScreenOn;
    private ILocation             mLocation;
    private WfEngineData          mEngineData;

    WfOffloadState()
    {
    }

    @Override
    public WfUserIdentify getUserIdentify()
    {
        return mUserIdentify;
    }
    void setUserIdentify(WfUserIdentify userIdentify)
    {
        mUserIdentify = userIdentify;
        THIS_LOG.d("setUserIdentify: userIdentify=", userIdentify);
    }

    @Override
    public WfAccessPoint getAccessPoint()
    {
        return mAccessPoint;
    }

    /**
     * Applies internet status only when both ssid and bssid match the current access point;
     * TextUtils.equals treats two nulls as equal. A mismatch or a missing access point is logged
     * as a warning and changes nothing.
     */
    void setInternetState(String ssid, String bssid, boolean hasInternet, TApType apType, TCaptiveBypassOwner bypassOwner)
    {
        if (mAccessPoint != null)
        {
            if (TextUtils.equals(ssid, mAccessPoint.getSsid())  &&
                    TextUtils.equals(bssid, mAccessPoint.getBssid()))
            {
                mAccessPoint.setHasInternet(hasInternet);
                mAccessPoint.setApType(apType);
                mAccessPoint.setCaptiveBypassOwner(bypassOwner);
                // Changing fields in place still marks the state dirty, because the cached clone
                // holds the old values.
                mAccessPointChanged = true;
                THIS_LOG.d("setInternetState: newAccessPoint=", mAccessPoint);
            }
            else
            {
                THIS_LOG.w("setInternetState called but not the same AP: currentAp=[",
                    mAccessPoint.getSsid(), mAccessPoint.getBssid(),
                    "], receivedAp=[", ssid, bssid, "]");
            }
        }
        else
        {
            THIS_LOG.w("setInternetState called but mAccessPoint==null");
        }
    }

    /**
     * Without a connected access point the affinity is dropped silently, unlike setInternetState,
     * which warns.
     */
    void setApAffinity(TAffinity apAffinity)
    {
        if (mAccessPoint != null)
        {
            mAccessPoint.setApAffinity(apAffinity);
            mAccessPointChanged = true;
            THIS_LOG.d("setApAffinity: newAccessPoint=", mAccessPoint);
        }
    }

    void setWifiConnected(String ssid, String bssid, boolean hasInternet, TWifiConnEstablisher wifiEstablisher,
            TProfileCreator profileCreator, TApType apType, TAffinity apAffinity, TCaptiveBypassOwner bypassOwner,
            boolean wasDisconnectedSinceBoot)
    {
        // The traffic measurement held at this moment goes into the new access point, so
        // setTrafficMeasurement should come before a connect if the access point is to carry it.
        mAccessPoint = new WfAccessPoint(ssid, bssid, hasInternet, wifiEstablisher, profileCreator, apType,
                apAffinity, bypassOwner, wasDisconnectedSinceBoot, mTrafficMeasurement);
        THIS_LOG.d("setWifiConnected: newAccessPoint=", mAccessPoint);
        mAccessPointChanged = true;
    }
    /**
     * The last access point is logged before being cleared; the dirty flag makes the next clone()
     * cache a null access point.
     */
    void setWifiDisconnected()
    {
        THIS_LOG.d("setWifiDisconnected: lastAccessPoint=", mAccessPoint);
        mAccessPoint = null;
        mAccessPointChanged = true;
    }

    @Override
    public TrafficMeasurement getTrafficMeasurement()
    {
        return mTrafficMeasurement;
    }
    void setTrafficMeasurement(TrafficMeasurement measurement)
    {
        mTrafficMeasurement = measurement;
        THIS_LOG.d("setTrafficMeasurement: trafficMeasurement=", measurement);
    }

    @Override
    public long getAuditSessionId()
    {
        return mAuditSessionId;
    }
    void setAuditSessionId(long wifiAuditSessId)
    {
        this.mAuditSessionId = wifiAuditSessId;
        THIS_LOG.d("setAuditSessionId: wifiAuditSessId=", wifiAuditSessId);
    }

    public boolean isScreenOn()
    {
        return mIsScreenOn;
    }
    void setIsScreenOn(boolean isScreenOn)
    {
        this.mIsScreenOn = isScreenOn;
        THIS_LOG.d("setIsScreenOn: isScreenOn=", isScreenOn);
    }

    @Override
    public ILocation getLocation()
    {
        return mLocation;
    }
    void setLocation(ILocation location)
    {
        this.mLocation = location;
    }

    @Override
    public WfEngineData getEngineData()
    {
        return this.mEngineData;
    }
    void setEngineData(WfEngineData engineData)
    {
        this.mEngineData = engineData;
        THIS_LOG.d("setEngineData: EngineDate=",engineData);
    }

    /**
     * Identity, traffic, location and engine data are shared by reference with the copy, not
     * duplicated.
     */
    @Override
    public WfOffloadState clone()
    {
        WfOffloadState cloneState = new WfOffloadState();
        cloneState.mUserIdentify = this.mUserIdentify;
        cloneState.mTrafficMeasurement = this.mTrafficMeasurement;
        cloneState.mAuditSessionId = this.mAuditSessionId;
        cloneState.mIsScreenOn = this.mIsScreenOn;
        cloneState.mLocation = this.mLocation;
        cloneState.mEngineData = this.mEngineData;
        // For example, clone() twice with no change in between: the first call copies the access
        // point, the second reuses the same copy.
        if (mAccessPointChanged)
        {
            //current access point was changed
            mAccessPointClone = ((mAccessPoint == null) ? null : mAccessPoint.clone());
            mAccessPointChanged = false;
        }
        //so far mAccessPointClone is the correct latest clone
        cloneState.setAccessPoint(mAccessPointClone); //will set mAccessPointChanged to true but use already cloned object
        return cloneState;
    }

    /**
     * Only clone() calls this; it swaps in an existing object rather than building one from
     * connection details.
     */
    private void setAccessPoint(WfAccessPoint accessPoint)
    {
        this.mAccessPoint = accessPoint;
        mAccessPointChanged = true;
    }
}
