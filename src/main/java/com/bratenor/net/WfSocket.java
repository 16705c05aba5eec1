/*
 * Implements WfSocketItf over java.net. StartAsynchronously posts the observer's callback to the
 * global task pool. Connect passes the floodgate with zero bytes, creates a plain or SSL socket,
 * registers it under the object lock and connects. Close, which may run on another thread, marks
 * the object closed and closes any registered socket. Every failure records a TSocketResult and a
 * text for GetLastError and GetLastErrorString.
 */
package com.bratenor.net;

import com.bratenor.net.fgate.TFloodgation;
import com.bratenor.net.fgate.WfFloodgateException;
import com.bratenor.types.hes.TConnType;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.lang.lang.WfUnknownItf;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A client socket over java.net (SSL through the default SSLSocketFactory); its observer's work
 * runs on the global task pool.
 */
class WfSocket implements WfSocketItf
{
	private final WfSocketObserverItf m_observer;
	private final TFloodgation m_floodgation;
	private final TConnType m_connType;
	private final boolean m_isSsl;
	/**
	 * Set once by Connect under the lock; Close reads it under the same lock so it can abort a
	 * connect in progress.
	 */
	private Socket m_socket;
	/**
	 * Never reset, so once Close has run, a later Connect fails straight away.
	 */
	private boolean m_closed;
	/**
	 * Volatile because Connect runs on a worker thread while other threads may read the outcome.
	 */
	private volatile TSocketResult m_lastError = TSocketResult.SRT_OK;
	private volatile String m_lastErrorString = "";

	WfSocket(WfSocketObserverItf observer, TFloodgation floodgation, TConnType connType, boolean isSsl)
	{
		m_observer = observer;
		m_floodgation = floodgation;
		m_connType = connType;
		m_isSsl = isSsl;
	}

	@Override
	public void StartAsynchronously(final WfUnknownItf cookie)
	{
		new WeFiRunnable(PoolExecutor.GLOBAL_TASKS, "WfSocket")
		{
			@Override
			public void onRun()
			{
				m_observer.Socket_OnAsynchronousStart(cookie);
			}
		}.submitOnThreadPool();
	}

	@Override
	public boolean Connect(WfHostAddressItf address, String host, int port, int timeoutMs)
	{
		try
		{
			// Zero bytes are counted here. A refusal from a stop-on-limit policy is caught below
			// as SRT_GENERAL_ERROR before any socket exists.
			WfNetGlobals.PassFloodgate(m_floodgation, m_connType, 0);
			Socket socket = m_isSsl ? SSLSocketFactory.getDefault().createSocket() : new Socket();
			// The check and the store share one block. Close therefore either sees this socket and
			// closes it, or ran first and is honoured here.
			synchronized (this)
			{
				if (m_closed)
				{
					socket.close();
					return Failed(TSocketResult.SRT_GENERAL_ERROR, "Socket closed");
				}
				m_socket = socket;
			}
			// An SSL target is built from the host name, which resolves it here and leaves it
			// unresolved if the lookup fails. A plain target reuses the caller's address.
			InetSocketAddress target = m_isSsl ? new InetSocketAddress(host, port) : new InetSocketAddress(address.GetInetAddress(), port);
			// Only the SSL path can be unresolved; an address built from an InetAddress never is.
			if (target.isUnresolved())
			{
				return Failed(TSocketResult.SRT_RESOLVE, "Unknown host " + host);
			}
			// In java.net, a timeoutMs of 0 waits without limit.
			socket.connect(target, timeoutMs);
			if (m_isSsl)
			{
				// The same timeout also bounds each read of the handshake; plain sockets get no
				// read timeout here.
				socket.setSoTimeout(timeoutMs);
				((SSLSocket) socket).startHandshake();
			}
			// Clears a failure recorded by an earlier Connect on this object.
			m_lastError = TSocketResult.SRT_OK;
			return true;
		} catch (UnknownHostException e)
		{
			return Failed(TSocketResult.SRT_RESOLVE, e.toString());
		} catch (ConnectException e)
		{
			// The TCP connect was refused or otherwise failed.
			return Failed(TSocketResult.SRT_CONNECTION_REFUSED, e.toString());
		} catch (SocketTimeoutException e)
		{
			// Either the connect or the SSL handshake timed out.
			return Failed(TSocketResult.SRT_TIMEOUT, e.toString());
		} catch (IOException | WfFloodgateException e)
		{
			// Caught last because the three exceptions above are IOException subclasses. This
			// covers handshake errors, a socket closed by Close mid-connect, and floodgate
			// refusals.
			return Failed(TSocketResult.SRT_GENERAL_ERROR, e.toString());
		}
	}

	/**
	 * Always returns false, so callers can return Failed(...) directly.
	 */
	private boolean Failed(TSocketResult error, String text)
	{
		m_lastError = error;
		m_lastErrorString = text;
		return false;
	}

	@Override
	public TSocketResult GetLastError()
	{
		return m_lastError;
	}

	@Override
	public String GetLastErrorString()
	{
		return m_lastErrorString;
	}

	@Override
	public boolean IsSslSocket()
	{
		return m_isSsl;
	}

	@Override
	public void Close()
	{
		Socket socket;
		synchronized (this)
		{
			m_closed = true;
			socket = m_socket;
		}
		// Null when Connect never got as far as creating a socket.
		if (socket != null)
		{
			try
			{
				// Closing from here makes a blocking connect or handshake in Connect throw, and
				// Connect then reports a failure.
				socket.close();
			} catch (IOException e)
			{
				// closing anyway
			}
		}
	}
}
