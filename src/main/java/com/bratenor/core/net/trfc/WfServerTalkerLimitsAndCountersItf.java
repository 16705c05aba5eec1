package com.bratenor.core.net.trfc;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * Configures server-talker limits as plain ints, in the unit each setter name states: minutes or
 * meters.
 */
public interface WfServerTalkerLimitsAndCountersItf extends WfUnknownItf
{
    /*
     * Sets the interface used for checking whether limits are reached
     */
    void SetServerTalkerLimitsItf(WfServerTalkerLimitsItf ifSTLimit);
    
    /*
     * Setters for the server talker limits
     */
    void SetMaxTimeSinceLastTalkCellMins( int limit );  
    void SetMaxTimeSinceLastTalkWifiMins( int limit );
    void SetMinTimeSinceLastTalkMins( int limit );
    void SetMaxDstSinceLastTalkMeters( int limit );
}
