package com.bratenor.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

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

		eula.findViewById(R.id.acceptButton).performClick();
		assertEquals(eula.getString(R.string.privacyPolicyTitle), ((TextView) eula.findViewById(R.id.titleTextView)).getText().toString());
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("data:text/html"));
		assertFalse(SingleWeFiApp.isEulaAlreadyApproved(m_app));

		eula.findViewById(R.id.acceptButton).performClick();
		assertTrue(SingleWeFiApp.isEulaAlreadyApproved(m_app));
		assertTrue(SingleWeFiApp.getInstance() instanceof GuiSingleWefiApp);
		assertTrue(eula.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(eula).getResultCode());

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
		SingleWeFiApp.createEulaFile(m_app, true);
		SingleWeFiApp.createPrivacyPolicyFile(m_app, true);
		WeFiApp launcher = Robolectric.buildActivity(WeFiApp.class).setup().get();
		assertEquals("com.bratenor.ui.main.homescreen.HomeScreenActivity", shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertEquals(SdkService.class.getName(), shadowOf(m_app).getNextStartedService().getComponent().getClassName());
	}
}
