package srvr;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * The server talker's record of the access points it has reported to the server.
 */
public interface WfServerTalkerReportedApsInternalItf extends WfUnknownItf
{
}
