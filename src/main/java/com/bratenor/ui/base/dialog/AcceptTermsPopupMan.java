/*
 * Decides, on each extended state update, whether to launch the accept-terms save dialog activity,
 * and keeps a plain-text list of SSIDs for which that prompt is suppressed.
 * openAcceptTermsIfNeeded acts only when the state carries user approval for accept-terms and the
 * mode is not MONITOR. It remembers the last SSID it evaluated so one network is checked once per
 * connection, and forgets it when no access point is active. The ignore list is a file in the app
 * home directory, one SSID per line, appended by addToIgnoredList and reread in full on every
 * isIgnored check.
 */
package com.bratenor.ui.base.dialog;

import android.content.Intent;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnInfo;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;

public class AcceptTermsPopupMan
{
	protected static final LoggerWrapper LOG = LoggerWrapper
			.getLogger(LogSection.POPUP_MAN); // LogSection.POPUP_MAN
	private static final String ACCEPT_TERMS_IGNORED_FILE_NAME = "acceptTermsIgnore.txt";

	/**
	 * Last SSID evaluated; reset to null when a state has no active AP, so reconnecting to the
	 * same network is evaluated again.
	 */
	private String m_lastSsid = null;

	public void openAcceptTermsIfNeeded(WeFiExtendedState state)
	{
		if (state != null && state.getUserApprovalForAcceptTerms() == true)
		{
			if (state.getConnectionMode() == WeFiConnectionModeType.MONITOR)
			{
				return;
			}

			WeFiAPInfo activeAP = state.getActiveAP();

			if (activeAP != null)
			{
				String ssid = activeAP.getSSID();
				WeANDSFInternetStatus inetRes = state.getInetRes();
				// The internet status must be verified before the SSID is recorded, so a network
				// still unverified is retried on later states. Example: "A" verified is handled, a
				// second "A" is skipped, a state with no AP clears the memory, and "A" after that
				// is handled again.
				if (ssid != null
						&& !ssid.equals(m_lastSsid)
						&& WeANDSFInternetStatus.WF_INTERNET_VERIFIED
								.equals(inetRes))
				{
					// Recorded before the ignore and realm checks, so an ignored SSID, or one
					// without opn or realm info, is not rechecked while it stays active.
					m_lastSsid = ssid;

					if (isIgnored(ssid) == true)
					{
						return;
					}
					
					WeFiOpnInfo opnInfo = activeAP.getOpnInfo();
					if (opnInfo != null)
					{
						boolean isAcceptTerms = opnInfo.getIsAcceptTerms();
						WeFiOpnRealmInfo realmInfo = opnInfo.getRealmInfo();
						
						if(realmInfo != null)
						{
							boolean autoLogin = realmInfo.autoLogin();
							
							// The popup opens only for an accept-terms network whose realm does
							// not already log in automatically.
							boolean createPopUp = isAcceptTerms && !autoLogin; 
							
							if(createPopUp)
							{
								// open popUp
								Intent intent = new Intent(SingleWeFiApp.getInstance().App(), AcceptTermSaveOpnDialogActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								SingleWeFiApp.getInstance().startActivity(intent, true);		
							}
						}
					}
				}
			}
			else
			{
				m_lastSsid = null;
			}
		}
	}

	/**
	 * Returns false when the file does not exist. If reading fails partway, the lines read before
	 * the error still count.
	 */
	private boolean isIgnored(String ssid)
	{
		File acceptTermsIgnore = new File(
				SingleWeFiApp.getInstance().getHomeDir(),
				ACCEPT_TERMS_IGNORED_FILE_NAME);
		boolean isIgnored = false;

		if (acceptTermsIgnore.exists())
		{
			HashSet<String> ignoredSpots = new HashSet<String>();
			FileInputStream fis = null;
			BufferedReader br = null;
			try
			{
				fis = new FileInputStream(acceptTermsIgnore);
				br = new BufferedReader(new InputStreamReader(fis));

				String line = null;
				while ((line = br.readLine()) != null)
				{
					// Lines are trimmed, so "  Cafe " in the file matches an SSID of "Cafe".
					final String ssidName = line.trim();
					LOG.v("PopupMan loading ignored UGM spot ", ssidName);
					ignoredSpots.add(ssidName);
					LOG.d("AcceptTermsPopupMan.isIgnored: add new SSID to list: ",
							ssidName);
				}

			} catch (Throwable error)
			{
				LOG.e("AcceptTermsPopupMan error reading acceptTerms ignored SSids ",
						error);
			} finally
			{
				try
				{
					if (br != null)
						br.close();
					if (fis != null)
						fis.close();
				} catch (IOException e1)
				{
					LOG.e("AcceptTermsPopupMan error closing FileInputStream & BufferedReader",
							e1);
				}
			}
			isIgnored = ignoredSpots.contains(ssid);
			LOG.d("AcceptTermsPopupMan.isIgnored: SSID=", ssid,
					", isIgnored=", isIgnored);

		}

		return isIgnored;
	}

	/**
	 * Appends the SSID and a newline, creating the file if needed. Repeated entries do no harm
	 * because isIgnored loads them into a set. Write errors are only logged.
	 */
	protected static void addToIgnoredList(String ssid)
	{
		File acceptTermsIgnore = new File(SingleWeFiApp.getInstance()
				.getHomeDir(), ACCEPT_TERMS_IGNORED_FILE_NAME);
		FileWriter fileWriter = null;
		BufferedWriter bufferedWriter = null;
		try
		{
			if (!acceptTermsIgnore.exists())
				acceptTermsIgnore.createNewFile();
			fileWriter = new FileWriter(acceptTermsIgnore, true);
			bufferedWriter = new BufferedWriter(fileWriter);
			bufferedWriter.write(ssid);

			bufferedWriter.newLine();
			bufferedWriter.flush();
			fileWriter.flush();
		} catch (IOException ioError)
		{
			LOG.e("AcceptTermsPopupMan error appending ssid to acceptTerms ignored SSids ",
					ioError);
		} finally
		{
			try
			{
				if (bufferedWriter != null)
					bufferedWriter.close();
				if (fileWriter != null)
					fileWriter.close();
			} catch (IOException e1)
			{
				LOG.e("AcceptTermsPopupMan error closing BufferedWriter", e1);
			}
		}
	}
}
