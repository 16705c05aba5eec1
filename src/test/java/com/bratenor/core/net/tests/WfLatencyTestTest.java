/*
 * Tests WfLatencyTest against loopback sockets. The latency helper starts one asynchronous test
 * and waits up to 30 seconds for the callback on a one-slot queue. It returns either a time in
 * milliseconds or a TLatencyUnavailability code, which the callback reports in the same value. The
 * cookie given to the callback must be the connection context that was passed in. A server with a
 * full accept queue is used to force the connect timeout and to check that Cancel ends the wait
 * early and reports nothing.
 */
package com.bratenor.core.net.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bratenor.net.WfHostAddressItf;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.types.TConnMode;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TLatencyUnavailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WfLatencyTestTest
{
	private static final String LOCAL = "127.0.0.1";

	/** Runs one latency test to LOCAL:port and waits (bounded) for its result. */
	private static long latency(WfHostAddressItf address, int port) throws Exception
	{
		// Capacity 1 is enough, since each test run calls back at most once.
		final BlockingQueue<Object[]> results = new ArrayBlockingQueue<Object[]>(1);
		WfConnectionContext context = WfConnectionContext.Create(1, TConnType.CNT_WIFI, TConnMode.WCM_AUTOMATIC, address, "not resolved", "/",
				LOCAL, port, false);
		WfLatencyTest.Create((latency, cookie) -> results.add(new Object[] {latency, cookie})).StartAsync(TConnType.CNT_WIFI, context);
		Object[] result = results.poll(30, TimeUnit.SECONDS);
		// The callback's second argument must be the same context object that started the test.
		assertSame(context, result[1]);
		return (Long) result[0];
	}

	private static ServerSocket listen(int backlog) throws Exception
	{
		// Port 0 lets the system pick a free port, bound to loopback only.
		return new ServerSocket(0, backlog, InetAddress.getByName(LOCAL));
	}

	@Test
	public void connectToALocalServerGivesItsTime() throws Exception
	{
		try (ServerSocket server = listen(5))
		{
			long ms = latency(WfNetGlobals.ResolveHost(LOCAL), server.getLocalPort());
			assertTrue("latency " + ms, ms >= 0 && ms < 12000);
		}
	}

	@Test
	public void refusedPortAndUnresolvedHostReportTheirReasons() throws Exception
	{
		ServerSocket server = listen(5);
		int port = server.getLocalPort();
		server.close();
		// The port was closed just above, so the connect is refused and the returned value is the
		// connect-error code.
		assertEquals(TLatencyUnavailability.LUAV_SKT_ERR_CONNECT.FromEnumToInt(), latency(WfNetGlobals.ResolveHost(LOCAL), port));
		// A null host address gives the unknown-host code, without any attempt to connect.
		assertEquals(TLatencyUnavailability.LUAV_SKT_ERR_UNKNOWN_HOST.FromEnumToInt(), latency(null, port));
	}

	/** A full accept queue: the kernel drops further connection requests, so the next connect waits out its timeout. */
	private static void fill(ServerSocket server, List<Socket> filling) throws Exception
	{
		// Keeps connecting until a 300 ms connect times out, which shows the backlog is full. At
		// most 16 attempts are made. Every socket is kept so that the finally block can close it.
		for (int i = 0; i < 16; i++)
		{
			Socket socket = new Socket();
			filling.add(socket);
			try
			{
				socket.connect(new InetSocketAddress(LOCAL, server.getLocalPort()), 300);
			} catch (SocketTimeoutException e)
			{
				break;
			}
		}
	}

	@Test
	public void serverThatDoesNotAnswerGivesATimeoutAndCancelStopsTheWait() throws Exception
	{
		List<Socket> filling = new ArrayList<Socket>();
		// A backlog of 1 fills after very few connections.
		try (ServerSocket server = listen(1))
		{
			fill(server, filling);
			assertEquals(TLatencyUnavailability.LUAV_SKT_ERR_TIMEOUT.FromEnumToInt(), latency(WfNetGlobals.ResolveHost(LOCAL), server.getLocalPort()));

			BlockingQueue<Long> results = new ArrayBlockingQueue<Long>(1);
			WfLatencyTest test = WfLatencyTest.Create((latency, cookie) -> results.add(latency));
			test.StartAsync(TConnType.CNT_WIFI, WfConnectionContext.Create(1, TConnType.CNT_WIFI, TConnMode.WCM_AUTOMATIC,
					WfNetGlobals.ResolveHost(LOCAL), null, "/", LOCAL, server.getLocalPort(), false));
			// The sleep gives StartAsync time to reach its blocking connect, so that Cancel
			// interrupts a connect in progress.
			Thread.sleep(1000); // the connect is waiting
			long start = System.currentTimeMillis();
			test.Cancel();
			assertTrue("cancel took " + (System.currentTimeMillis() - start) + " ms", System.currentTimeMillis() - start < 3000);
			assertNull("a cancelled test reports nothing", results.poll(1, TimeUnit.SECONDS));
		} finally
		{
			// The filling sockets are not covered by try-with-resources, so they are closed here
			// even when an assertion fails.
			for (Socket socket : filling)
			{
				socket.close();
			}
		}
	}
}
