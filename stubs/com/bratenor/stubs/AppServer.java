/*
 * Serves one fixed data set on a loopback port chosen by the system. The constructor parses the
 * data file once and starts the server. handle routes each request by path to search, talk or the
 * UXT store, answers unknown paths with 404, and answers any runtime failure with 400; a bad body,
 * a missing field or an absent query all end there. search turns each LIKE term into a
 * case-insensitive pattern and removes the operator block from each hotspot it returns. talk is
 * synchronized because it shares the report list and the id map, which numbers SSIDs 1, 2, 3 in
 * the order they are first seen across talks.
 */
package com.bratenor.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own server, which cannot be reached from here: a plain HTTP server on
 * 127.0.0.1 that speaks JSON through gson, with the hotspots and realms of a data file
 * (stubs/hotspots.json). POST /search answers a search filter with the hotspots within its radius
 * of its location that match its terms and its captive and secure flags, nearest first, up to its
 * maximum; POST /talk keeps the report posted (with the user's tags of networks) and answers with
 * the operator details of the scanned networks it knows (by SSID), an id for each scanned network,
 * the ones that may be tagged (those that are not operator networks) and the realm list; POST /uxt?name=file keeps the UXT file
 * posted. Point the engine at it with the system property {@code wefi.server=<address()>}.
 */
public class AppServer
{
	private final HttpServer m_server;
	private final JsonObject m_data;
	private final List<JsonObject> m_reports = new CopyOnWriteArrayList<>();
	private final Map<String, Long> m_ids = new LinkedHashMap<>();
	private final Map<String, byte[]> m_uxtFiles = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());

	public AppServer(File data) throws IOException
	{
		m_data = JsonParser.parseString(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 16);
		m_server.createContext("/", this::handle);
		m_server.setExecutor(Executors.newCachedThreadPool());
		m_server.start();
	}

	/** host:port, the value for the system property wefi.server. */
	public String address()
	{
		return "127.0.0.1:" + m_server.getAddress().getPort();
	}

	/** The talks' requests, in order: session, report, scan and the user's tags (ugm). */
	public List<JsonObject> reports()
	{
		return m_reports;
	}

	/** The UXT files uploaded, by name. */
	public Map<String, byte[]> uxtFiles()
	{
		return m_uxtFiles;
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
			byte[] body = readBody(ex);
			String reply;
			if (path.equals("/search"))
			{
				reply = search(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()).toString();
			}
			else if (path.equals("/talk"))
			{
				reply = talk(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()).toString();
			}
			else if (path.equals("/uxt"))
			{
				m_uxtFiles.put(ex.getRequestURI().getQuery().replaceFirst("^name=", ""), body);
				reply = "{}";
			}
			else
			{
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] out = reply.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
		} catch (RuntimeException e)
		{
			ex.sendResponseHeaders(400, -1);
		} finally
		{
			ex.close();
		}
	}

	private static byte[] readBody(HttpExchange ex) throws IOException
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = ex.getRequestBody().read(buf)) > 0; )
		{
			body.write(buf, 0, n);
		}
		return body.toByteArray();
	}

	private JsonArray search(JsonObject filter)
	{
		JsonObject focus = filter.getAsJsonObject("m_focusLocation");
		final double lat = focus.get("m_latitude").getAsDouble();
		final double lon = focus.get("m_longitude").getAsDouble();
		List<Pattern> terms = new ArrayList<>();
		if (filter.has("m_freeTextMatch"))
		{
			for (JsonElement term : filter.getAsJsonArray("m_freeTextMatch"))
			{
				// SQL LIKE: % any text, _ one character
				String like = Pattern.quote(term.getAsString()).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
				terms.add(Pattern.compile(like, Pattern.CASE_INSENSITIVE));
			}
		}
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : m_data.getAsJsonArray("hotspots"))
		{
			JsonObject spot = e.getAsJsonObject();
			boolean captive = spot.get("m_isCaptivePortal").getAsBoolean();
			boolean secure = !"ENC_NONE".equals(spot.get("m_encType").getAsString());
			if (distance(spot, lat, lon) > filter.get("m_searchRadius").getAsInt() || (captive && !filter.get("m_includeCaptive").getAsBoolean())
					|| (secure && !filter.get("m_includeSecure").getAsBoolean()) || !matches(terms, spot.get("m_ssid").getAsString()))
			{
				continue;
			}
			JsonObject hit = spot.deepCopy();
			hit.remove("opn");
			found.add(hit);
		}
		found.sort(Comparator.comparingDouble(spot -> distance(spot, lat, lon)));
		JsonArray reply = new JsonArray();
		for (JsonObject spot : found.subList(0, Math.min(found.size(), filter.get("m_maxResults").getAsInt())))
		{
			reply.add(spot);
		}
		return reply;
	}

	private static boolean matches(List<Pattern> terms, String ssid)
	{
		for (Pattern term : terms)
		{
			if (term.matcher(ssid).matches())
			{
				return true;
			}
		}
		return terms.isEmpty();
	}

	/** Metres on the earth's surface from the hotspot's venue to lat, lon. */
	private static double distance(JsonObject spot, double lat, double lon)
	{
		JsonObject venue = spot.getAsJsonObject("m_venue");
		double lat1 = Math.toRadians(venue.get("m_latitude").getAsDouble());
		double lat2 = Math.toRadians(lat);
		double dLon = Math.toRadians(lon - venue.get("m_longitude").getAsDouble());
		double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	/**
	 * Keeps the report (with the user's tags of networks); answers with its number, the scanned
	 * networks' operator details, their ids (one per SSID of its data, the same in every talk; 0 for
	 * a network it does not know), those of them that are not operator networks as taggable, and the
	 * realms.
	 */
	private synchronized JsonObject talk(JsonObject request)
	{
		m_reports.add(request);
		JsonObject opns = new JsonObject();
		JsonObject ids = new JsonObject();
		JsonArray ugmAllowed = new JsonArray();
		for (JsonElement scanned : request.getAsJsonArray("scan"))
		{
			JsonArray bytes = scanned.getAsJsonObject().getAsJsonArray("ssid");
			byte[] ssid = new byte[bytes.size()];
			for (int i = 0; i < ssid.length; i++)
			{
				ssid[i] = bytes.get(i).getAsByte();
			}
			String name = new String(ssid, StandardCharsets.UTF_8);
			boolean known = false;
			for (JsonElement e : m_data.getAsJsonArray("hotspots"))
			{
				if (e.getAsJsonObject().get("m_ssid").getAsString().equals(name))
				{
					known = true;
					if (e.getAsJsonObject().has("opn"))
					{
						opns.add(name, e.getAsJsonObject().get("opn"));
					}
				}
			}
			if (known && !m_ids.containsKey(name))
			{
				m_ids.put(name, m_ids.size() + 1L);
			}
			ids.addProperty(name, known ? m_ids.get(name) : 0);
			if (!opns.has(name))
			{
				ugmAllowed.add(name);
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("id", String.valueOf(m_reports.size()));
		reply.add("opns", opns);
		reply.add("ids", ids);
		reply.add("ugmAllowed", ugmAllowed);
		reply.add("realms", m_data.get("realms"));
		return reply;
	}
}
