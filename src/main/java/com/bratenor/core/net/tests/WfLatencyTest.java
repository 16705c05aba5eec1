package com.bratenor.core.net.tests;

import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.net.WfHostAddressItf;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.net.WfSocketItf;
import com.bratenor.net.WfSocketObserverItf;
import com.bratenor.net.fgate.TFloodgation;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TLatencyUnavailability;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

/**
 * One-shot test whose state only moves IDLE, then IN_PROGRESS, then DONE. A second StartAsync
 * throws, so create a new instance per measurement.
 */
public class WfLatencyTest implements WfSocketObserverItf
{
	private enum TLtState
	{
		BFS_IDLE,
		BFS_IN_PROGRESS,
		BFS_DONE
	}
	/**
	 * Sentinel for a cancelled test. When it is returned, the observer is not notified at all.
	 */
	private static final long IGNORE_RESULTS = -100;
	/**
	 * Timeout handed to Connect, bounding how long one measurement can block.
	 */
	private static final int LATENCY_TIMEOUT = 12000;
	private static final String module = "LatencyTest";
	private TLtState mState = TLtState.BFS_IDLE;
	private WfLatencyObserverItf mLatencyObserver;
	private WfSocketItf mSocket;
	private long mResult;

	private WfLatencyTest( WfLatencyObserverItf latencyObserver )
	{
		mLatencyObserver = latencyObserver;
	}

	/**
	 * Latency test  - allocated by client and then started via StartAsync()
	 */
	public static WfLatencyTest Create( WfLatencyObserverItf latencyObserver )
	{
		return new WfLatencyTest( latencyObserver );
	}

	/**
	 * Execute latency check. Result is reported via
	 * WfLatencyObserverItf.Latency_OnLatencyTestResults().
	 * The check can be canceled by calling Cancel()
	 * 
	 * @throws WfException 
	 */
	public void StartAsync( TConnType initialConnType, WfUnknownItf connContextAsItf ) throws WfException
	{
		WfSocketItf socket;
		synchronized( this )
		{
			if( mState != TLtState.BFS_IDLE )
				throw new WfException( "Latency start called when state is " + mState );
			mState = TLtState.BFS_IN_PROGRESS;
			WfConnectionContext connContext = WfConnectionContext.UpCast( connContextAsItf );
			// Kept in mSocket so Cancel and CloseSocket can reach it. The local copy is used
			// outside the lock because Cancel may clear mSocket meanwhile.
			socket = mSocket = DoAllocateSocket( initialConnType, connContext.mIsSsl );
		}

		try
		{
			socket.StartAsynchronously( connContextAsItf );
		}
		catch( WfException e )
		{
			WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Failed to start latency check", e, "Socket asynchronic start has failed" );
			throw e;
		}
		
		return;
	}

	private WfSocketItf DoAllocateSocket( TConnType connType, boolean isSsl )
	{
		return WfNetGlobals.AllocateSocket( this, TFloodgation.FGN_REPORT_AND_STOP_ON_LIMIT, connType, isSsl );
	}

	@Override
	public void Socket_OnAsynchronousStart( WfUnknownItf connContextAsItf )
	{
		// not synchronized: the connect may block, and Cancel must be able to close the socket
		long res = DoLatencyCheck( connContextAsItf );
		// close socket outside of a synchronized section
		CloseSocket();
		// notify client outside of synchronized section to
		// prevent deadlocks
		if( res != IGNORE_RESULTS )
			mLatencyObserver.Latency_OnLatencyTestResults( res, connContextAsItf );
	}

	private void SetResult( long res )
	{
		mResult = res;
	}

	private long Result( )
	{
		return mResult;
	}

	private int SocketErrorResult( )
	{
		// Placeholder only; every switch branch overwrites it. Unlisted socket errors are logged
		// and reported as a general error.
		TLatencyUnavailability res = TLatencyUnavailability.LUAV_NOT_ALLOWED;

		switch( mSocket.GetLastError( ) )
		{
		case SRT_RESOLVE:
			res = TLatencyUnavailability.LUAV_SKT_ERR_UNKNOWN_HOST;
			break;
		case SRT_CONNECTION_REFUSED:
			res = TLatencyUnavailability.LUAV_SKT_ERR_CONNECT;
			break;
		case SRT_TIMEOUT:
			res = TLatencyUnavailability.LUAV_SKT_ERR_TIMEOUT;
			break;
		case SRT_GENERAL_ERROR:
			res = TLatencyUnavailability.LUAV_SKT_ERR_GENERAL;
			break;
		default:
			WfLog.Err( module, "Unhandled socket error: " + mSocket.GetLastError( ) );
			res = TLatencyUnavailability.LUAV_SKT_ERR_GENERAL;
			break;
		}
		return res.FromEnumToInt( );
	}

	// runs unlocked; the socket is taken under the lock, since Cancel may clear mSocket meanwhile
	private long DoLatencyCheck( WfUnknownItf connContextAsItf )
	{
		WfSocketItf socket;
		synchronized( this )
		{
			if( !IsActive() )
			{
				return IGNORE_RESULTS;
			}
			socket = mSocket;
		}

		WfConnectionContext connContext = WfConnectionContext.UpCast( connContextAsItf );
		// Default result, so any early return before a measurement reports an incomplete test.
		SetResult( TLatencyUnavailability.LUAV_INCOMPLETE_TEST.FromEnumToInt( ) );
		WfHostAddressItf addr = connContext.mAddress;
		
		if( !socket.IsSslSocket() && addr == null )
		{
			// Unknown host means a network problem, however its not relevant in the case 
			// of a SSL socket - since the socket resolves the target host for the client
			SetResult( TLatencyUnavailability.LUAV_SKT_ERR_UNKNOWN_HOST.FromEnumToInt( ) );
			WfLog.Debug( module, "Failed to resolve address for latency test: " + connContext.mResolverErr );
			return Result( );
		}

		// Timestamps bracket only Connect, so latency is connect time. For example, 1000 and 1180
		// give 180.
		long startTime = LocalTime( );
		boolean connected = socket.Connect( addr, connContext.mHost, connContext.mPort, LATENCY_TIMEOUT );
		long endTime = LocalTime( );

		// Cancel may have finished the test while Connect ran; in that case the result is dropped.
		// Moving to DONE here turns a later Cancel into a no-op.
		synchronized( this )
		{
			if( !IsActive() )
				return IGNORE_RESULTS;
			mState = TLtState.BFS_DONE;
		}

		if( !connected )
		{
			SetResult( SocketErrorResult( ) );
			WfLog.Debug( module, "Failed to connect for latency test:" 
			    + mSocket.GetLastError( ) + " (" + mSocket.GetLastErrorString() + ")" );
			return Result( );
		}
		long latency = endTime - startTime;
		SetResult( latency );

        WfLog.Debug( module, "Latency check results: " + "Latency= " + latency );

		return Result( );
	}

	private static long LocalTime( )
	{
		return TimeGlobals.GetFactory(  ).LocalTime( );
	}

	/**
	 * Idempotent: once the state is DONE it returns without closing again. The socket is closed
	 * outside the lock.
	 */
	public void Cancel( )
	{
		synchronized( this )
		{
			if( mState == TLtState.BFS_DONE )
				return;
			mState = TLtState.BFS_DONE;
		}

		CloseSocket( );
	}

	private boolean IsActive( )
	{
		synchronized( this )
		{
			return mState == TLtState.BFS_IN_PROGRESS;
		}
	}

	/**
	 * Called from both Cancel and the socket callback. Swapping mSocket to null under the lock
	 * lets only the first caller close it.
	 */
	private void CloseSocket( )
	{
		WfSocketItf socket = null;
		synchronized( this )
		{
			socket = mSocket;
			if( socket == null )
				return;
			mSocket = null; // so that we don't close this socket twice
		}

		WfLog.Debug( module, "Closing socket" );

		socket.Close( );

		WfLog.Debug( module, "Socket closed" );
	}
}
