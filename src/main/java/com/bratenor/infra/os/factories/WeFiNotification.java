/*
 * Builds an Android Notification in two steps. setDetails and setFlags store the icon, ticker,
 * time and flags, and setLatestEventInfo then builds the notification from them. After a build,
 * setFlags and setDeleteIntent also patch the built object, so later changes apply without
 * rebuilding.
 */
package com.bratenor.infra.os.factories;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * A system notification built from the icon, ticker, texts and intents given to it.
 */
public class WeFiNotification implements WeFiNotificationItf
{
	private int m_iconId;
	private String m_tickerText;
	private long m_when;
	private int m_flags;
	private PendingIntent m_deleteIntent;
	private String m_title;
	private String m_content;
	/**
	 * Null until setLatestEventInfo runs, and replaced on every later call.
	 */
	private Notification m_notification;

	/** null until setLatestEventInfo built it. */
	@Override
	public Notification getNotification()
	{
		return m_notification;
	}

	@Override
	public void setFlags(int flags)
	{
		m_flags = flags;
		if (m_notification != null)
		{
			// Overwrites the built notification's flags entirely, including any the builder set.
			m_notification.flags = flags;
		}
	}

	@Override
	public void setDeleteIntent(PendingIntent intent)
	{
		m_deleteIntent = intent;
		if (m_notification != null)
		{
			m_notification.deleteIntent = intent;
		}
	}

	/**
	 * Builds the notification from the details set before. appId is its channel (API 26+) and
	 * connState its sub-text; an update of a notification already shown does not alert again.
	 */
	@Override
	public void setLatestEventInfo(boolean isNotificationStarted, Context context, String titleString, String contentString,
			PendingIntent contentIntent, String appId, String connState)
	{
		m_title = titleString;
		m_content = contentString;
		// Notification channels exist from API 26, so appId is only used as the channel id there.
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, appId)
				: new Notification.Builder(context);
		// A time of 0 hides the timestamp in the notification.
		m_notification = builder.setSmallIcon(m_iconId).setTicker(m_tickerText).setWhen(m_when).setShowWhen(m_when != 0)
				.setContentTitle(titleString).setContentText(contentString).setSubText(connState)
				.setContentIntent(contentIntent).setDeleteIntent(m_deleteIntent).setOnlyAlertOnce(isNotificationStarted).build();
		// ORed, not assigned, so flags the builder set, such as the only-alert-once flag, are
		// kept.
		m_notification.flags |= m_flags;
	}

	@Override
	public void setDetails(int iconId, String tickerText, long when)
	{
		m_iconId = iconId;
		m_tickerText = tickerText;
		m_when = when;
	}

	@Override
	public int getIconID()
	{
		return m_iconId;
	}

	@Override
	public String getTitleText()
	{
		return m_title;
	}

	@Override
	public String getPreparedContentText()
	{
		return m_content;
	}

	@Override
	public String getTickerText()
	{
		return m_tickerText;
	}

	@Override
	public int getFlags()
	{
		// After a build this includes builder-set flags as well as the ones passed to setFlags.
		return m_notification != null ? m_notification.flags : m_flags;
	}
}
