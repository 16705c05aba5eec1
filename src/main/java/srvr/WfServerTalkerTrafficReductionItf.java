package srvr;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * The gate that decides whether a conversation with the WeFi server may start now.
 */
public interface WfServerTalkerTrafficReductionItf extends WfUnknownItf
{
	/** trigger names the cause (for the log); pendingItems counts the items waiting to be sent. */
	boolean CanStartServerTalkerConversation(String trigger, int pendingItems);

	/** localTime in ms of TimeGlobals' LocalTime. */
	boolean MinTimeSinceLastTalkPassed(long localTime);

	boolean LargeDistFromLastReportedLocation(double lat, double lng);

	void SetTalkAlways(boolean talkAlways);

	void SetInfoAndCacheInitialized(boolean initialized);

	boolean IsServerDelayOn();

	void SetIsForceTalk(boolean forceTalk);

	void SetLastForceTalkTriggerTime(long timeInMillisec);

	boolean GetWasConnectedToCell();
}
