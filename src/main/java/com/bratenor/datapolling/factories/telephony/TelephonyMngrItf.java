/*
 * Declares the telephony queries implemented by WeFiTelephonyMgr; the device-identifier queries
 * take a SIM slot index and the rest take no argument.
 */
package com.bratenor.datapolling.factories.telephony;

interface TelephonyMngrItf {

    String getDeviceId(int slotIndex);

    String getLine1Number();

    String getMeid(int slotIndex);

    String getImei(int slotIndex);

    String getNetworkOperatorName();

    String getNetworkOperator();

    String getNetworkCountryIso();

    String getSimCountryIso();

    String getSimOperator();

    String getSubscriberId();

    String getSimOperatorName();
}
