/*
 * Every request goes through handle. A GET of any path streams the download in 64 KiB pieces of
 * letters, with a newline every hundredth byte. A POST ending in /ProvideScoreByQOS is scored. Any
 * other request is read to its end and acknowledged with its query as name and its byte count as
 * size. Each piece written or read is added to the sent or received counter. Once countInto has
 * set a table, every addition rewrites it through a temporary file that is moved into place
 * atomically.
 */
package com.bratenor.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the speed test's servers, which cannot be reached from here: a plain HTTP server on
 * 127.0.0.1 that serves the download file (text lines, downloadBytes long), takes the uploads
 * (read and counted, nothing kept) and answers the score request with scores it computes from the
 * posted test data. The TCP latency probe connects to the same port. Start it and point the app's
 * URLs at it with the system property {@code wefi.speedtest.server=<address()>}.
 * <p>
 * The traffic passes the loopback, which the device's interface counters do not see as a data
 * interface: {@link #countInto} writes the bytes it sent and received, as the client's received and
 * sent bytes, to a file in /proc/net/dev layout under the interface name given.
 */
public class SpeedTestServer
{
	private static final int CHUNK = 64 * 1024;

	private final HttpServer m_server;
	private final long m_downloadBytes;
	private final AtomicLong m_sent = new AtomicLong();
	private final AtomicLong m_received = new AtomicLong();
	private volatile File m_table;
	private volatile String m_iface;

	public SpeedTestServer(long downloadBytes) throws IOException
	{
		m_downloadBytes = downloadBytes;
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 64);
		m_server.createContext("/", this::handle);
		m_server.setExecutor(Executors.newCachedThreadPool());
		m_server.start();
	}

	/** host:port, the value for the system property wefi.speedtest.server. */
	public String address()
	{
		return "127.0.0.1:" + m_server.getAddress().getPort();
	}

	/** From now on keeps table up to date with the bytes exchanged, counted for the interface iface. */
	public File countInto(File table, String iface) throws IOException
	{
		m_table = table;
		m_iface = iface;
		writeTable();
		return table;
	}

	public void stop()
	{
		m_server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getPath();
			if ("GET".equals(ex.getRequestMethod()))
			{
				download(ex);
			}
			else if (path.endsWith("/ProvideScoreByQOS"))
			{
				reply(ex, score(JsonParser.parseString(new String(readBody(ex), StandardCharsets.UTF_8)).getAsJsonObject()));
			}
			else
			{
				reply(ex, "{\"name\":\"" + ex.getRequestURI().getQuery() + "\",\"size\":" + readBody(ex).length + "}");
			}
		} catch (RuntimeException e)
		{
			ex.sendResponseHeaders(400, -1);
		} finally
		{
			ex.close();
		}
	}

	private void download(HttpExchange ex) throws IOException
	{
		byte[] line = new byte[CHUNK];
		for (int i = 0; i < CHUNK; i++)
		{
			line[i] = (byte) (i % 100 == 99 ? '\n' : 'a' + i % 26);
		}
		ex.sendResponseHeaders(200, m_downloadBytes);
		OutputStream out = ex.getResponseBody();
		for (long left = m_downloadBytes; left > 0; left -= CHUNK)
		{
			int n = (int) Math.min(CHUNK, left);
			out.write(line, 0, n);
			out.flush();
			count(m_sent, n);
		}
	}

	private byte[] readBody(HttpExchange ex) throws IOException
	{
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[CHUNK];
		for (int n; (n = in.read(buf)) > 0; )
		{
			body.write(buf, 0, n);
			count(m_received, n);
		}
		return body.toByteArray();
	}

	private void reply(HttpExchange ex, String json) throws IOException
	{
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		count(m_sent, body.length);
	}

	/**
	 * Scores 0 to 100 from the posted averages: each measure scores m/(m+half), where half is the
	 * value that scores 50 (download 10000 kbps, upload 5000 kbps; for latency 50 ms, as 50/(50+ms)).
	 * Voice calls weigh latency twice and upload once, video download twice and latency once, gaming
	 * latency three times and download once; the network score is the mean of the three measures.
	 */
	public static String score(JsonObject data)
	{
		double down = 100 * share(data.get("m_downloadSpeedKbps").getAsDouble(), 10000);
		double up = 100 * share(data.get("m_uploadSpeedKbps").getAsDouble(), 5000);
		double ms = Math.max(data.get("m_latency").getAsDouble(), data.get("m_startLatency").getAsDouble());
		double latency = 100 * 50 / (50 + ms);
		JsonObject reply = new JsonObject();
		reply.addProperty("networkScore", format((down + up + latency) / 3));
		reply.addProperty("voipScore", format((2 * latency + up) / 3));
		reply.addProperty("videoScore", format((2 * down + latency) / 3));
		reply.addProperty("gamingScore", format((3 * latency + down) / 4));
		return reply.toString();
	}

	private static double share(double value, double half)
	{
		return value / (value + half);
	}

	private static String format(double score)
	{
		return String.format(Locale.US, "%.1f", score);
	}

	private void count(AtomicLong counter, long n) throws IOException
	{
		counter.addAndGet(n);
		if (m_table != null)
		{
			writeTable();
		}
	}

	private synchronized void writeTable() throws IOException
	{
		String row = String.format("%6s: %d 0 0 0 0 0 0 0 %d 0 0 0 0 0 0 0\n", m_iface, m_sent.get(), m_received.get());
		String table = "Inter-|   Receive                                                |  Transmit\n"
				+ " face |bytes    packets errs drop fifo frame compressed multicast|bytes    packets errs drop fifo colls carrier compressed\n" + row;
		File tmp = new File(m_table.getPath() + ".tmp");
		Files.write(tmp.toPath(), table.getBytes(StandardCharsets.US_ASCII));
		Files.move(tmp.toPath(), m_table.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}
}
