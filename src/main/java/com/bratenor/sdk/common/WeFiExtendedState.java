/*
 * Parcelable snapshot of engine state layered on WeFiBasicState: both the Parcel constructor and
 * writeToParcel handle the base-class fields first through super, then this class's fields in one
 * fixed order. Most fields are plain getter and setter pairs, while the cell accessors derive
 * their answers from the nested WeFiCellInfo and map a missing cell or missing state to
 * DISCONNECTED or to not on. Nested parcelables go through readObject and writeObject and the
 * visible list through a typed array, so the two directions must stay in step field by field.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;

/**
 * The engine's full state as its clients see it: Wi-Fi, internet and server state, the active and
 * visible access points, the cellular and WiMAX side, and the device's identifiers. Most engine
 * events carry the whole state.
 */
public class WeFiExtendedState extends WeFiBasicState
{
	public static final Creator<WeFiExtendedState> CREATOR = creator(WeFiExtendedState.class, WeFiExtendedState::new);

	private WeFiWiFiState m_wiFiState;
	private boolean m_wiFiOn;
	private boolean m_wiFiConnected;
	private WeFiConnectionModeType m_connectionMode;
	private WeANDSFInternetStatus m_inetRes;
	private WeFiServerState m_serverState;
	private boolean m_ugmSuccess;
	private boolean m_userApprovalForAcceptTerms;
	private WeFiAPInfo m_activeAP;
	/** The networks the last scan saw; none until a scan is given. */
	private WeFiAPInfo[] m_visibleAPList = new WeFiAPInfo[0];
	private WeFiWiFiAvailability m_wiFiAvailability;
	/** The cellular state; the cell getters below read their values from it. */
	private WeFiCellInfo m_activeCell;
	/**
	 * This field and the ones after it up to m_policyId have no setter in this class, like
	 * m_serverState; on a new object they stay at their defaults and are only filled when read
	 * from a Parcel.
	 */
	private WeFiWimaxInfo m_wiMaxInfo;
	private int m_realmListSize;
	private long m_lastSuspendTime;
	private String m_weFiDeviceId;
	private String m_subscriberId;
	private long m_policyId;
	/**
	 * Set only through setEngineContextData and has no getter here; it leaves this object only
	 * through writeToParcel.
	 */
	private String m_engineContextData;

	/**
	 * Leaves every field at its default except m_visibleAPList, which starts as an empty array
	 * rather than null.
	 */
	public WeFiExtendedState()
	{
	}

	WeFiExtendedState(Parcel in)
	{
		// The base fields come first because writeToParcel calls super before writing its own;
		// swapping either order would misalign every field.
		super(in);
		m_wiFiState = readEnum(in, WeFiWiFiState.values());
		m_wiFiOn = readBool(in);
		m_wiFiConnected = readBool(in);
		m_connectionMode = readEnum(in, WeFiConnectionModeType.values());
		m_inetRes = readEnum(in, WeANDSFInternetStatus.values());
		m_serverState = readEnum(in, WeFiServerState.values());
		m_ugmSuccess = readBool(in);
		m_userApprovalForAcceptTerms = readBool(in);
		m_activeAP = readObject(in, WeFiAPInfo.CREATOR);
		// Replaces the empty-array default with whatever the Parcel holds, so a null list set
		// through setVisibleAPList comes back as null rather than empty.
		m_visibleAPList = in.createTypedArray(WeFiAPInfo.CREATOR);
		m_wiFiAvailability = readObject(in, WeFiWiFiAvailability.CREATOR);
		m_activeCell = readObject(in, WeFiCellInfo.CREATOR);
		m_wiMaxInfo = readObject(in, WeFiWimaxInfo.CREATOR);
		m_realmListSize = in.readInt();
		m_lastSuspendTime = in.readLong();
		m_weFiDeviceId = in.readString();
		m_subscriberId = in.readString();
		m_policyId = in.readLong();
		m_engineContextData = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// Writes the base part first, then this class's fields in the same order the Parcel
		// constructor reads them.
		super.writeToParcel(out, flags);
		writeEnum(out, m_wiFiState);
		writeBool(out, m_wiFiOn);
		writeBool(out, m_wiFiConnected);
		writeEnum(out, m_connectionMode);
		writeEnum(out, m_inetRes);
		writeEnum(out, m_serverState);
		writeBool(out, m_ugmSuccess);
		writeBool(out, m_userApprovalForAcceptTerms);
		writeObject(out, m_activeAP, flags);
		out.writeTypedArray(m_visibleAPList, flags);
		writeObject(out, m_wiFiAvailability, flags);
		writeObject(out, m_activeCell, flags);
		writeObject(out, m_wiMaxInfo, flags);
		out.writeInt(m_realmListSize);
		out.writeLong(m_lastSuspendTime);
		out.writeString(m_weFiDeviceId);
		out.writeString(m_subscriberId);
		out.writeLong(m_policyId);
		out.writeString(m_engineContextData);
	}

	public WeFiWiFiState getWiFiState() { return m_wiFiState; }

	public void setWiFiState(WeFiWiFiState wiFiState) { m_wiFiState = wiFiState; }

	public boolean isWiFiOn() { return m_wiFiOn; }

	public void setWiFiOn(boolean on) { m_wiFiOn = on; }

	public boolean isWiFiConnected() { return m_wiFiConnected; }

	public void setWiFiConnected(boolean connected) { m_wiFiConnected = connected; }

	public WeFiConnectionModeType getConnectionMode() { return m_connectionMode; }

	public void setConnectionMode(WeFiConnectionModeType connectionMode) { m_connectionMode = connectionMode; }

	public WeANDSFInternetStatus getInetRes() { return m_inetRes; }

	public void setInetRes(WeANDSFInternetStatus inetRes) { m_inetRes = inetRes; }

	public WeFiServerState getServerState() { return m_serverState; }

	public boolean isUgmSuccess() { return m_ugmSuccess; }

	public void setUgmSuccess(boolean ugmSuccess) { m_ugmSuccess = ugmSuccess; }

	public boolean getUserApprovalForAcceptTerms() { return m_userApprovalForAcceptTerms; }

	public void setUserApprovalForAcceptTerms(boolean userApproval) { m_userApprovalForAcceptTerms = userApproval; }

	public WeFiAPInfo getActiveAP() { return m_activeAP; }

	public void setActiveAP(WeFiAPInfo activeAP) { m_activeAP = activeAP; }

	public WeFiAPInfo[] getVisibleAPList() { return m_visibleAPList; }

	/**
	 * Keeps the given array reference as it is, null included, and getVisibleAPList returns that
	 * same reference.
	 */
	public void setVisibleAPList(WeFiAPInfo[] visibleAPList) { m_visibleAPList = visibleAPList; }

	public WeFiWiFiAvailability getWiFiAvailability() { return m_wiFiAvailability; }

	public void setWiFiAvailability(WeFiWiFiAvailability wiFiAvailability) { m_wiFiAvailability = wiFiAvailability; }

	public WeFiCellInfo getActiveCell() { return m_activeCell; }

	public void setActiveCell(WeFiCellInfo activeCell) { m_activeCell = activeCell; }

	/** The cellular data state of the active cell; DISCONNECTED when there is no cell info. */
	public WeFiCellDataState getCellState()
	{
		// Two-step null guard: a missing cell and a cell without a data state both end as
		// DISCONNECTED, so callers never receive null.
		WeFiCellDataState state = m_activeCell == null ? null : m_activeCell.getCellDataState();
		return state == null ? WeFiCellDataState.DISCONNECTED : state;
	}

	/**
	 * Goes through getCellState, so having no cell info gives false.
	 */
	public boolean isCellConnected() { return getCellState() == WeFiCellDataState.CONNECTED; }

	/** True when the cell service state is known and not POWER_OFF. */
	public boolean isCellOn()
	{
		// Example: no cell info gives false, IN_SERVICE gives true, POWER_OFF gives false, and an
		// unknown (null) state also gives false.
		WeFiCellServiceState state = m_activeCell == null ? null : m_activeCell.getCellServiceState();
		return state != null && state != WeFiCellServiceState.POWER_OFF;
	}

	public WeFiWimaxInfo getWiMaxInfo() { return m_wiMaxInfo; }

	public int getRealmListSize() { return m_realmListSize; }

	/** When Wi-Fi was last suspended to save battery, in local-time milliseconds. */
	public long getLastSuspendTime() { return m_lastSuspendTime; }

	public String getWeFiDeviceId() { return m_weFiDeviceId; }

	public String getSubscriberId() { return m_subscriberId; }

	public long getPolicyId() { return m_policyId; }

	/** Attaches the engine context's text, for tech applications. */
	public void setEngineContextData(String engineContextData) { m_engineContextData = engineContextData; }
}
