/*
 * Collects per-session counters, timing readings and identity strings into one serializable value
 * object. Numeric fields start at -1 and strings at null until their setters run, so a caller can
 * tell an unset value from a real zero. Each accessor reads or writes its own field, except
 * getAdId, which computes its value from engine preferences on every call.
 */
package wefi.cl;

import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.infra.os.factories.OsObjects;

import java.io.Serializable;

public class SessionData implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * These -1 initializers run only when an instance is constructed. If an instance is
	 * deserialized from a stream that lacks one of these fields, Java leaves that field at 0 or
	 * null, not -1.
	 */
	private long callTime = -1;
	private long sipInitNum = -1;
	private long sipDropNum = -1;
	private long sipTotalNum = -1;
	private int apiLevel = -1;
	private long elapsedRealtime = -1;
	private long srvElapsedRealtime = -1;
	private String adId = null;
	private String encFields = null;
	private String locProviderName = null;

	/**
	 * Carrier and display names are kept separately for a first and a second SIM slot, and each
	 * stays null until its setter is called.
	 */
	private String mCarrierNameSim1      = null;
	private String mDisplayNameSim1      = null;
	private String mCarrierNameSim2 	 = null;
	private String mDisplayNameSim2 	 = null;
	
	private String networkOperatorName   = null;

	public long getCallTime() {
		return callTime;
	}

	public void setCallTime(long callTime) {
		this.callTime = callTime;
	}

	public long getSipInitNum() {
		return sipInitNum;
	}

	public void setSipInitNum(long sipInitNum) {
		this.sipInitNum = sipInitNum;
	}

	public long getSipDropNum() {
		return sipDropNum;
	}

	public void setSipDropNum(long sipDropNum) {
		this.sipDropNum = sipDropNum;
	}

	public long getSipTotalNum() {
		return sipTotalNum;
	}

	public void setSipTotalNum(long sipTotalNum) {
		this.sipTotalNum = sipTotalNum;
	}

	public int getApiLevel() {
		return apiLevel;
	}

	public void setApiLevel(int apiLevel) {
		this.apiLevel = apiLevel;
	}

	public long getElapsedRealtime() {
		return elapsedRealtime;
	}

	public void setElapsedRealtime(long elapsedRealtime) {
		this.elapsedRealtime = elapsedRealtime;
	}

	public long getSrvElapsedRealtime() {
		return srvElapsedRealtime;
	}

	public void setSrvElapsedRealtime(long srvElapsedRealtime) {
		this.srvElapsedRealtime = srvElapsedRealtime;
	}

	public String getAdId() {
		// Reads the advertising ID stored in the engine preferences singleton and passes it
		// through the OS object factory, returning whatever the factory produces. The adId field
		// plays no part in this result.
		String id = EnginePrefs.getInstance().getAdvertisingId();
		return OsObjects.factory().getAdvertisingId(id);
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getEncFields() {
		return encFields;
	}

	public void setEncFields(String encFields) {
		this.encFields = encFields;
	}

	public String getLocProviderName() {
		return locProviderName;
	}

	public void setLocProviderName(String locProviderName) {
		this.locProviderName = locProviderName;
	}

	public String getDisplayNameSim1() {
		return mDisplayNameSim1;
	}

	public void setDisplayNameSim1(String mDisplayNameSim1) {
		this.mDisplayNameSim1 = mDisplayNameSim1;
	}

	public String getCarrierNameSim1() {
		return mCarrierNameSim1;
	}

	public void setCarrierNameSim1(String mCarrierNameSim1) {
		this.mCarrierNameSim1 = mCarrierNameSim1;
	}

	public String getDisplayNameSim2() {
		return mDisplayNameSim2;
	}

	public void setDisplayNameSim2(String mDisplayNameSim2) {
		this.mDisplayNameSim2 = mDisplayNameSim2;
	}

	public String getCarrierNameSim2() {
		return mCarrierNameSim2;
	}

	public void setCarrierNameSim2(String mCarrierNameSim2) {
		this.mCarrierNameSim2 = mCarrierNameSim2;
	}

	public String getNetworkOperatorName() {
		return networkOperatorName;
	}

	public void setNetworkOperatorName(String networkOperatorName) {
		this.networkOperatorName = networkOperatorName;
	}
}
