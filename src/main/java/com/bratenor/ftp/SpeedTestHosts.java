/*
 * Static helpers that swap the default server address for the one in a system property. The
 * property is read anew on each call, so it can be changed while the app runs.
 */
package com.bratenor.ftp;

/**
 * Where the speed test's servers are: the hosts in the code, unless the system property
 * wefi.speedtest.server names another one (host:port, plain HTTP), such as a local stand-in.
 */
public class SpeedTestHosts
{
	public static final String PROPERTY = "wefi.speedtest.server";
	/** The host the latency probes connect to (port 80). */
	public static final String LATENCY_HOST = "cdn-test.speedprobe.example";

	/** url itself, or url with its scheme, host and port replaced by the set server's. */
	public static String url(String url)
	{
		String server = System.getProperty(PROPERTY);
		return server == null ? url : url.replaceFirst("^[a-z]+://[^/]+", "http://" + server);
	}

	public static String host(String host)
	{
		String server = System.getProperty(PROPERTY);
		// Host and port split at the last colon, so localhost:8080 gives host localhost and port
		// 8080.
		return server == null ? host : server.substring(0, server.lastIndexOf(':'));
	}

	public static int port(int port)
	{
		String server = System.getProperty(PROPERTY);
		return server == null ? port : Integer.parseInt(server.substring(server.lastIndexOf(':') + 1));
	}
}
