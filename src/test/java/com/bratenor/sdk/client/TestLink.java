package com.bratenor.sdk.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.bratenor.engine.sdk.SdkCallbackProxy;
import com.bratenor.engine.sdk.SdkCertificateInfo;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSdkClientVersion;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The link between an SDK client and the engine's SdkService in the test's one process: the
 * service that bindService reaches, the client registered as initAction does for an accepted key
 * (no key is accepted), and the UI's calls made with the UI's app object as the process's.
 */
public class TestLink
{
	/** The engine's SdkService, reached by the app's bindService, with no client registered. */
	public static ServiceController<SdkService> bind(Application app)
	{
		ServiceController<SdkService> svc = Robolectric.buildService(SdkService.class).create();
		Intent intent = new Intent(app, SdkService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, SdkService.class), svc.get().onBind(intent));
		SdkService.events().sdkClnts().all().clear();
		return svc;
	}

	/** The process's UI client, made anew. */
	public static WeFiLowLevelClient newProcessClient() throws Exception
	{
		Field client = WeFiClient.class.getDeclaredField("s_lowLevelClient");
		client.setAccessible(true);
		client.set(null, null);
		return WeFiClient.lowLevelClient();
	}

	/** Waits until each pool, in turn, has run what it holds. */
	public static void drain(PoolExecutor... pools) throws InterruptedException
	{
		for (PoolExecutor pool : pools)
		{
			final CountDownLatch done = new CountDownLatch(1);
			new WeFiRunnable(pool, "drain")
			{
				@Override
				public void onRun()
				{
					done.countDown();
				}
			}.submitOnThreadPool();
			assertTrue(done.await(20, TimeUnit.SECONDS));
		}
	}

	/** After the client's refused init: what initAction does once a key is valid. */
	public static void register(WeFiBaseClient clnt, Application app) throws Exception
	{
		drain(PoolExecutor.SDK_TASKS);
		WeFiSdkClientIdentity id = new WeFiSdkClientIdentity(WeFiLowLevelClient.LowLevelCallbackFlags);
		SdkClient sdkClnt = new SdkClient(new SdkCallbackProxy(clnt.m_callbackBinder), new SdkCertificateInfo("key"), new WeFiSdkClientVersion(),
				new WeANDSFCallingAppInfo("1", 1, app.getPackageName()));
		SdkService.events().sdkClnts().addCallback(id, sdkClnt);
		sdkClnt.callback().onInitReplyExtended(id, WeANDSFResults.OK, SdkService.events().state(), null, null);
	}

	public interface UiAction
	{
		void run() throws Exception;
	}

	/**
	 * Runs the UI's action with ui as the process's app object; the requests it sends wait on the
	 * SDK's pool until the engine's app object is back.
	 */
	public static void asUi(SingleWeFiApp ui, UiAction action) throws Exception
	{
		final CountDownLatch hold = new CountDownLatch(1);
		new WeFiRunnable(PoolExecutor.SDK_TASKS, "hold")
		{
			@Override
			public void onRun() throws Exception
			{
				hold.await();
			}
		}.submitOnThreadPool();
		Field instance = SingleWeFiApp.class.getDeclaredField("s_instance");
		instance.setAccessible(true);
		Object engine = instance.get(null);
		instance.set(null, ui);
		try
		{
			action.run();
		} finally
		{
			instance.set(null, engine);
			hold.countDown();
		}
	}
}
