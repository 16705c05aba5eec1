package com.bratenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.IBinder;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bratenor.engine.statistics.TrafficCounterData;
import com.bratenor.ftp.SpeedTestHosts;
import com.bratenor.stubs.AppServer;
import com.bratenor.stubs.SpeedTestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import srvr.WfServerTalker;

/**
 * The README's start command: runs the app in Robolectric doing only the host's part. The
 * Application comes from the manifest; the launcher activity (or the one -Dstart.activity names)
 * is opened; activities it starts are opened in turn, and the services the app starts or binds are
 * created, started and connected. The screen reached is saved to target/app-screen.png and its
 * visible texts to target/app-screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner
{
	private final Map<ComponentName, Service> m_services = new HashMap<>();
	private final List<ServiceConnection> m_connected = new ArrayList<>();
	private final List<String> m_log = new ArrayList<>();
	private final Map<Activity, Activity> m_callers = new HashMap<>();

	@Test
	public void run() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		m_log.add("application: " + app.getClass().getName());
		if (Boolean.getBoolean("speedtest.local"))
		{
			// the speed test's servers: the local stand-in, its traffic counted as the mobile interface's
			SpeedTestServer server = new SpeedTestServer(4 << 20);
			System.setProperty(SpeedTestHosts.PROPERTY, server.address());
			TrafficCounterData.setTableFile(server.countInto(new File(app.getCacheDir(), "dev"), "rmnet_data0"));
			m_log.add("speed test server: " + server.address());
		}
		if (Boolean.getBoolean("server.local"))
		{
			// the app's server: the local stand-in with the hotspots and realms of its data file
			AppServer server = new AppServer(new File("stubs/hotspots.json"));
			System.setProperty(WfServerTalker.PROPERTY, server.address());
			m_log.add("app server: " + server.address());
		}
		// permissions the user has granted already, as android.permission.* names without the prefix
		for (String permission : System.getProperty("start.granted", "").split(","))
		{
			if (!permission.isEmpty())
			{
				shadowOf(app).grantPermissions("android.permission." + permission);
			}
		}
		String name = System.getProperty("start.activity", "");
		String uri = System.getProperty("start.uri", "");
		Intent intent;
		if (!uri.isEmpty())
		{
			// a link, as a browser hands it on: the activity whose intent filter takes it
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(app.getPackageName());
			ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
			intent.setClassName(app, info.name);
		}
		else if (name.isEmpty())
		{
			intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		}
		else
		{
			intent = new Intent().setClassName(app, name);
		}
		Activity top = settle(app, open(intent));
		// the user's taps, in order: a view's id name, or else a menu item's
		for (String tap : System.getProperty("start.clicks", "").split(","))
		{
			if (tap.isEmpty())
			{
				continue;
			}
			int id = app.getResources().getIdentifier(tap, "id", app.getPackageName());
			View view = top.findViewById(id);
			m_log.add("tap: " + tap);
			if (view != null)
			{
				view.performClick();
			}
			else
			{
				shadowOf(top).clickMenuItem(id);
			}
			top = settle(app, top);
		}
		save(top);
	}

	/** Runs what is pending and opens the activities that were started; returns the top one. */
	private Activity settle(Application app, Activity top) throws Exception
	{
		for (int i = 0; i < 10; i++)
		{
			ShadowLooper.idleMainLooper();
			runServices(app);
			Activity caller = m_callers.get(top);
			if (top.isFinishing() && caller != null)
			{
				m_callers.remove(top);
				// back to the activity that asked for this one's result
				shadowOf(caller).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
				m_log.add("result " + shadowOf(top).getResultCode() + " to: " + caller.getClass().getName());
				top = caller;
				continue;
			}
			ShadowActivity.IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
			if (forResult != null)
			{
				shadowOf(top).getNextStartedActivity(); // the same start, listed twice
				Activity opened = open(forResult.intent);
				m_callers.put(opened, top);
				top = opened;
				continue;
			}
			Intent next = shadowOf(top).getNextStartedActivity();
			if (next == null)
			{
				next = shadowOf(app).getNextStartedActivity();
			}
			if (next == null)
			{
				break;
			}
			Activity opened = open(next);
			if (opened != null)
			{
				top = opened;
			}
		}
		ShadowLooper.idleMainLooper();
		return top;
	}

	/** Opens an activity as the system would (create, start, resume, visible). */
	private Activity open(Intent intent) throws Exception
	{
		m_log.add("activity: " + intent);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		return controller.get();
	}

	/** Creates the services the app started or bound, starts them, and connects the bound ones. */
	private void runServices(Application app)
	{
		ShadowApplication shadowApp = shadowOf(app);
		ComponentName last = null;
		Intent lastIntent = null;
		Intent intent;
		int startId = 1;
		while ((intent = shadowApp.getNextStartedService()) != null)
		{
			ComponentName cn = intent.getComponent();
			Service service = m_services.get(cn);
			if (service == null)
			{
				try
				{
					@SuppressWarnings("unchecked")
					Class<? extends Service> cls = (Class<? extends Service>) Class.forName(cn.getClassName());
					service = Robolectric.buildService(cls, intent).create().get();
				}
				catch (ClassNotFoundException e)
				{
					throw new IllegalStateException(e);
				}
				m_services.put(cn, service);
				m_log.add("service created: " + cn.getClassName());
			}
			service.onStartCommand(intent, 0, startId++);
			last = cn;
			lastIntent = intent;
		}
		for (ServiceConnection connection : shadowApp.getBoundServiceConnections())
		{
			if (last == null || m_connected.contains(connection))
			{
				continue;
			}
			IBinder binder = m_services.get(last).onBind(lastIntent);
			connection.onServiceConnected(last, binder);
			m_connected.add(connection);
			m_log.add("service bound: " + last.getClassName());
		}
	}

	private void save(Activity top) throws Exception
	{
		View root = top.getWindow().getDecorView();
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "app-screen.png")))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> texts = new ArrayList<>();
		collectTexts(root, texts);
		try (PrintWriter out = new PrintWriter(new File(dir, "app-screen.txt"), StandardCharsets.UTF_8.name()))
		{
			for (String line : m_log)
			{
				out.println("# " + line);
			}
			out.println("# screen: " + top.getClass().getName() + (top.isFinishing() ? " (finishing)" : ""));
			for (String text : texts)
			{
				out.println(text);
			}
		}
	}

	private static void collectTexts(View view, List<String> texts)
	{
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		if (view instanceof TextView)
		{
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0)
			{
				texts.add(text.toString());
			}
		}
		else if (view instanceof WebView)
		{
			String page = shadowOf((WebView) view).getLastLoadedUrl();
			if (shadowOf((WebView) view).getLastLoadData() != null)
			{
				page = shadowOf((WebView) view).getLastLoadData().data;
			}
			if (page != null)
			{
				texts.add(Html.fromHtml(page, Html.FROM_HTML_MODE_COMPACT).toString().trim());
			}
		}
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
