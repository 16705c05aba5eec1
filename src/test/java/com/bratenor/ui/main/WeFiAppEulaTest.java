/*
 * Runs the launcher activity and the EULA activity it starts for a result, through first start,
 * acceptance, rejection, a start after approval, and a deep link with a tag. Approval takes two
 * accepts: the first moves from the licence page to the privacy policy page, and only the second
 * stores the approval. The launcher acts only on the result it receives. On OK it starts
 * SdkService and the home screen; on cancel it records the rejection and finishes.
 */
package com.bratenor.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.base.WeFiEulaActivity;
import com.wefiuilibs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The launcher and the EULA screen: first start, accept, reject, and the start after approval.
 */
@RunWith(RobolectricTestRunner.class)
public class WeFiAppEulaTest
{
	private final Application m_app = RuntimeEnvironment.getApplication();

	/** Starts the launcher and opens the EULA screen it asks for. */
	private WeFiEulaActivity openEula(WeFiApp launcher)
	{
		// The launcher must already have started the EULA activity for a result, so this runs
		// after the launcher's setup.
		Intent eulaIntent = shadowOf(launcher).getNextStartedActivityForResult().intent;
		assertEquals(WeFiEulaActivity.class.getName(), eulaIntent.getComponent().getClassName());
		return Robolectric.buildActivity(WeFiEulaActivity.class, eulaIntent).setup().get();
	}

	@Test
	public void firstStartShowsEulaAndAcceptStoresApprovalInitsUiAndStartsEngine()
	{
		WeFiApp launcher = Robolectric.buildActivity(WeFiApp.class).setup().get();
		WeFiEulaActivity eula = openEula(launcher);
		WebView page = eula.findViewById(R.id.contentWebView);
		assertTrue(shadowOf(page).getLastLoadData().data.contains("License"));

		// The first accept only moves to the privacy policy, loaded as an HTML data URL; approval
		// is still false.
		eula.findViewById(R.id.acceptButton).performClick();
		assertEquals(eula.getString(R.string.privacyPolicyTitle), ((TextView) eula.findViewById(R.id.titleTextView)).getText().toString());
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("data:text/html"));
		assertFalse(SingleWeFiApp.isEulaAlreadyApproved(m_app));

		eula.findViewById(R.id.acceptButton).performClick();
		assertTrue(SingleWeFiApp.isEulaAlreadyApproved(m_app));
		// Approval also installs the GUI app object and finishes the EULA activity with OK.
		assertTrue(SingleWeFiApp.getInstance() instanceof GuiSingleWefiApp);
		assertTrue(eula.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(eula).getResultCode());

		// The launcher acts only when it gets the result. The main looper is idled so it starts
		// the service and the home screen.
		shadowOf(launcher).receiveResult(new Intent(m_app, WeFiEulaActivity.class), Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		assertEquals(SdkService.class.getName(), shadowOf(m_app).getNextStartedService().getComponent().getClassName());
		assertEquals("com.bratenor.ui.main.homescreen.HomeScreenActivity", shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void closingEulaLeavesItUnapprovedAndRecordsRejection()
	{
		WeFiApp launcher = Robolectric.buildActivity(WeFiApp.class).setup().get();
		WeFiEulaActivity eula = openEula(launcher);
		// Closing gives CANCELED. Once the launcher receives it, a rejection is recorded, the
		// launcher finishes and no service starts.
		eula.findViewById(R.id.closeButton).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(eula).getResultCode());

		shadowOf(launcher).receiveResult(new Intent(m_app, WeFiEulaActivity.class), Activity.RESULT_CANCELED, null);
		assertFalse(SingleWeFiApp.isEulaAlreadyApproved(m_app));
		assertTrue(SingleWeFiApp.isEulaRejected(m_app));
		assertTrue(launcher.isFinishing());
		assertEquals(null, shadowOf(m_app).getNextStartedService());
	}

	@Test
	public void startAfterApprovalGoesToHomeScreen()
	{
		// Both approval files exist up front, so the launcher goes straight to the home screen and
		// the service without the EULA.
		SingleWeFiApp.createEulaFile(m_app, true);
		SingleWeFiApp.createPrivacyPolicyFile(m_app, true);
		WeFiApp launcher = Robolectric.buildActivity(WeFiApp.class).setup().get();
		assertEquals("com.bratenor.ui.main.homescreen.HomeScreenActivity", shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertEquals(SdkService.class.getName(), shadowOf(m_app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void deepLinkWithATagHandsTheTagToTheSdkClientAfterTheEnginesReply() throws Exception
	{
		// One Robolectric process: it holds the engine's side, which the app's own init then keeps.
		SingleWeFiApp.init(m_app, new SingleServiceContext());
		// Accepted once on the EULA screen, as the first start does.
		WeFiEulaActivity first = openEula(Robolectric.buildActivity(WeFiApp.class).setup().get());
		// Two accepts, for the licence and then the privacy policy, store the approval as on a
		// first start.
		first.findViewById(R.id.acceptButton).performClick();
		first.findViewById(R.id.acceptButton).performClick();
		// Binding SdkService connects to a freshly built instance's binder in this process.
		Intent bind = new Intent(m_app, SdkService.class);
		shadowOf(m_app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(m_app, SdkService.class),
				Robolectric.buildService(SdkService.class).create().get().onBind(bind));

		WeFiEulaActivity eula = Robolectric.buildActivity(WeFiEulaActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("wefi://eula?tag=floor-3"))).setup().get();
		// Polls up to 50 × 100 ms = 5 seconds, idling the main looper each time, because the
		// engine's reply reaches the activity asynchronously.
		for (int i = 0; i < 50 && !eula.isFinishing(); i++)
		{
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}

		assertTrue(eula.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(eula).getResultCode());
		boolean tagSet = false;
		// Looks for the exact log line showing the tag reached the client.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WeFiEulaActivity"))
		{
			tagSet |= item.msg.equals("s_wClnt set tag floor-3");
		}
		assertTrue(tagSet);
	}
}
