/*
 * One open flag is shared by all request threads. The check answers 302 to /login until a matching
 * POST to /login sets the flag, or, for a portal without a user, /accept with agree=on does. A
 * later failed attempt clears the flag again. Every other path serves the current page. Form
 * fields from the query and the body are merged, so a body field overrides a query field of the
 * same name.
 */
package com.bratenor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for a hotspot's captive portal, which cannot be reached from here: a plain HTTP server on
 * 127.0.0.1. While it is closed, its captive check (/generate_204) is redirected to its login page:
 * a form with a user name and password, or, for a portal started without a user, a form that
 * accepts its terms. A submit with the user and password it was started with (or with the terms
 * accepted) opens it, and from then on the check answers 204, as the internet does. The system
 * property {@code wefi.captive.check=<checkUrl()>} points the engine's captive check at it.
 */
public class CaptivePortal
{
	private static final String CHECK = "/generate_204";
	private static final String LOGIN_FORM = "<form method=\"post\" action=\"/login\">\n<input type=\"text\" name=\"user\">\n"
			+ "<input type=\"password\" name=\"password\">\n<input type=\"submit\" name=\"login\" value=\"Sign in\">\n</form>";
	private static final String TERMS_FORM = "<p>Please accept the terms of use.</p>\n<form method=\"get\" action=\"/accept\">\n"
			+ "<input type=\"checkbox\" name=\"agree\">\n<input type=\"submit\" name=\"ok\" value=\"Accept\">\n</form>";

	private final HttpServer m_server;
	private final String m_user;
	private final String m_password;
	private volatile boolean m_open;

	/** A login portal for user and password; with user null, one that only asks to accept its terms. */
	public CaptivePortal(String user, String password) throws IOException
	{
		m_user = user;
		m_password = password;
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 16);
		m_server.createContext("/", this::handle);
		m_server.setExecutor(Executors.newCachedThreadPool());
		m_server.start();
	}

	/** The captive check's URL, the value for the system property wefi.captive.check. */
	public String checkUrl()
	{
		return "http://127.0.0.1:" + m_server.getAddress().getPort() + CHECK;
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
			Map<String, String> form = form(ex);
			if (CHECK.equals(path) && m_open)
			{
				ex.sendResponseHeaders(204, -1);
				return;
			}
			if (CHECK.equals(path))
			{
				ex.getResponseHeaders().set("Location", "/login");
				ex.sendResponseHeaders(302, -1);
				return;
			}
			if (path.equals("/login") && "POST".equals(ex.getRequestMethod()) && m_user != null)
			{
				m_open = m_user.equals(form.get("user")) && m_password.equals(form.get("password"));
			}
			else if (path.equals("/accept") && m_user == null)
			{
				m_open = "on".equals(form.get("agree"));
			}
			String body = m_open ? "<p>You are online.</p>" : m_user == null ? TERMS_FORM : LOGIN_FORM;
			byte[] page = ("<html><head><title>Hotspot</title></head><body>\n" + body + "\n</body></html>").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
		} finally
		{
			ex.close();
		}
	}

	/** The form fields sent, in the query and in a posted body. */
	private static Map<String, String> form(HttpExchange ex) throws IOException
	{
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; )
		{
			body.write(buf, 0, n);
		}
		String query = ex.getRequestURI().getRawQuery();
		Map<String, String> fields = new HashMap<>();
		for (String field : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&"))
		{
			int eq = field.indexOf('=');
			if (eq > 0)
			{
				fields.put(URLDecoder.decode(field.substring(0, eq), "UTF-8"), URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}
}
