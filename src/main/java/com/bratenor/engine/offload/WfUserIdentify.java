/*
 * Immutable pair of the server's id for this device and the installation tag, handed to the
 * offload state through setUserIdentify; toString prints both for logs.
 */
package com.bratenor.engine.offload;

/**
 * Who the user is to the server: the server's id for this device and the installation tag.
 */
public class WfUserIdentify
{
	private final String m_serverId;
	private final String m_installationTag;

	public WfUserIdentify(String serverId, String installationTag)
	{
		m_serverId = serverId;
		m_installationTag = installationTag;
	}

	public String getServerId()
	{
		return m_serverId;
	}

	public String getInstallationTag()
	{
		return m_installationTag;
	}

	@Override
	public String toString()
	{
		return "{serverId=" + m_serverId + ", tag=" + m_installationTag + "}";
	}
}
