package srvr;

import com.bratenor.types.hes.TUpdateImportance;

import wefi.cl.ReqBehaviorV10;

/**
 * Hears what a conversation with the WeFi server brought: its result, session, settings it
 * pushed (scan interval, log config, latency host) and new client versions.
 */
public interface ServerTalkerObserverItf
{
	void ServerTalker_OnBehaviourRequestSent(ReqBehaviorV10 sentRequest);

	void ServerTalker_OnCommercialRequest(String commercialRequest, boolean isMultipleAcceptedRequests);

	void ServerTalker_OnConnectResult(boolean success, long result, long reason);

	void ServerTalker_OnDownloadedVersionNoLongerAvailable();

	void ServerTalker_OnFinalResult(TServerTalkerResult result);

	void ServerTalker_OnLatencyHost(String latencyHost);

	void ServerTalker_OnLogConfig(long logItemsFlags);

	void ServerTalker_OnNewSessionId(String newSessionId);

	void ServerTalker_OnNewVersionAvailable(String version, long size, TUpdateImportance updateImportanceLevel, String url, String updateMessage, int oldLastSeenVersionIndex);

	void ServerTalker_OnScanInterval(int newScanIntervalMSec);

	void ServerTalker_OnVersionDownloadCompleted(boolean success);

	void ServerTalker_OnVersionDownloadProgress(int downloadProgress);

	void ServerTalker_OnVersionDownloadSizeFound(int totalSize);

	void ServerTalker_OnVersionDownloadStart();
}
