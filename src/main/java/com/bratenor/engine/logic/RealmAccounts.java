/*
 * Stores each realm's account as a Properties file at realms/<realmId> under the engine's home
 * folder. Every write loads the existing file, changes its keys and stores it whole, so
 * setAutoLogin keeps a saved user name and password. fill copies a saved account onto a realm
 * object. All public methods are static and synchronized on the class, so file reads and writes do
 * not interleave. I/O failures are reported and never thrown.
 */
package com.bratenor.engine.logic;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The user's accounts with the realms (OPN account providers): the user name, password and auto
 * login of each, kept in the engine's home folder, one file per realm.
 */
public class RealmAccounts
{
	private static final String USER = "user";
	private static final String PASSWORD = "password";
	private static final String AUTO_LOGIN = "autoLogin";

	public static synchronized void save(int realmId, String userName, String password, boolean autoLogin)
	{
		// Loading first keeps any other keys already in the file.
		Properties account = load(realmId);
		account.setProperty(USER, userName);
		account.setProperty(PASSWORD, password);
		account.setProperty(AUTO_LOGIN, String.valueOf(autoLogin));
		store(realmId, account);
	}

	/** Auto login for the realm's networks (an accept-terms realm has no user name or password). */
	public static synchronized void setAutoLogin(int realmId, boolean autoLogin)
	{
		Properties account = load(realmId);
		account.setProperty(AUTO_LOGIN, String.valueOf(autoLogin));
		store(realmId, account);
	}

	/** The realm with the user's saved account in it (user name, password and auto login); null stays null. */
	public static synchronized WeFiOpnRealmInfo fill(WeFiOpnRealmInfo realm)
	{
		// A null realm gets an empty Properties, so the block below is skipped and null is
		// returned.
		Properties account = realm == null ? new Properties() : load(realm.getRealmId());
		// With no file for the realm the account is empty and the realm comes back unchanged.
		if (!account.isEmpty())
		{
			realm.setCredentials(account.getProperty(USER), account.getProperty(PASSWORD));
			// A missing autoLogin value parses as false.
			realm.setAutoLogin(Boolean.parseBoolean(account.getProperty(AUTO_LOGIN)));
		}
		return realm;
	}

	private static File file(int realmId)
	{
		return new File(new File(SingleWeFiApp.getInstance().getHomeDir(), "realms"), String.valueOf(realmId));
	}

	private static Properties load(int realmId)
	{
		Properties account = new Properties();
		File file = file(realmId);
		if (file.exists())
		{
			try (InputStream in = new FileInputStream(file))
			{
				account.load(in);
			} catch (IOException e)
			{
				// A read failure is reported and whatever was loaded is returned; callers are not
				// told.
				ErrorReportsMngr.errorReport(e, " reading ", file);
			}
		}
		return account;
	}

	private static void store(int realmId, Properties account)
	{
		File file = file(realmId);
		// Creates the realms folder on first store; a failure to create it shows up as the
		// IOException below.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file))
		{
			account.store(out, null);
		} catch (IOException e)
		{
			ErrorReportsMngr.errorReport(e, " writing ", file);
		}
	}
}
