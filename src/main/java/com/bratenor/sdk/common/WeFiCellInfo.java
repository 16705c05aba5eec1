/*
 * Carries the engine's cellular state to clients as a parcel: the engine builds it from any
 * WeFiCellInfoGetter, copying that source's three state values, and clients read it back through
 * getters, three of which also serve WeFiCellInfoGetter. The Parcel constructor and writeToParcel
 * move all nine fields, so an unparcelled object can hold quality and error-rate values that an
 * engine-built one leaves at 0.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;

/**
 * The cellular side of the engine state: serving and home operator, service and data state, and
 * link quality. Operator ids are -1 when unknown.
 */
public class WeFiCellInfo extends SdkParcelable implements WeFiCellInfoGetter
{
	public static final Creator<WeFiCellInfo> CREATOR = creator(WeFiCellInfo.class, WeFiCellInfo::new);

	private String m_currentNetworkOperatorName;
	private int m_currentNetworkOperatorId;
	private String m_homeNetworkOperatorName;
	private int m_homeNetworkOperatorId;
	private WeFiCellServiceState m_cellServiceState;
	private WeFiCellDataState m_cellDataState;
	private boolean m_dataAvailable;
	private int m_quality;
	private int m_ber;

	/** The cell as the engine reads it: its operator's name (the ids unknown) and its service and data state. */
	public WeFiCellInfo(String operatorName, WeFiCellInfoGetter cell)
	{
		// One name fills both the current and the home operator, so the two always match for an
		// object built here; quality and ber stay 0.
		m_currentNetworkOperatorName = operatorName;
		m_currentNetworkOperatorId = -1;
		m_homeNetworkOperatorName = operatorName;
		m_homeNetworkOperatorId = -1;
		// The states are copied once, so later changes in the source are not seen, and a null
		// source throws NullPointerException.
		m_cellServiceState = cell.getCellServiceState();
		m_cellDataState = cell.getCellDataState();
		m_dataAvailable = cell.isDataAvailable();
	}

	/**
	 * Reads the nine fields in writeToParcel's order; operator names and ids alternate, so a
	 * change to one method alone mixes strings with ints.
	 */
	WeFiCellInfo(Parcel in)
	{
		m_currentNetworkOperatorName = in.readString();
		m_currentNetworkOperatorId = in.readInt();
		m_homeNetworkOperatorName = in.readString();
		m_homeNetworkOperatorId = in.readInt();
		m_cellServiceState = readEnum(in, WeFiCellServiceState.values());
		m_cellDataState = readEnum(in, WeFiCellDataState.values());
		m_dataAvailable = readBool(in);
		m_quality = in.readInt();
		m_ber = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(m_currentNetworkOperatorName);
		out.writeInt(m_currentNetworkOperatorId);
		out.writeString(m_homeNetworkOperatorName);
		out.writeInt(m_homeNetworkOperatorId);
		writeEnum(out, m_cellServiceState);
		writeEnum(out, m_cellDataState);
		writeBool(out, m_dataAvailable);
		out.writeInt(m_quality);
		out.writeInt(m_ber);
	}

	public String getCurrentNetworkOperatorName() { return m_currentNetworkOperatorName; }

	public int getCurrentNetworkOperatorId() { return m_currentNetworkOperatorId; }

	public String getHomeNetworkOperatorName() { return m_homeNetworkOperatorName; }

	public int getHomeNetworkOperatorId() { return m_homeNetworkOperatorId; }

	@Override
	public WeFiCellServiceState getCellServiceState() { return m_cellServiceState; }

	@Override
	public WeFiCellDataState getCellDataState() { return m_cellDataState; }

	@Override
	public boolean isDataAvailable() { return m_dataAvailable; }

	/**
	 * Link quality as parcelled; 0 for an object built by the public constructor, which never sets
	 * it.
	 */
	public int getQuality() { return m_quality; }

	/** Bit error rate of the serving cell. */
	public int getBer() { return m_ber; }
}
