package conf;

/**
 * Hears of changes to configuration values, by the value's full path.
 */
public interface WfConfigObserverItf
{
	void WfConfig_OnValueCreated(String fullPath, WfConfigValueItf value);

	void WfConfig_OnValueChanged(String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue);

	void WfConfig_OnValueRemoved(String fullPath, WfConfigValueItf value);
}
