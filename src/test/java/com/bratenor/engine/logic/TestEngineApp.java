package com.bratenor.engine.logic;

import com.bratenor.infra.WeFiCmds;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.ProvisionClientMode;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * The engine-process app for tests: the real SingleServiceContext with a settings changer that
 * answers from a map (the engine's own setting changer is not part of these tests).
 */
public class TestEngineApp extends SingleServiceContext
{
	public final Map<String, Object> settings = new HashMap<>();
	private final WeFiCmds m_cmds;

	public TestEngineApp()
	{
		settings.put("getWatchDogEnabled", true);
		settings.put("getWatchDogAlarmEnabled", true);
		settings.put("getConnectivityServerUrl", "http://127.0.0.1");
		settings.put("monitorMode", ProvisionClientMode.ACTIVE_MODE);
		IWefiSettingChanger changer = (IWefiSettingChanger) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{IWefiSettingChanger.class}, (p, m, a) -> answer(m.getName(), m.getReturnType()));
		m_cmds = (WeFiCmds) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WeFiCmds.class},
				(p, m, a) -> m.getName().equals("getSettingChanger") ? changer : null);
	}

	private Object answer(String name, Class<?> type)
	{
		Object v = settings.get(name);
		if (v != null || !type.isPrimitive() || type == void.class)
		{
			return v;
		}
		return type == boolean.class ? (Object) false : type == long.class ? (Object) 0L : (Object) 0;
	}

	@Override
	public WeFiCmds cmds()
	{
		return m_cmds;
	}
}
