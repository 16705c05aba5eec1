package com.bratenor.core.net.trfc;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * Answers for a single TTrafficReductionLimits value whether that limit is reached.
 */
public interface WfServerTalkerLimitsItf extends WfUnknownItf
{
    /*
     * Returns whether the given limit has been reached
     */
    boolean IsLimitReached(TTrafficReductionLimits eLimit );
}
