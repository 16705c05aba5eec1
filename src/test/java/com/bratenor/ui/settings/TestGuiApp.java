/*
 * Provides a UI-side application object for settings tests that runs in one process with the
 * engine. Its commands are a dynamic proxy that returns a real EngineSettingChanger for
 * getSettingChanger and records every other call in sent. start() clears the GuiPrefs and
 * TempSettingPrefs singletons and the base activity's static engine state and open screens, makes
 * the app and blocks binding to the SDK service, and only then inits SingleWeFiApp. The static
 * builders write engine objects field by field into a Parcel and read them back through each
 * type's CREATOR, so each write order must match that type's parcel reader.
 */
package com.bratenor.ui.settings;

import android.content.Context;
import android.os.Parcel;

import com.bratenor.engine.logic.EngineSettingChanger;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiCmds;
import com.bratenor.sdk.common.*;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.base.WeFiBaseActionBarActivity;
import com.bratenor.ui.common.GuiPrefs;
import com.bratenor.ui.main.settings.TempSettingPrefs;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The UI side for the tests: the engine's own setting changer stands behind the UI's commands
 * (one process), the other commands are recorded, and the test says when the engine link is up.
 */
public class TestGuiApp extends GuiSingleWefiApp
{
	/**
	 * Returned by isInitialized. Tests set it false to keep the UI waiting for the engine link,
	 * and back to true before notifyInit.
	 */
	public boolean initialized = true;
	/** Each command sent: its name followed by its arguments. */
	public final List<List<Object>> sent = new ArrayList<>();
	/**
	 * One changer per app object, so a setting the UI writes is read back from the same instance.
	 */
	private final EngineSettingChanger m_changer = new EngineSettingChanger();
	/**
	 * Every command other than getSettingChanger returns null, so a caller that uses a command's
	 * return value gets null.
	 */
	private final WeFiCmds m_cmds = (WeFiCmds) Proxy.newProxyInstance(WeFiCmds.class.getClassLoader(), new Class<?>[] {WeFiCmds.class},
			new InvocationHandler()
			{
				@Override
				public Object invoke(Object proxy, Method method, Object[] args)
				{
					if (method.getName().equals("getSettingChanger"))
					{
						return m_changer;
					}
					// A call with no arguments comes with null args and is recorded as the name
					// alone.
					record(method.getName(), args == null ? new Object[0] : args);
					return null;
				}
			});

	/** Makes a fresh UI side on the app, with GUI and temp prefs read from it. */
	public static TestGuiApp start(Context app) throws Exception
	{
		// The private s_instance fields are nulled, so prefs from an earlier test are not reused
		// and are read again from the shared preferences.
		for (Class<?> c : new Class<?>[] {GuiPrefs.class, TempSettingPrefs.class})
		{
			Field f = c.getDeclaredField("s_instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		forgetScreens();
		TestGuiApp gui = new TestGuiApp();
		// The engine link is the test's: the UI's SDK client finds no service to bind.
		org.robolectric.Shadows.shadowOf((android.app.Application) app.getApplicationContext())
				.declareComponentUnbindable(new android.content.ComponentName(app, com.bratenor.engine.sdk.SdkService.class));
		// Init comes last, after the singletons are reset and the bind is blocked, so the UI side
		// starts on the fresh state.
		SingleWeFiApp.init(app, gui);
		return gui;
	}

	/** No engine state and no open screen is carried over from an earlier test. */
	public static void forgetScreens() throws Exception
	{
		// s_state and s_activities are private statics, reached by reflection, so one test's
		// engine state and screens do not reach the next.
		Field state = WeFiBaseActionBarActivity.class.getDeclaredField("s_state");
		state.setAccessible(true);
		state.set(null, null);
		Field open = WeFiBaseActionBarActivity.class.getDeclaredField("s_activities");
		open.setAccessible(true);
		((List<?>) open.get(null)).clear();
	}

	private void record(String name, Object... args)
	{
		List<Object> call = new ArrayList<>();
		call.add(name);
		call.addAll(Arrays.asList(args));
		sent.add(call);
	}

	/**
	 * Searches from the newest entry, so it returns the latest call of that name, or null when
	 * none was recorded.
	 */
	public List<Object> last(String name)
	{
		for (int i = sent.size() - 1; i >= 0; i--)
		{
			if (sent.get(i).get(0).equals(name))
			{
				return sent.get(i);
			}
		}
		return null;
	}

	@Override
	public boolean isInitialized()
	{
		return initialized;
	}

	@Override
	public WeFiCmds cmds()
	{
		return m_cmds;
	}

	@Override
	public void setUserPreference(WeFiSpotPreference pref)
	{
		// The preference is recorded and then handled by the base class as usual.
		record("setUserPreference", pref);
		super.setUserPreference(pref);
	}

	// Engine data as the engine sends it: written to a parcel in the fields' order.

	private interface Writer
	{
		void write(Parcel p);
	}

	/**
	 * Writes with w, rewinds to position 0 so the creator reads from the start, builds the object
	 * and recycles the parcel.
	 */
	private static <T> T read(android.os.Parcelable.Creator<T> creator, Writer w)
	{
		Parcel p = Parcel.obtain();
		w.write(p);
		p.setDataPosition(0);
		T t = creator.createFromParcel(p);
		p.recycle();
		return t;
	}

	private static void en(Parcel p, Enum<?> e)
	{
		// A null enum goes as -1, any other as its ordinal.
		p.writeInt(e == null ? -1 : e.ordinal());
	}

	private static void bool(Parcel p, boolean b)
	{
		p.writeInt(b ? 1 : 0);
	}

	private static void obj(Parcel p, android.os.Parcelable o)
	{
		// A presence flag of 1 or 0 comes first, and the object's own fields follow only when it
		// is present.
		bool(p, o != null);
		if (o != null)
		{
			o.writeToParcel(p, 0);
		}
	}

	public static WeFiOpnRealmInfo realm(final int id, final String name, final String user, final String pass, final boolean autoLogin)
	{
		return read(WeFiOpnRealmInfo.CREATOR, p -> { p.writeInt(id); p.writeString(name); p.writeString(user); p.writeString(pass); bool(p, autoLogin); });
	}

	public static WeFiOpnInfo opn(final WeFiOpnRealmInfo realm, final boolean acceptTerms)
	{
		// The realm id is written as this info's own field and again inside the nested realm, so
		// the two agree.
		return read(WeFiOpnInfo.CREATOR, p -> { p.writeInt(realm.getRealmId()); bool(p, acceptTerms); en(p, null); obj(p, realm); });
	}

	public static WeFiAPInfo ap(final String ssid, final long apId, final WeFiOpnInfo opn, final WeFiProfileStatus profile)
	{
		// Each write follows a WeFiAPInfo field in parcel order. Apart from the SSID, the id, the
		// operator info and the profile status, the values are fixed.
		return read(WeFiAPInfo.CREATOR, p -> {
			p.writeString(ssid); p.writeByteArray(new byte[] {0, 0x11, 0x22, 0x33, 0x44, 0x55}); p.writeString("WPA2"); p.writeString(null);
			p.writeLong(apId); p.writeDouble(0); p.writeInt(0); bool(p, true); bool(p, false); obj(p, opn);
			en(p, WeFiUserPreference.UPRF_NONE); en(p, WeFiUgmStatus.UGMS_ALLOWED); en(p, WeFiApAffinity.APA_NONE); en(p, profile); en(p, WeANDSFApCategories.NONE);
		});
	}

	public static WeFiExtendedState state(final WeFiWiFiState wifi, final WeANDSFInternetStatus inet, final boolean acceptTermsApproval,
			final WeFiAPInfo active, final WeFiWiFiAvailabilities availability, final WeFiCellDataState cell)
	{
		// The availability and cell info are built first because the state's parcel nests them
		// after the active access point and the visible list.
		final WeFiWiFiAvailability avail = read(WeFiWiFiAvailability.CREATOR, p -> { en(p, availability); obj(p, active); });
		final WeFiCellInfo cellInfo = read(WeFiCellInfo.CREATOR, p -> {
			p.writeString("op"); p.writeInt(1); p.writeString("op"); p.writeInt(1); en(p, null); en(p, cell); bool(p, true); p.writeInt(0); p.writeInt(0);
		});
		return read(WeFiExtendedState.CREATOR, p -> {
			// The third value is true exactly when an active access point is given.
			en(p, wifi); bool(p, true); bool(p, active != null); en(p, WeFiConnectionModeType.AUTO_ON_SCRN_ON);
			en(p, inet); en(p, null); bool(p, false); bool(p, acceptTermsApproval); obj(p, active); p.writeTypedArray(new WeFiAPInfo[0], 0);
			obj(p, avail); obj(p, cellInfo); bool(p, false); p.writeInt(1); p.writeLong(0); p.writeString("dev-7"); p.writeString(""); p.writeLong(42); p.writeString(null);
		});
	}
}
