/*
 * Sets up, inside one Robolectric process, the link between the UI's SDK client and the engine,
 * and switches which app object a piece of code runs under. start binds SdkService, clears clients
 * and screens left by earlier tests, and makes the given client the process's low-level client. It
 * then lets that client's init be refused and registers the client directly with an OK reply.
 * drain and hold control the SDK task pool: drain waits for the pool to empty, and hold blocks it.
 * asUi combines hold with a reflective swap of SingleWeFiApp's instance, so UI actions run under
 * the UI's app object while the requests they send wait for the engine's.
 */
package com.bratenor.sdk.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.bratenor.engine.sdk.SdkCallbackProxy;
import com.bratenor.engine.sdk.SdkCertificateInfo;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSdkClientVersion;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.settings.TestGuiApp;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Both sides of the engine link in one Robolectric process, with the engine's app object in place:
 * SdkService bound, the process's client (WeFiClient) registered as InitAction registers a client
 * once its key is valid (the licence check refuses every key), and UI actions run with the UI's
 * app object.
 */
public final class UiClientLink
{
	/**
	 * Only static helpers; no instances.
	 */
	private UiClientLink()
	{
	}

	/** Binds SdkService and makes clnt the process's client: its init is refused, then it is registered. */
	public static void start(Application app, WeFiLowLevelClient clnt, IWeFiLowLevelObserver observer) throws Exception
	{
		// The Robolectric-built service's binder is registered, so a bindService with this intent
		// connects to this instance.
		SdkService svc = Robolectric.buildService(SdkService.class).create().get();
		Intent intent = new Intent(app, SdkService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, SdkService.class), svc.onBind(intent));
		// Clients and screens left from an earlier test in the same JVM are removed before the new
		// client registers.
		SdkService.events().sdkClnts().all().clear();
		TestGuiApp.forgetScreens();
		// The static low-level client of WeFiClient is replaced reflectively, so the process's
		// WeFiClient calls go to clnt.
		Field clientOfProcess = WeFiClient.class.getDeclaredField("s_lowLevelClient");
		clientOfProcess.setAccessible(true);
		clientOfProcess.set(null, clnt);
		clnt.init(app, "not-a-valid-key", observer);
		// Idling the main looper and draining the pool lets the refused init's round trip finish
		// before the registration below.
		shadowOf(Looper.getMainLooper()).idle();
		drain();
		WeFiSdkClientIdentity id = new WeFiSdkClientIdentity(WeFiLowLevelClient.LowLevelCallbackFlags);
		// The SdkClient wraps clnt's own callback binder, so engine events reach the client
		// through its binder, the same path they take across processes.
		SdkClient registered = new SdkClient(new SdkCallbackProxy(clnt.m_callbackBinder), new SdkCertificateInfo("key"), new WeFiSdkClientVersion(),
				new WeANDSFCallingAppInfo("1", 1, app.getPackageName()));
		SdkService.events().sdkClnts().addCallback(id, registered);
		// Sends the OK init reply with the engine's current state, completing the registration
		// that a refused key never gets.
		registered.callback().onInitReplyExtended(id, WeANDSFResults.OK, SdkService.events().state(), null, null);
	}

	/** Waits until the SDK task pool has run what was sent to it so far, and what that sent on. */
	public static void drain() throws InterruptedException
	{
		// Three passes on the same pool. Each pass waits behind what the pool held when it was
		// submitted, so it also catches tasks sent on by the pass before.
		drain(PoolExecutor.SDK_TASKS, PoolExecutor.SDK_TASKS, PoolExecutor.SDK_TASKS);
	}

	/** Waits until each pool in turn has run what it holds. */
	public static void drain(PoolExecutor... pools) throws InterruptedException
	{
		for (PoolExecutor pool : pools)
		{
			// Each pool gets a runnable that counts down a latch. If the runnable does not run
			// within 20 seconds, assertTrue fails the test.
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

	/**
	 * Holds the SDK task pool (what goes between the processes) until the latch is counted down,
	 * so that what the engine sends the UI reaches the UI's thread only then.
	 */
	public static CountDownLatch hold()
	{
		// The runnable blocks a pool thread until the latch is counted down. The caller must count
		// it down, or the SDK task pool stays blocked.
		final CountDownLatch hold = new CountDownLatch(1);
		new WeFiRunnable(PoolExecutor.SDK_TASKS, "hold")
		{
			@Override
			public void onRun() throws Exception
			{
				hold.await();
			}
		}.submitOnThreadPool();
		return hold;
	}

	/** A user's action in the UI process. */
	public interface UiAction
	{
		void run() throws Exception;
	}

	/**
	 * Runs the action, and the UI thread's work it leaves, with the UI's app object; the requests
	 * it sends are held on the SDK task pool until the engine's app object is back, then run.
	 */
	public static void asUi(UiAction action) throws Exception
	{
		asUi(new GuiSingleWefiApp(), action);
	}

	/** The same with that UI app object. */
	public static void asUi(SingleWeFiApp ui, UiAction action) throws Exception
	{
		CountDownLatch hold = hold();
		// SingleWeFiApp's static instance is swapped reflectively, and the engine's object is kept
		// so it can be restored.
		Field instance = SingleWeFiApp.class.getDeclaredField("s_instance");
		instance.setAccessible(true);
		Object engine = instance.get(null);
		instance.set(null, ui);
		try
		{
			action.run();
			// The main looper is idled while the UI object is still installed, so UI-thread work
			// posted by the action also runs under it.
			shadowOf(Looper.getMainLooper()).idle();
		} finally
		{
			// Restores the engine object before releasing the hold. Held requests therefore run
			// under the engine's app object, and the finally block releases the pool even when the
			// action throws.
			instance.set(null, engine);
			hold.countDown();
		}
	}
}
