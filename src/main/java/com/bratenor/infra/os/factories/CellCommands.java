/*
 * Declares the cellular and telephony queries the engine needs: cell location and type,
 * neighbouring cells, operator, SIM and device identifiers, data state, roaming, APN and LTE or NR
 * cell identity, plus registration of a phone state listener. The separate Sim1 and Sim2 getters
 * give carrier and display names per slot.
 */
package com.bratenor.infra.os.factories;

import android.net.NetworkInfo;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;

import com.bratenor.sdk.common.WeFiCellDataActivity;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiCellIdentityLte;
import com.bratenor.sdk.common.WeFiCellIdentityNr;
import com.bratenor.sdk.common.WeFiCellPhoneType;
import com.bratenor.sdk.common.WeFiCellRoamingType;
import com.bratenor.sdk.common.WeFiCellSimState;

import java.util.List;

public interface CellCommands {
    CellLocation getCellLocation();

    /**
     * The cell type is queried per subscription id.
     */
    int getCellType(int subscriptionId);

    /**
     * Takes a value of the type it returns, as getCellDataState, getPhoneType and getSimState also
     * do.
     */
    WeFiCellDataActivity getCellDataActivity(WeFiCellDataActivity cellDataActivity);

    NetworkInfo getActiveNetworkInfo();

    List<CellInfo> getNeighboringCellInfo();

    WeFiCellDataState getCellDataState(WeFiCellDataState cellDataState);

    String getNetworkOperator();
    String getNetworkCountryIso();
    String getNetworkOperatorName();
    /**
     * Roaming is resolved from a network operator string passed by the caller.
     */
    WeFiCellRoamingType getRoamingState(String netOp);
    WeFiCellPhoneType getPhoneType(WeFiCellPhoneType cellPhoneType);

    String getCarrierNameSim1 ();
    String getCarrierNameSim2 ();
    String getDisplayNameSim1 ();
    String getDisplayNameSim2 ();

    String getSubscriberId();
    String getDeviceId();
    String getDeviceSoftwareVersion();
    String getVoiceMailNumber();
    String getVoiceMailAlphaTag();
    String getLine1Number();
    String getSimCountryIso() ;
    String getSimOperator();
    String getSimOperatorName();
    String getSimSerialNumber();
    WeFiCellSimState getSimState(WeFiCellSimState cellSimState);
    WeFiCellIdentityLte getLteCellIdentity();
    WeFiCellIdentityNr getNrCellIdentity();

    boolean isDataAvailable();
    boolean isMultiSim();
    String getAPN();
    boolean listen(PhoneStateListener phoneStateListener, int signal);
}
